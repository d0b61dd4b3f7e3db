/*
 * Checks what the home screen shows and what its drawer, buttons, ribbon and Back key start,
 * always reaching MainActivity from the launcher. Each test starts from StartRoutesTest.fresh();
 * some tests change that shop's configuration data before the screen opens, to turn on first-use
 * topics, a review on exit or the custom layout. The helpers act as a finger would: drawerRow taps
 * a menu row by its title, tapText climbs from a text to the view that takes the click, and next
 * takes the intent that the tap started. The assertions read started intents, toasts, dialogs, the
 * stored cookie and the devices that the shop recorded.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonPrimitive;
import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import adapters.CategorySliderAdapter;
import app.ui.DotsIndicator;
import app.ui.TestShop;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;
import shopserver.Shop;

/**
 * Jobs A5-A14, A18 and A19: what the home screen shows and what its drawer, buttons, ribbon and
 * Back keys do, each from the launcher as the user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Set for each test by StartRoutesTest.fresh(); several tests change its configuration data
     * before calling home().
     */
    private Shop shop;

    @Before
    public void setUp() {
        shop = StartRoutesTest.fresh();
    }

    /**
     * Follows the launch into MainActivity and waits until the content shows the "New products"
     * block, so every caller works on a loaded home screen.
     */
    private static MainActivity home() {
        MainActivity main = TestShop.follow(TestShop.launch(), MainActivity.class);
        TestShop.waitFor(() -> TestShop.texts(main.findViewById(R.id.content_main_container)).contains("New products"));
        return main;
    }

    /** Opens the drawer as a swipe would and taps the row that shows the given name. */
    private static void drawerRow(MainActivity main, String name) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // A RecyclerView creates rows only after it has been measured and laid out. The exact
        // 20000-pixel height lays out every row, so findViewHolderForAdapterPosition finds a
        // holder for each position.
        RecyclerView menu = main.findViewById(R.id.mainMenu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 20000);
        // Titles must match exactly; if the loop passes every row without a match, the
        // AssertionError names the missing row.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.menuItemTitle)).getText().toString().equals(name)) {
                row.findViewById(R.id.menuItemContainer).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    /** Taps the clickable view that holds the given text, as a finger on that text would. */
    static void tapText(View root, String text) {
        // The text is often shown by a plain label, so the loop walks up the parents until it
        // reaches one with a click listener and clicks that view.
        View view = TestShop.findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }
    private static Intent next(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so successive calls to next see
        // successive starts, and a call with nothing started fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void homeScreenShowsTheShopAndRegistersTheDevice() {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.appBarMainShopLogo)).getDrawable());
        assertTrue(TestShop.texts(main.findViewById(R.id.navHeaderMainContainer)).contains("Login and register"));
        // Registration runs off the main thread, so the test waits for the first device and then
        // reads it while holding the shop's lock.
        TestShop.waitFor(() -> !shop.devices.isEmpty());
        synchronized (shop) {
            assertEquals("0", shop.devices.get(0).get("os"));
        }
        assertTrue(G.getCookie().user_preferences.first_use_passed);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation, so its state changes at once. Back
        // with the drawer open only closes the drawer; with the drawer closed, Back finishes the
        // activity.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeBlocksShowEveryLayoutAndOpenTheirTargets() {
        MainActivity main = home();
        View blocks = main.findViewById(R.id.content_main_container);
        String texts = TestShop.texts(blocks);
        // The failure message prints all texts on the screen, so a missing block can be seen next
        // to what was shown instead.
        for (String block : Arrays.asList("Clothes", "New products", "Specials", "Best sellers", "Posters",
                "Brands", "From our blog", "Instagram"))
            assertTrue(block + " missing in\n" + texts, texts.contains(block));
        tapText(blocks, "Clothes");
        Intent category = next(main);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        // The "Clothes" block leads to category 3.
        assertEquals("3", category.getStringExtra("id_category"));
        // The slider's "More" button is made in code and still shows its label.
        assertTrue(TestShop.findText(blocks, "More").getTextSize() > 0);
    }

    /** Right to left, a slider that loses pages keeps one large dot after the next swipe. */
    @Test
    public void dotsKeepOneLargeDotWhenTheSliderLosesPages() {
        MainActivity main = home();
        // Sets right-to-left on the shared localization before the indicator is built.
        G.getLocalization().is_rtl = 1;
        // A one-element array lets the anonymous adapter read a count that the test changes later;
        // going from 5 pages to 3 and notifying makes the slider lose pages.
        int[] count = {5};
        PagerAdapter pages = new PagerAdapter() {
            @Override public int getCount() { return count[0]; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        };
        ViewPager pager = new ViewPager(main);
        pager.setAdapter(pages);
        DotsIndicator dots = new DotsIndicator(main, false, Color.GRAY, Color.BLACK);
        dots.setViewPager(pager);
        pages.registerDataSetObserver(dots.getDataSetObserver());
        count[0] = 3;
        pages.notifyDataSetChanged();
        // After the move to page 1, dot 1 carries the large background, and exactly one dot may
        // share that drawable.
        pager.setCurrentItem(1, false);
        int large = 0;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (dots.getChildAt(i).getBackground() == dots.getChildAt(1).getBackground()) large++;
        assertEquals(1, large);
    }

    /** A category slider row recycled for a category without an image drops the previous image. */
    @Test
    @SuppressWarnings("unchecked")
    public void categorySliderRowWithoutAnImageDropsTheOldOne() throws Exception {
        MainActivity main = home();
        // The category slider is found by its adapter type, since the test does not look it up by
        // an id.
        RecyclerView slider = (RecyclerView) TestShop.find(main.findViewById(R.id.content_main_container),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof CategorySliderAdapter);
        // Reflection reaches the adapter's private categories list, so the first category can lose
        // its image before its row is bound again.
        Field categories = CategorySliderAdapter.class.getDeclaredField("categories");
        categories.setAccessible(true);
        ((List<CategoryCore.Category>) categories.get(slider.getAdapter())).get(0).image = null;
        TestShop.rebindDropsTheOldImage(slider, R.id.categorySliderItemLargeImageView);
    }

    @Test
    public void drawerRowsOpenContentLinksAndVersionCheck() {
        MainActivity main = home();
        // About us opens WebViewActivity with a title and inline html, Our blog opens it with a
        // url ending in /blog, and Version answers with a toast.
        drawerRow(main, "About us");
        Intent about = next(main);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("About us", about.getStringExtra("title"));
        assertTrue(about.getStringExtra("html").contains("A small shop."));

        drawerRow(main, "Our blog");
        assertTrue(next(main).getStringExtra("url").endsWith("/blog"));

        drawerRow(main, "Version");
        TestShop.waitFor(() -> "You are using latest version of this application.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void currencyChoiceIsStoredAndTheRestartedShopPricesInIt() {
        MainActivity main = home();
        drawerRow(main, "Currency");
        // Item 1 in the currency dialog stores id_currency 2, and after the restart the home
        // screen shows prices with "€".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, G.getCookie().id_currency);
        MainActivity again = restarted();
        TestShop.waitFor(() -> TestShop.texts(again.findViewById(R.id.content_main_container)).contains("€"));
    }

    @Test
    public void languageChoiceRestartsTheShopRightToLeft() {
        MainActivity main = home();
        drawerRow(main, "Language");
        // Item 1 in the language dialog stores "fa". The layout direction is resolved only after a
        // layout pass, so the root view is laid out before the direction is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("fa", G.getCookie().lang_iso_code);
        View content = restarted().findViewById(R.id.content_main_container);
        PurchaseTest.layout(content.getRootView());
        assertEquals(View.LAYOUT_DIRECTION_RTL, content.getLayoutDirection());
    }

    /** The app restarts itself after the choice: the splash it starts leads to a new main screen. */
    private static MainActivity restarted() {
        // The restart is started through the application, not through the main activity, so its
        // intent is read from the application's shadow.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = TestShop.open(SplashActivity.class, restart);
        TestShop.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return TestShop.follow(splash, MainActivity.class);
    }

    @Test
    public void floatingButtonsToggleAndDial() {
        MainActivity main = home();
        ViewGroup fabs = main.findViewById(R.id.mainSocialContainer);
        ViewGroup panel = main.findViewById(R.id.mainSocialInnerContainer);
        assertEquals(View.VISIBLE, fabs.getVisibility());
        // Child 1 of the button container opens the inner panel, and child 0 of that panel dials
        // +15550100.
        fabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.getChildAt(0).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.fromParts("tel", "+15550100", null), dial.getData());
    }

    @Test
    public void bottomRibbonShowsFiveSlotsAndOpensCategoriesOnce() {
        MainActivity main = home();
        ViewGroup ribbon = main.findViewById(R.id.bottomRibbon);
        assertEquals(View.VISIBLE, ribbon.getVisibility());
        String texts = TestShop.texts(ribbon);
        assertTrue(texts, texts.contains("Home") && texts.contains("Search") && texts.contains("Cart"));
        // The Categories slot starts CategoriesActivity with FLAG_ACTIVITY_CLEAR_TOP, so an
        // instance already in the task is reused instead of another one being stacked on it.
        tapText(ribbon, "Categories");
        Intent categories = next(main);
        assertEquals(CategoriesActivity.class.getName(), categories.getComponent().getClassName());
        assertTrue((categories.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareAppCopiesTheApkAndSharesItThroughTheFileProvider() throws Exception {
        // The installed APK's size is read first, so the copy under ExtractedApk in the external
        // cache can be compared with it. The copy is shared through the chooser with a content Uri
        // from the com.jamedad.fileprovider authority.
        File apk = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
        MainActivity main = home();
        drawerRow(main, "Share this app");
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jamedad.fileprovider", stream.getAuthority());
        File copy = new File(main.getExternalCacheDir(), "ExtractedApk/com.jamedad.apk");
        assertEquals(apk.length(), copy.length());
    }

    @Test
    public void cancelledWaitDialogDropsTheLateReply() {
        MainActivity main = home();
        // The toasts are reset, so a null latest toast later proves that the late reply showed
        // none.
        ShadowToast.reset();
        drawerRow(main, "Version");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        String texts = TestShop.texts(wait.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Please wait...") && texts.contains("Cancel"));
        wait.findViewById(R.id.waitDialogButton).performClick();
        assertFalse(wait.isShowing());
        // Lets 1.5 seconds of wall time pass, so the reply has time to arrive; a toast now would
        // mean that the cancelled request still acted.
        long end = System.currentTimeMillis() + 1500;
        TestShop.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Back cancels the dialog, and drops the reply, as the button does. The cancel is posted,
        // so the stand-in holds the reply until it has run.
        synchronized (shop) {
            drawerRow(main, "Version");
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        long later = System.currentTimeMillis() + 1500;
        TestShop.waitFor(() -> System.currentTimeMillis() > later);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longBackReturnsToTheHomeScreen() {
        MainActivity main = home();
        drawerRow(main, "About us");
        WebViewActivity about = TestShop.follow(main, WebViewActivity.class);
        // A long press of Back returns true and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // which closes the screens above it.
        assertTrue(about.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent back = next(about);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void firstUseAsksForNotificationTopicsAndStoresTheChoice() throws Exception {
        // With subscribe_on_first_use set to 1, the first home screen asks for topics. Choosing
        // item 0 and confirming stores the cookie as JSON under "cookie" in the default
        // preferences, with the topics ["offers"].
        StartRoutesTest.data(shop).getAsJsonObject("configuration").add("subscribe_on_first_use", new JsonPrimitive(1));
        MainActivity main = home();
        AlertDialog topics = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(topics.isShowing());
        shadowOf(topics).clickOnItem(0);
        topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        String cookie = androidx.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("cookie", "");
        assertTrue(cookie, cookie.contains("\"subscribed_notification_topics\":[\"offers\"]"));
    }

    @Test
    public void backOnTheHomeScreenOpensTheStoreReviewPage() throws Exception {
        // With review_on_exit set to -2, the first Back opens the store page in the named package
        // instead of closing the app, and the time of that review is recorded in last_review.
        StartRoutesTest.data(shop).getAsJsonObject("configuration").add("review_on_exit", new JsonPrimitive(-2));
        MainActivity main = home();
        main.onBackPressed();
        Intent review = next(main);
        assertEquals("bazaar://details?id=com.jamedad", review.getDataString());
        assertEquals("com.farsitel.bazaar", review.getPackage());
        assertTrue(G.getCookie().user_preferences.last_review > 0);
    }

    @Test
    public void customAppDrawsBreadcrumbAndFooterPills() throws Exception {
        // With custom_app set to 1, the home blocks are drawn in mainPageBodyCustomContainer, so
        // this test waits on that container instead of calling home().
        StartRoutesTest.data(shop).getAsJsonObject("configuration").add("custom_app", new JsonPrimitive(1));
        MainActivity main = TestShop.follow(TestShop.launch(), MainActivity.class);
        TestShop.waitFor(() -> TestShop.texts(main.findViewById(R.id.mainPageBodyCustomContainer)).contains("New products"));
        String footer = TestShop.texts(main.findViewById(R.id.customFooter));
        assertTrue(footer, footer.contains("Login and register") && footer.contains("Shopping cart"));
        main.findViewById(R.id.customFooterUserButton).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        drawerRow(main, "About us");
        WebViewActivity about = TestShop.follow(main, WebViewActivity.class);
        // The custom header's second breadcrumb shows the page title, and its back button finishes
        // the page.
        assertEquals("About us", ((TextView) about.findViewById(R.id.customHeaderBreadCrumbTitle2)).getText().toString());
        about.findViewById(R.id.customHeaderBackButton).performClick();
        assertTrue(about.isFinishing());
    }
}
