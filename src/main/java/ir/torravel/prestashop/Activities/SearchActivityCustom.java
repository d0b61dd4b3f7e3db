/*
 * Alternative search page that keeps a per-query usage count in the cookie and shows up to five of
 * the most used queries under the input field. onCreate builds the rounded header background, the
 * query field, the go button and the history list, and tapping the outer container closes the
 * page. A search from the go button, the keyboard action or an outside caller of search saves or
 * increments the query's count, refreshes the history list and opens SearchResultActivity.
 * getRecentSearches turns the stored counts into the ordered list that the adapter shows.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adapters.RecentSearchAdapter;

import app.ui.BaseActivity;
import app.ui.UiHelper;

public class SearchActivityCustom extends BaseActivity {

    private RecyclerView historyRecyclerView;
    private EditText queryEditText;
    private RecentSearchAdapter historyAdapter;
    /**
     * One radius in pixels, from 25 dp, shared by the background, the query field and the history
     * list so their corners match.
     */
    private final int cornerRadiusPx = ToolsCore.dpToPx(25);

    /**
     * Save a search query to recent search items.
     *
     * @param query search query.
     */
    private void saveRecentSearch(String query) {
        CookieCore.Cookie cookie = G.getCookie();

        // Older cookies may lack the map, so it is created on first save.
        if (cookie.user_preferences.recent_search_items == null)
            cookie.user_preferences.recent_search_items = new HashMap<>();

        boolean found = false;
        // Matches exact strings only, so "Shoes" and "shoes" are counted separately. Once a match
        // is found its count is raised by one, and the loop stops.
        for (Map.Entry<String, Integer> pair : cookie.user_preferences.recent_search_items.entrySet()) {
            if (pair.getKey().equals(query)) {
                cookie.user_preferences.recent_search_items.put(pair.getKey(), pair.getValue() + 1);
                found = true;
                break;
            }
        }

        if (!found)
            cookie.user_preferences.recent_search_items.put(query, 1);

        cookie.write();

        // The adapter is null until setupHistoryList runs. After that the list is rebuilt, and
        // shown again in case it was hidden while empty.
        if (historyAdapter != null) {
            historyAdapter.setRecentSearches(getRecentSearches());
            historyRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupBackground() {
        ViewGroup background = findViewById(R.id.activitySearchCustomBackgroundView);
        GradientDrawable bgDrawable = DrawableFactory.createRoundedRect(ToolsCore.fromHtml(G.getConfiguration().colors.primary), cornerRadiusPx);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { bgDrawable });
        // Extending the layer 2×radius below the view's bottom pushes the lower rounded corners
        // out of sight, so only the top corners look rounded.
        layerDrawable.setLayerInset(0, 0, -cornerRadiusPx * 2, 0, 0);
        background.setBackground(layerDrawable);
    }

    private void setupGoButton() {
        TextView goButton = findViewById(R.id.activitySearchCustomGoButton);
        // A different glyph string is shown for right-to-left and left-to-right layouts.
        goButton.setText(G.isRtl() ? "\ue833" : "\ue832");
        goButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        goButton.setOnClickListener(this::onGoClicked);
    }

    private void setupHistoryList() {
        historyRecyclerView = findViewById(R.id.activitySearchCustomHistoryRecyclerView);
        ArrayList<String> recentSearches = getRecentSearches();
        historyAdapter = new RecentSearchAdapter(this, recentSearches);
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        GradientDrawable drawable = DrawableFactory.createRoundedRect(Color.WHITE, cornerRadiusPx);
        historyRecyclerView.setBackground(DrawableFactory.createShadowDrawable(drawable, 0x66000000, 6, cornerRadiusPx,
                1,
                2,
                4,
                4, true));
        // The list is hidden when there is no history. saveRecentSearch makes it visible again.
        if (recentSearches.size() == 0)
            historyRecyclerView.setVisibility(View.GONE);
    }

    private void setupQueryField() {
        queryEditText = findViewById(R.id.activitySearchCustomQueryEditText);
        queryEditText.setHint(G.getConfiguration().h_search_in_header_text);
        queryEditText.setHintTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.h_search_in_header_fg));
        GradientDrawable drawable = DrawableFactory.createRoundedRect(Color.WHITE, cornerRadiusPx);
        queryEditText.setBackground(DrawableFactory.createShadowDrawable(drawable, 0x66000000, 6, cornerRadiusPx,
                1,
                2,
                4,
                4, true));
        queryEditText.setOnEditorActionListener(this::onQueryEditorAction);
        queryEditText.requestFocus();
    }

    private void onGoClicked(View view) {
        search(null);
    }

    private boolean onQueryEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(null);
            return true;
        }
        return false;
    }

    private void onBackgroundClicked(View view) {
        finish();
    }

    /**
     * Get user preferences recent search items which is saved to the cookie.
     *
     * @return A ArrayList contains search queries.
     */
    ArrayList<String> getRecentSearches() {
        // Sorts the counts ascending, then walks them from the end to get distinct counts in
        // descending order. Words are then collected count by count. For example, {a:3, b:1, c:3}
        // gives [1,3,3], then [3,1], then a and c in HashMap order, then b. Ties therefore follow
        // the map's iteration order, not when the word was used. An empty or missing map gives an
        // empty list.
        HashMap<String, Integer> items = G.getCookie().user_preferences.recent_search_items;
        if (items == null)
            items = new HashMap<>();
        ArrayList<Integer> sortedCounts = new ArrayList<>(items.values());
        Collections.sort(sortedCounts);
        ArrayList<Integer> uniqueSortedCounts = new ArrayList<>();
        for (int i = sortedCounts.size() - 1; i >= 0; i--) {
            if (!uniqueSortedCounts.contains(sortedCounts.get(i)))
                uniqueSortedCounts.add(sortedCounts.get(i));
        }
        ArrayList<String> result = new ArrayList<>();
        for (int count : uniqueSortedCounts) {
            if (result.size() >= 5)
                break;
            for (Map.Entry<String, Integer> entry : items.entrySet()) {
                String word = entry.getKey();
                if (entry.getValue().equals(count)) {
                    result.add(word);
                    // This break leaves only the inner loop. The check at the top of the outer
                    // loop then stops further counts once five words are collected.
                    if (result.size() == 5)
                        break;
                }
            }
        }
        return result;
    }

    /**
     * A null argument reads the query field, which is how the go button and keyboard action call
     * it. Blank text only refocuses the field.
     */
    public void search(String query) {
        if (query == null)
            query = queryEditText.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(query)) {
            queryEditText.requestFocus();
        } else {
            // Save last search to user preferences...
            saveRecentSearch(query);

            // Go to search result page...
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("query", query);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.applyStatusBarColor(this, null);
        UiHelper.applyRtlLocale(this);
        setContentView(R.layout.activity_search_custom);

        // Tapping the container closes the page...
        findViewById(R.id.activitySearchCustomContainer).setOnClickListener(this::onBackgroundClicked);

        // setupQueryField runs before any search can read queryEditText. setupHistoryList runs
        // last, so the history refresh in saveRecentSearch is skipped until the adapter exists.
        setupBackground();
        setupQueryField();
        setupGoButton();
        setupHistoryList();
    }
}
