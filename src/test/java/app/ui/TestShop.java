package app.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jamedad.R;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import shopserver.Shop;
import shopserver.ShopServer;

/**
 * What every job test shares: a fresh shop stand-in on the port the manifest's ws_url names, the
 * library parts the host would create (Picasso's provider, Firebase), and a bounded wait that idles
 * the main looper until the stand-in's reply has been handled.
 */
public final class TestShop {
    /** Where the running stand-in is kept: each Robolectric sandbox loads this class anew. */
    private static final String RUNNING = "shopserver.running";

    private TestShop() {
    }

    /** Starts a stand-in with its seed data, so each test begins from the same shop. */
    public static Shop start() {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof Runnable)
            ((Runnable) running).run();
        freshProcess();
        ShopServer server = ShopServer.start(ShopServer.DEFAULT_PORT);
        System.getProperties().put(RUNNING, (Runnable) server::stop);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Android always has a default handler for uncaught exceptions; the crash reporter chains
        // to it, and ends the process itself when there is none.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        return server.shop();
    }

    /**
     * Each test starts the app as a new process would: the state the app keeps in statics (cached
     * configuration, cookie and localization, start-up flags) does not outlive the previous test.
     */
    private static void freshProcess() {
        try {
            for (String name : new String[]{"configuration", "cookie", "localization"}) {
                java.lang.reflect.Field field = ir.torravel.prestashop.G.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ir.torravel.prestashop.G.isInitialized = false;
        ir.torravel.prestashop.G.debugMode = false;
        ir.torravel.prestashop.G.buildFlavor = 0;
        MainActivity.isActivityVisible = false;
    }

    /** The launcher intent opens the splash, which waits for the stand-in and starts the next screen. */
    public static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jamedad");
        SplashActivity splash = open(SplashActivity.class, launch);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** The launcher's way to the main screen, as a guest; no main screen of an earlier start is alive. */
    public static MainActivity launchMain() {
        MainActivity.isActivityVisible = false;
        CookieCore.logout();
        return follow(launch(), MainActivity.class);
    }

    /** Logs the seed customer in on the login screen, which closes once the stand-in accepts. */
    public static void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.loginTextBoxEmailOrMobile)).setText("pub@example.com");
        ((EditText) login.findViewById(R.id.loginTextBoxPassword)).setText("123456789");
        login.findViewById(R.id.loginButtonAdvance).performClick();
        waitFor(login::isFinishing);
    }

    /** Idles the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        fail("timed out waiting for the stand-in's reply; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Starts the activity the intent names, created, started and resumed, as the host would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The next activity the given one started, now opened. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        return open(type, next);
    }

    /**
     * A row of the list that last showed another picture is bound to the first item, as a
     * recycled row is: its image view must drop that picture.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void rebindDropsTheOldImage(RecyclerView list, int imageId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        ImageView image = row.itemView.findViewById(imageId);
        Drawable old = new ColorDrawable(Color.RED);
        image.setImageDrawable(old);
        adapter.bindViewHolder(row, 0);
        waitFor(() -> image.getDrawable() != old);
    }

    /** The first shown view from root down, in view order, that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (test.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The shown text view from root down with exactly this text, or null. */
    public static TextView findText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Every text shown on the screen, one per line, in view order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
