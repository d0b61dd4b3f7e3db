/*
 * Runs the splash's start routes against a local shop server. setUp gets a new server from
 * TestShop.start and clears the app's static state, so each test begins like a first start. Each
 * test then changes the server or the manifest before launching, follows the splash to the screen
 * it should reach and checks that screen's text, intents or stored cookie. data() edits the
 * server's JSON reply data, and wsUrl() edits the manifest meta-data the app reads its service URL
 * from.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jamedad.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import app.ui.TestShop;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * Jobs A2-A4 (the routes the splash takes from the shop info) and the start's error paths: a
 * failed start offers Retry, and a 503 reply opens the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {
    /**
     * The server each test configures before launching the app; setUp replaces it with a new one
     * for every test.
     */
    private Shop shop;

    @Before
    public void setUp() {
        // Runs before every test, so no server flag or static value from an earlier test carries
        // over.
        shop = fresh();
    }

    /** A fresh stand-in, and the app's statics as a first start leaves them. */
    static Shop fresh() {
        Shop shop = TestShop.start();
        // These statics survive between Robolectric tests in the same JVM, so each is set back to
        // its first-start value here.
        MainActivity.isActivityVisible = false;
        MainActivity.shopInfo = null;
        ChooseLocaleActivity.localeChanged = false;
        G.isInitialized = false;
        G.buildFlavor = 0;
        // A new cookie drops any language, currency or preferences stored by an earlier test; the
        // locale test below checks the cookie after its choice.
        G.setCookie(new CookieCore.Cookie());
        return shop;
    }

    @After
    public void tearDown() {
        // Resets the two G statics the start path sets, so a test that fails halfway still leaves
        // a first start for the next one.
        G.isInitialized = false;
        G.buildFlavor = 0;
    }

    /** The stand-in's data file as it serves it; tests flip parts of it as a shop owner would. */
    static JsonObject data(Shop shop) throws Exception {
        // field.get returns the object the field refers to, not a copy, so a test's edits to it
        // show in the server's later replies. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field field = Shop.class.getDeclaredField("data");
        field.setAccessible(true);
        return (JsonObject) field.get(shop);
    }
    private static void click(Activity activity, int id) {
        // performClick returns true only when the view has a click listener, so the assert also
        // catches a button that is not wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void chooseLocaleOnFirstUseStoresTheChoiceAndRestarts() {
        // Set before launch, since the splash reads the shop info while it starts.
        shop.chooseLocaleOnFirstUse = true;
        ChooseLocaleActivity choose = TestShop.follow(TestShop.launch(), ChooseLocaleActivity.class);
        assertTrue(TestShop.texts(choose.getWindow().getDecorView()).contains("Choose your language and currency"));
        ((Spinner) choose.findViewById(R.id.chooseLocaleSpinnerLanguage)).setSelection(1);
        ((Spinner) choose.findViewById(R.id.chooseLocaleSpinnerCurrency)).setSelection(1);
        // Both spinners are on their second entry (index 1), and the asserts below expect that
        // entry to be language 2 with ISO code "fa" and currency 2.
        click(choose, R.id.chooseLocaleConfirmButton);

        assertEquals(2, G.getCookie().id_lang);
        assertEquals("fa", G.getCookie().lang_iso_code);
        assertEquals(2, G.getCookie().id_currency);
        // The restart is read from the application's shadow rather than the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        SplashActivity splash = TestShop.open(SplashActivity.class, restart);
        // Waits until the splash has started its next screen, because follow expects that intent
        // to be there already.
        TestShop.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        TestShop.follow(splash, MainActivity.class);
        // RTL follows from the "fa" choice surviving the restart.
        assertTrue(G.isRtl());
    }

    @Test
    public void updatePromptOffersTheDownloadAndLetsTheUserGoOn() throws Exception {
        // Added before launch so the splash sees version_info in the shop info. Only the intent
        // that carries download_url is checked; nothing fetches it, so nothing needs to listen on
        // that port.
        data(shop).add("version_info", JsonParser.parseString("{primary_title:'Version 2 is out',"
                + "secondary_title:'What is new',change_log:'Faster pages.',accept_text:'Update',accept_bg:'#2266aa',"
                + "accept_fg:'#ffffff',reject_text:'Later',reject_bg:'#eeeeee',reject_fg:'#333333',"
                + "download_url:'http://127.0.0.1:18765/app.apk',force:0,neutral_reject:0}"));
        UpdateActivity update = TestShop.follow(TestShop.launch(), UpdateActivity.class);
        String texts = TestShop.texts(update.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Version 2 is out") && texts.contains("What is new") && texts.contains("Later"));

        click(update, R.id.updateButtonAccept);
        // The accept button hands the URL to whatever handles ACTION_VIEW; Robolectric only
        // records the intent.
        Intent browser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18765/app.apk", browser.getDataString());
        // After the prompt has been accepted once, reject still has to lead on to the home screen.
        click(update, R.id.updateButtonReject);
        TestShop.follow(update, MainActivity.class);
    }

    @Test
    public void welcomeAcceptOpensTheHomeScreen() throws Exception {
        shop.showWelcome = true;
        WelcomeActivity welcome = TestShop.follow(TestShop.launch(), WelcomeActivity.class);
        String texts = TestShop.texts(welcome.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Welcome to our shop.") && texts.contains("Start shopping"));
        // Accepting the welcome screen must lead to the home screen, and the loop below checks
        // through the package manager that neither passed screen stays in the back stack.
        click(welcome, R.id.welcomeButtonAccept);
        // Back from the home screen must not return to the splash or the welcome screen.
        for (Class<?> passed : new Class<?>[]{SplashActivity.class, WelcomeActivity.class})
            assertTrue((welcome.getPackageManager().getActivityInfo(new ComponentName(welcome, passed), 0).flags
                    & ActivityInfo.FLAG_NO_HISTORY) != 0);
        MainActivity main = TestShop.follow(welcome, MainActivity.class);
        assertTrue(TestShop.texts(main.getWindow().getDecorView()).contains("New products"));
    }

    /** Points the manifest's ws_url elsewhere, as another build of the app would. */
    private static String wsUrl(String url) {
        // Robolectric serves this package info to the app, so changing its metaData changes what
        // the app reads as ws_url for the rest of the test. The old value is returned so a test
        // can switch back to it.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.jamedad").applicationInfo.metaData;
        String was = meta.getString("ws_url");
        meta.putString("ws_url", url);
        return was;
    }

    @Test
    public void failedStartRetriesEachUrlVariantThenOffersRetry() throws Exception {
        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The working shop URL is kept so the retry below can point back at it.
        String shopUrl = wsUrl("http://127.0.0.1:" + closed + "/ws");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jamedad");
        SplashActivity splash = TestShop.open(SplashActivity.class, launch);
        View retry = splash.findViewById(R.id.splashButtonRetry);
        // The "www." variants ask the name resolver first, which may be slow on some machines.
        for (long end = System.currentTimeMillis() + 40000; retry.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(20))
            TestShop.waitFor(() -> true);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashButtonClose).getVisibility());
        // A failed start leaves buildFlavor at 0.
        assertEquals(0, G.buildFlavor);

        // Points the app back at the working shop and saves that, so only the retry's result
        // decides whether the home screen opens.
        G.wsUrl = shopUrl;
        G.saveAppIdentifiers();
        retry.performClick();
        TestShop.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        TestShop.follow(splash, MainActivity.class);
    }

    @Test
    public void unavailableShopOpensTheWebViewOnTheServiceUrl() throws Exception {
        // Port 0 picks a free port; the handler answers every path with 503 and a short body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            byte[] page = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        down.start();
        try {
            String url = "http://127.0.0.1:" + down.getAddress().getPort() + "/ws";
            wsUrl(url);
            WebViewActivity web = TestShop.follow(TestShop.launch(), WebViewActivity.class);
            assertNotNull(web.getIntent().getExtras());
            // The web view is titled with the status code of the failed reply.
            assertEquals("503", web.getIntent().getStringExtra("title"));
            assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            // Stopped in finally so a failed assert does not leave the server bound for later
            // tests.
            down.stop(0);
        }
    }
}
