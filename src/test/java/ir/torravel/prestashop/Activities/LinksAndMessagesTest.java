/*
 * Checks the ways the app is entered from outside a normal launch: a push message delivered to the
 * messaging service, a browser intent passed through the launcher to the running home screen, deep
 * links, the in-app web view's close and payment links, and the report sent when the shop info
 * reply cannot be decoded. Each test starts from a fresh shop. Most of them open the home screen
 * first, so that the launcher routes into a live app rather than to the splash screen. The shop's
 * recorded devices and client logs are read back to confirm what the app sent.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonPrimitive;
import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.ui.TestShop;
import ir.torravel.prestashop.FBMessagingService;
import shopserver.Shop;

/**
 * Jobs A15-A17 and A20: a push message, a link from the browser, the in-app web view and the
 * report of a reply the app cannot decode; then the deep links' priority and the dead-app route.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksAndMessagesTest {
    private Shop shop;

    @Before
    public void setUp() {
        shop = StartRoutesTest.fresh();
    }

    /**
     * Follows the launcher through to the home screen, so that intents sent later find a running
     * app.
     */
    private static MainActivity home() {
        return TestShop.follow(TestShop.launch(), MainActivity.class);
    }

    /**
     * Asserts that the intent targets the product page, opens it, and waits until the product name
     * appears anywhere in its view tree, so the caller gets a page that the shop's reply has
     * already filled.
     */
    private static ProductPageActivity productPage(Intent intent, String name) {
        assertEquals(ProductPageActivity.class.getName(), intent.getComponent().getClassName());
        ProductPageActivity page = TestShop.open(ProductPageActivity.class, intent);
        TestShop.waitFor(() -> TestShop.texts(page.getWindow().getDecorView()).contains(name));
        return page;
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensTheProduct() {
        home();
        // The intent the messaging library receives for a data message; its extras carry the
        // title, the text and the flags that ask for product 1's page.
        Intent delivered = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m1").putExtra("from", "shop")
                .putExtra("title", "Summer sale").putExtra("text", "Our t-shirt is 20% off")
                .putExtra("gotoProductPage", "yes").putExtra("id_product", "1");
        FirebaseMessagingService service = Robolectric.setupService(FBMessagingService.class);
        // handleIntent runs the library's own dispatch, which hands the delivered data to the
        // service's message handler.
        service.handleIntent(delivered);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("channel_id", notification.getChannelId());
        assertEquals("Summer sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Our t-shirt is 20% off", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intent saved in the notification's pending intent is what a tap would launch; the
        // internal launcher finishes itself and starts the product page from it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        InternalLauncherActivity launcher = TestShop.open(InternalLauncherActivity.class, tap);
        assertTrue(launcher.isFinishing());
        productPage(shadowOf(launcher).getNextStartedActivity(), "Hummingbird printed t-shirt");

        // A new token must reach the shop; the check reads the device list while holding the
        // shop's monitor, so it does not race the code that records devices.
        service.onNewToken("token-2");
        TestShop.waitFor(() -> {
            synchronized (shop) {
                return shop.devices.stream().anyMatch(d -> "token-2".equals(d.get("token")));
            }
        });
    }

    @Test
    public void browserLinkOpensTheCategoryThroughTheHomeScreen() throws Exception {
        MainActivity main = home();
        Intent link = new Intent("com.jamedad.launchfrombrowser").putExtra("id_category", "3");
        LauncherActivity launcher = TestShop.open(LauncherActivity.class, link);
        assertTrue(launcher.isFinishing());
        // The launcher finishes and forwards to the home screen with CLEAR_TOP, so an existing
        // home screen is reused instead of being stacked again.
        Intent toMain = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The host hands the intent to the running home screen, as it is single-top.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, main.getPackageManager()
                .getActivityInfo(toMain.getComponent(), 0).launchMode);
        // The started intent is only recorded, so the test delivers it by calling onNewIntent
        // directly, as the system would for a single-top activity that is already on top.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, toMain));
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("3", category.getStringExtra("id_category"));
    }

    @Test
    public void deepLinkPrefersTheProductAndALinkToADeadAppStartsTheSplash() {
        // With no home screen running, a product link starts the splash screen instead of the
        // product page.
        LauncherActivity cold = TestShop.open(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18765/product/1")));
        assertEquals(SplashActivity.class.getName(), shadowOf(cold).getNextStartedActivity().getComponent().getClassName());

        home();
        // This link carries a category, a product and a url all at once; the product page must
        // win. Here the extras are ints, unlike the string category in the earlier test.
        Intent link = new Intent("com.jamedad.launchfrombrowser").putExtra("id_category", 3)
                .putExtra("id_product", 1).putExtra("url", "http://127.0.0.1:18765/blog");
        LauncherActivity launcher = TestShop.open(LauncherActivity.class, link);
        productPage(shadowOf(launcher).getNextStartedActivity(), "Hummingbird printed t-shirt");
    }

    @Test
    public void webViewLoadsTheUrlAndClosesOnItsCloseAndPaymentLinks() {
        home();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:18765/blog").putExtra("title", "Our blog");
        WebViewActivity web = TestShop.open(WebViewActivity.class, open);
        assertTrue(TestShop.texts(web.findViewById(R.id.toolbar)).contains("Our blog"));
        WebView view = web.findViewById(R.id.webView);
        assertTrue(view.getSettings().getJavaScriptEnabled() && view.getSettings().getDomStorageEnabled());
        assertEquals("http://127.0.0.1:18765/blog", shadowOf(view).getLastLoadedUrl());
        // Calls the web view client directly with the close link, as if the page had navigated
        // there; the activity must finish.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://close.activity/");
        assertTrue(web.isFinishing());

        WebViewActivity payment = TestShop.open(WebViewActivity.class, open);
        WebView paid = payment.findViewById(R.id.webView);
        // An intent-scheme link with the browser launch action and a success extra of true marks a
        // finished payment: the screen finishes and opens the home screen, asking it to show the
        // order history.
        shadowOf(paid).getWebViewClient().shouldOverrideUrlLoading(paid,
                "intent:#Intent;action=com.jamedad.launchfrombrowser;S.success=true;end");
        assertTrue(payment.isFinishing());
        Intent history = shadowOf(payment).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("yes", history.getStringExtra("gotoOrderHistory"));
    }

    @Test
    public void undecodableShopInfoIsReportedAndOffersRetry() throws Exception {
        // Replaces show_fabs with a string the app cannot decode into its shop info, so parsing
        // that reply fails.
        StartRoutesTest.data(shop).add("show_fabs", new JsonPrimitive("many"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jamedad");
        // Uses the package's launch intent, so the splash screen starts as it would from the
        // device's home screen.
        SplashActivity splash = TestShop.open(SplashActivity.class, launch);
        TestShop.waitFor(() -> splash.findViewById(R.id.splashButtonRetry).getVisibility() == View.VISIBLE);
        // Besides showing Retry, the app posts a client log whose class names the response type
        // and whose json carries the raw reply.
        TestShop.waitFor(() -> !shop.clientLogs.isEmpty());
        assertTrue(shop.clientLogs.get(0).get("class").contains("GetShopInfoResponse"));
        assertTrue(shop.clientLogs.get(0).get("json").contains("\"show_fabs\":\"many\""));
    }
}
