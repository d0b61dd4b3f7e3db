/*
 * Runs the login screen's flows against the test shop: logging in, recovering a password and
 * registering through code verification, resending the code after its countdown, a wrong password,
 * and blank input that must be refused locally. The static helpers are package-private, so tests
 * in this package can call them. They open login from the home screen, type and click by view id,
 * read the latest dialog or all of a screen's text, find a list row by its text, and pass a
 * finished child's result back to its parent. Robolectric only records started activities and does
 * not deliver results, so returnResult must run after each child finishes and before the parent
 * acts on that result.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ui.TestShop;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * Jobs B1-B4: log in, password recovery, register, verify code and resend, all from the login
 * screen that the main screen's user button opens for a guest; then the checks that refuse a form
 * before any request, and the stand-in's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Shop shop;

    @Before
    public void setUp() {
        shop = TestShop.start();
    }
    /** The header's user button of a guest's main screen: the login screen. */
    static LoginActivity openLogin() {
        // For a guest, tapping the user button starts the login screen, and follow opens that
        // started screen.
        MainActivity main = TestShop.launchMain();
        main.findViewById(R.id.appBarMainUser).performClick();
        return TestShop.follow(main, LoginActivity.class);
    }

    /** A main screen whose customer logged in through the login screen. */
    static MainActivity loggedInMain() {
        MainActivity main = TestShop.launchMain();
        main.findViewById(R.id.appBarMainUser).performClick();
        // logIn completes the login form; the home screen returned is the one that started login.
        TestShop.logIn(TestShop.follow(main, LoginActivity.class));
        return main;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The message of the last dialog shown, "" when none. */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so a stale message from an earlier dialog does not
        // leak into the next check.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Every text on the screen, laid out tall enough for every list row to be bound. */
    static String screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures the window exactly 1080 wide and 20000 tall, so a RecyclerView binds every row
        // rather than only those that fit a phone screen; the texts are gathered after this
        // layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return TestShop.texts(root);
    }

    /** The list row, or else the clickable view, that shows the text. */
    static View row(Activity activity, String text) {
        screen(activity);
        View view = TestShop.findText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        // Climbs from the text view to the nearest ancestor that is either a direct child of a
        // RecyclerView, which is a row, or has its own click listener. The text is expected to sit
        // inside such a view, because the climb has no other place to stop.
        while (!(view.getParent() instanceof RecyclerView) && !view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    static void clickText(Activity activity, String text) {
        row(activity, text).performClick();
    }

    /** The user opens the main screen's drawer; the home page reply has filled it. */
    static void openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation; the wait lasts until its menu, filled from the home
        // reply, shows the contact entry.
        TestShop.waitFor(() -> screen(main).contains("Contact us"));
    }
    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // Passes the child's own starting intent, result code and result intent to the parent,
        // standing in for the delivery the system would make.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** From the register tab to the code verification screen for a new e-mail address. */
    private CodeVerificationActivity startRegistration(LoginActivity login, String email) {
        type(login, R.id.registerTextBoxIdentity1, email);
        click(login, R.id.registerButtonAdvance);
        // Advance sends a request first; the next activity is only peeked, not taken, so follow
        // can still take it.
        TestShop.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return TestShop.follow(login, CodeVerificationActivity.class);
    }

    @Test
    public void logsInWithEmailAndPassword() {
        LoginActivity login = openLogin();
        type(login, R.id.loginTextBoxEmailOrMobile, "pub@example.com");
        type(login, R.id.loginTextBoxPassword, "123456789");
        click(login, R.id.loginButtonAdvance);
        // Login finishes itself on success. The cookie then holds the display name and the
        // password, and the shop links the guest to customer 1.
        TestShop.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("John Doe", G.getCookie().context_customer_display);
        assertEquals("123456789", G.getCookie().password);
        assertEquals(1, shop.guests.get(G.getCookie().id_guest).id_customer);
    }

    @Test
    public void recoversPasswordThroughTheVerificationCode() {
        LoginActivity login = openLogin();
        type(login, R.id.loginTextBoxEmailOrMobile, "09120000001");
        click(login, R.id.loginButtonForget);
        TestShop.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        CodeVerificationActivity verify = TestShop.follow(login, CodeVerificationActivity.class);
        assertTrue(TestShop.texts(verify.getWindow().getDecorView()).contains("A verification code has been sent to 09120000001"));

        // The shop returns the code it issued for that identity, so the test types what the user
        // would have received.
        type(verify, R.id.codeVerificationTextBoxCode, shop.verificationCode("09120000001"));
        click(verify, R.id.codeVerificationButtonAdvance);
        TestShop.waitFor(verify::isFinishing);
        returnResult(verify, login);

        String password = shop.customerByIdentity("09120000001").passwd;
        // The new password differs from the old one and is shown in a dialog, while login stays
        // open.
        assertFalse(password.equals("123456789"));
        assertEquals("Your new password is " + password, dialogText());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registersANewCustomer() {
        LoginActivity login = openLogin();
        CodeVerificationActivity verify = startRegistration(login, "jane@example.com");
        type(verify, R.id.codeVerificationTextBoxCode, shop.verificationCode("jane@example.com"));
        click(verify, R.id.codeVerificationButtonAdvance);
        TestShop.waitFor(verify::isFinishing);
        returnResult(verify, login);

        // Once verification returns its result to login, login starts the account form, and follow
        // takes that started screen.
        CreateAccountActivity form = TestShop.follow(login, CreateAccountActivity.class);
        type(form, R.id.identityTextBoxFirstName, "Jane");
        type(form, R.id.identityTextBoxLastName, "Roe");
        type(form, R.id.identityTextBoxPassword, "secret1");
        type(form, R.id.identityTextBoxConfirm, "secret1");
        click(form, R.id.createAccountButtonAdvance);
        TestShop.waitFor(form::isFinishing);
        assertEquals("Your account has been created.", ShadowToast.getTextOfLatestToast());
        returnResult(form, login);

        // The form's result closes login with OK, and the cookie takes the new customer's name and
        // e-mail.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Shop.Customer jane = shop.customerByIdentity("jane@example.com");
        assertEquals("secret1", jane.passwd);
        assertEquals("Jane Roe", G.getCookie().context_customer_display);
        assertEquals("jane@example.com", G.getCookie().email);
    }

    @Test
    public void resendsTheCodeAfterTheCountdownAndOnlyTheNewCodeVerifies() {
        LoginActivity login = openLogin();
        CodeVerificationActivity verify = startRegistration(login, "jane@example.com");
        View resend = verify.findViewById(R.id.codeVerificationButtonResend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertFalse(resend.isEnabled());
        String first = shop.verificationCode("jane@example.com");

        // Advances the main looper clock by 61 seconds, past the countdown, and resend becomes
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Waits for both conditions: the shop has issued a different code, and resend is disabled
        // again for a new countdown.
        TestShop.waitFor(() -> !first.equals(shop.verificationCode("jane@example.com")) && !resend.isEnabled());

        String second = shop.verificationCode("jane@example.com");
        // The first code is now rejected with an error dialog and the screen stays open; only the
        // second one verifies.
        type(verify, R.id.codeVerificationTextBoxCode, first);
        click(verify, R.id.codeVerificationButtonAdvance);
        TestShop.waitFor(() -> dialogText().contains("The verification code is not valid."));
        assertFalse(verify.isFinishing());

        type(verify, R.id.codeVerificationTextBoxCode, second);
        click(verify, R.id.codeVerificationButtonAdvance);
        TestShop.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void wrongPasswordShowsTheStandInsErrorAndStaysOnTheLoginScreen() {
        LoginActivity login = openLogin();
        type(login, R.id.loginTextBoxEmailOrMobile, "pub@example.com");
        type(login, R.id.loginTextBoxPassword, "wrong-password");
        click(login, R.id.loginButtonAdvance);
        // The error comes from the shop's reply, shown in a dialog; the cookie keeps customer 0
        // and has no display name.
        TestShop.waitFor(() -> dialogText().contains("Authentication failed."));

        assertFalse(login.isFinishing());
        assertEquals(0, G.getCookie().id_customer);
        assertNull(G.getCookie().context_customer_display);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        int guests = shop.guests.size();
        type(login, R.id.loginTextBoxEmailOrMobile, "pub@example.com");
        // The password field is empty, so this tap must be refused without sending a request.
        click(login, R.id.loginButtonAdvance);

        // A lone space is refused the same way as an empty field.
        type(login, R.id.loginTextBoxEmailOrMobile, " ");
        click(login, R.id.loginButtonForget);
        assertEquals("Please enter your e-mail address or mobile number.", ShadowToast.getTextOfLatestToast());

        // Reset so the next assertion sees the toast from the register tap, whose identity field
        // was never filled, not the one left over from forget.
        ShadowToast.reset();
        click(login, R.id.registerButtonAdvance);
        assertEquals("Please enter your e-mail address or mobile number.", ShadowToast.getTextOfLatestToast());

        TestShop.waitFor(() -> true);
        // Each check below looks for a trace that a request would have left: a dialog, a
        // verification code, a new guest or a started screen.
        assertNull("a request was sent", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shop.verificationCodes.isEmpty());
        assertEquals(guests, shop.guests.size());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
