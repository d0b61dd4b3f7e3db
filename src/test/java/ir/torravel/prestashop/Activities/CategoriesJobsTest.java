package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jamedad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.TestShop;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * Jobs C1-C3: the categories screens reached from the main screen's ribbon, down to a category's
 * product list; and the retry a categories screen offers when it could not load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CategoriesJobsTest {

    /** C1: ribbon "Categories" → plain list of top categories → a row opens its product list. */
    @Test
    public void browseCategories() {
        MainActivity main = home();
        main.findViewById(R.id.bottomRibbonButton2).performClick();
        CategoriesActivity categories = open(main, CategoriesActivity.class);
        waitText(categories, "Wallet");
        assertTrue(texts(categories).contains("Clothes\nAccessories\nArt\nWallet"));
        click(categories, "Accessories");
        CategoryActivity list = open(categories, CategoryActivity.class);
        assertEquals("6", list.getIntent().getStringExtra("id_category"));
        TestShop.waitFor(() -> rows(list).contains("Mountain fox notebook"));
    }

    /** C2: categories_type 1 opens one tab per top category with children; a tab's row → C4. */
    @Test
    public void tabbedCategories() {
        MainActivity main = home();
        G.getConfiguration().categories_type = 1;
        main.findViewById(R.id.bottomRibbonButton2).performClick();
        TabbedCategoriesActivity tabbed = open(main, TabbedCategoriesActivity.class);
        TabLayout tabs = tabbed.findViewById(R.id.tabbedCategoriesTabContainer);
        TestShop.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Clothes", tabs.getTabAt(0).getText());
        assertEquals("Accessories", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        waitText(tabbed, "Stationery");
        click(tabbed, "Stationery");
        CategoryActivity list = open(tabbed, CategoryActivity.class);
        assertEquals("7", list.getIntent().getStringExtra("id_category"));
        TestShop.waitFor(() -> rows(list).contains("Graphic design e-book"));
    }

    /** C3: custom app, categories_type 3: a tile with children opens level 2, whose row → C4. */
    @Test
    public void levelTwoCategories() {
        MainActivity main = home();
        G.getConfiguration().custom_app = 1;
        G.getConfiguration().categories_type = 3;
        ir.torravel.prestashop.CoreClasses.ToolsCore.gotoCategories(main, null);
        CategoriesActivity categories = open(main, CategoriesActivity.class);
        waitText(categories, "Clothes");
        click(categories, "Clothes");
        CategoriesLevel2Activity level2 = open(categories, CategoriesLevel2Activity.class);
        waitText(level2, "Women");
        click(level2, "Women");
        CategoryActivity list = open(level2, CategoryActivity.class);
        assertEquals("5", list.getIntent().getStringExtra("id_category"));
        TestShop.waitFor(() -> rows(list).contains("Hummingbird printed sweater"));
    }

    /** Offline before the first load: empty view with Retry; Retry once online loads the list. */
    @Test
    public void retryAfterNoConnection() {
        MainActivity main = home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.bottomRibbonButton2).performClick();
        CategoriesActivity categories = open(main, CategoriesActivity.class);
        assertTrue(texts(categories).contains("Please check your internet connection."));
        shadowOf(cm).setActiveNetworkInfo(online);
        categories.findViewById(R.id.emptyViewButton).performClick();
        waitText(categories, "Wallet");
        assertFalse(texts(categories).contains("Retry"));
    }

    // ------------------------------------------------------------------ helpers (shared by the catalogue tests)

    /** The stand-in the last home() started. */
    static Shop shop;

    /** The launcher, through Splash, to the main screen with its home page; list preferences unset. */
    static MainActivity home() {
        shop = TestShop.start();
        // As in a new process: the configuration an earlier test changed is gone.
        G.setConfiguration(new ConfigurationCore().new Configuration());
        SplashActivity splash = TestShop.launch();
        G.getCookie().user_preferences.sort_option = null;
        G.getCookie().user_preferences.product_list_view_type = 0;
        G.getCookie().user_preferences.recent_search_items = null;
        MainActivity main = TestShop.follow(splash, MainActivity.class);
        waitText(main, "New products");
        return main;
    }

    /** Lays the screen out at the configured 1080x1920 px, so lists bind the rows in view. */
    static View screen(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return decor;
    }

    static String texts(Activity a) {
        return TestShop.texts(screen(a));
    }

    static void waitText(Activity a, String text) {
        try {
            TestShop.waitFor(() -> texts(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + texts(a));
        }
    }

    /**
     * The next screen the user reaches, shown. As over a network, the stand-in answers only after
     * the screen's first frame (holding its lock meanwhile), so the reply cannot overtake it.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        synchronized (shop) {
            T next = TestShop.follow(from, type);
            screen(next);
            shadowOf(Looper.getMainLooper()).idle();
            return next;
        }
    }

    static RecyclerView products(Activity list) {
        screen(list);
        return (RecyclerView) ((ViewGroup) list.findViewById(R.id.commonProductListProductsContainer)).getChildAt(0);
    }

    /** The texts of every row loaded in a product list, as a tall enough screen would show them. */
    static String rows(Activity list) {
        RecyclerView rv = products(list);
        if (rv == null)
            return "";
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        String rows = TestShop.texts(rv);
        screen(list);
        return rows;
    }

    static void click(Activity a, String text) {
        click(screen(a), text);
    }

    /**
     * Taps the visible text as a finger would: the nearest clickable view holding it, or a
     * clickable view lying beneath it in the same frame.
     */
    static void click(View root, String text) {
        View v = TestShop.findText(root, text);
        View hit = null;
        while (v != null && hit == null) {
            if (v.isClickable())
                hit = v;
            else if (v.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v.getParent();
                for (int i = 0; i < parent.indexOfChild(v) && hit == null; i++)
                    if (parent.getChildAt(i).isClickable())
                        hit = parent.getChildAt(i);
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (hit == null)
            throw new AssertionError("nothing to tap at " + text);
        hit.performClick();
        TestShop.waitFor(() -> true);
    }
}
