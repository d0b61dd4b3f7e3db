package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.CategoriesJobsTest.click;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.home;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.open;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.rows;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.screen;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.texts;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;

import app.ui.TestShop;
import ir.torravel.prestashop.G;

/**
 * Jobs C6-C8: search from the ribbon with instant results, the custom search page with its recent
 * searches, and the search result list; and the instant search's minimum length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchJobsTest {

    /** C6: ribbon "Search", typing shows instant results after the pause; a result opens it. */
    @Test
    public void instantSearch() {
        SearchActivity search = ribbonSearch();
        type(search, "mug");
        waitText(search, "Customizable mug");
        assertTrue(texts(search).contains("Pack mug + framed poster"));
        click(search, "Mug the adventure begins");
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(7, page.getIntExtra("id_product", 0));
    }

    /** Instant search sends nothing while the text is shorter than search_min_len (2). */
    @Test
    public void instantSearchWaitsForTheMinimumLength() {
        SearchActivity search = ribbonSearch();
        type(search, "m");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(search.findViewById(R.id.activitySearchLoadingImageView).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.activitySearchRecyclerView)).getAdapter().getItemCount());
    }

    /** C8: submitting a query opens its results, titled with it; the query is kept. */
    @Test
    public void searchResults() {
        SearchActivity search = ribbonSearch();
        EditText box = search.findViewById(R.id.activitySearchStyle1EditText);
        box.setText("poster");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity results = open(search, SearchResultActivity.class);
        TestShop.waitFor(() -> rows(results).contains("The adventure begins framed poster"));
        assertEquals("Search: poster", results.getSupportActionBar().getTitle());
        assertEquals("poster", G.getCookie().user_preferences.last_search);
        assertFalse(rows(results).contains("Customizable mug"));
    }

    /** C7: the custom search page searches, counts the query, and lists it to search again. */
    @Test
    public void customSearchWithRecentSearches() {
        MainActivity main = home();
        G.getConfiguration().custom_app = 1;
        MainActivity custom = TestShop.open(MainActivity.class, new Intent(main, MainActivity.class));
        custom.findViewById(R.id.activityMainCustomSearchButton).performClick();
        SearchActivityCustom search = open(custom, SearchActivityCustom.class);
        ((EditText) search.findViewById(R.id.activitySearchCustomQueryEditText)).setText("notebook");
        search.findViewById(R.id.activitySearchCustomGoButton).performClick();
        SearchResultActivity results = open(search, SearchResultActivity.class);
        TestShop.waitFor(() -> rows(results).contains("Brown bear notebook"));
        assertEquals("notebook\n", TestShop.texts(screen(search).findViewById(R.id.activitySearchCustomHistoryRecyclerView)));
        click(search.findViewById(R.id.activitySearchCustomHistoryRecyclerView), "notebook");
        assertEquals("notebook", open(search, SearchResultActivity.class)
                .getIntent().getStringExtra("query"));
        assertEquals(Integer.valueOf(2), G.getCookie().user_preferences.recent_search_items.get("notebook"));
        search.findViewById(R.id.activitySearchCustomContainer).performClick();
        assertTrue(search.isFinishing());
    }

    /** Recent searches: the five most used, most used first. */
    @Test
    public void recentSearchesAreTheFiveMostUsed() {
        MainActivity main = home();
        HashMap<String, Integer> used = new HashMap<>();
        String[] words = {"one", "two", "three", "four", "five", "six"};
        for (int i = 0; i < words.length; i++)
            used.put(words[i], i + 1);
        G.getCookie().user_preferences.recent_search_items = used;
        SearchActivityCustom search = TestShop.open(SearchActivityCustom.class,
                new Intent(main, SearchActivityCustom.class));
        String t = texts(search);
        assertTrue(t, t.contains("six\nfive\nfour\nthree\ntwo\n"));
        assertFalse(t.contains("one\n"));
    }

    // ------------------------------------------------------------------ helpers

    private static SearchActivity ribbonSearch() {
        MainActivity main = home();
        main.findViewById(R.id.bottomRibbonButton3).performClick();
        return open(main, SearchActivity.class);
    }

    /**
     * Types the text and lets the debounce pause pass. The pause is checked against the wall clock
     * too, so some real time passes as well.
     */
    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.activitySearchStyle1EditText)).setText(text);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
