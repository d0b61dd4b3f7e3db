/*
 * Drives the account screens of a logged-in customer under Robolectric, against a shop server
 * started fresh for each test. setUp starts the server and reaches the main screen through the
 * login helper, and each test then works from the shared fields shop and main. A test reaches a
 * screen by clicking, then following the activity the previous screen started, and it awaits
 * server replies by idling the main looper. Assertions often check three places together: the
 * toast or dialog shown, the cookie kept in G, and the customer record on the server.
 */
package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.LoginActivityTest.click;
import static ir.torravel.prestashop.Activities.LoginActivityTest.clickText;
import static ir.torravel.prestashop.Activities.LoginActivityTest.dialogText;
import static ir.torravel.prestashop.Activities.LoginActivityTest.returnResult;
import static ir.torravel.prestashop.Activities.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonPrimitive;
import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * Jobs B5 (account menu), B6 (edit identity), B7 (change password) and B10 (log out), from the
 * main screen of a customer who logged in; the drawer's user shortcuts; the password form's
 * checks and the stand-in's refusal of a wrong current password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOptionsActivityTest {
    /**
     * The server's data; tests read customers.get(1) to see what the app changed there.
     */
    private Shop shop;
    private MainActivity main;

    @Before
    public void setUp() {
        shop = TestShop.start();
        // The server must be running before the login flow sends its request, hence this order.
        main = LoginActivityTest.loggedInMain();
    }

    private AccountOptionsActivity openMenu() {
        click(main, R.id.appBarMainUser);
        // follow fails unless the account menu is the next activity that main started.
        return TestShop.follow(main, AccountOptionsActivity.class);
    }

    private PasswordActivity openPasswordForm() {
        AccountOptionsActivity menu = openMenu();
        clickText(menu, "Change password");
        return TestShop.follow(menu, PasswordActivity.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountMenuShowsTheCustomerAndTheOptions() {
        AccountOptionsActivity menu = openMenu();
        // The info label joins the full name and the email with CRLF.
        assertEquals("John Doe\r\npub@example.com", text(menu, R.id.accountOptionsLabelInfo));
        String texts = LoginActivityTest.screen(menu);
        for (String option : new String[]{"Order history", "My addresses", "My personal information", "Change password", "Log out"})
            assertTrue(texts, texts.contains(option));
    }

    @Test
    public void editsIdentity() {
        AccountOptionsActivity menu = openMenu();
        clickText(menu, "My personal information");
        IdentityActivity identity = TestShop.follow(menu, IdentityActivity.class);
        assertEquals("John", text(identity, R.id.identityTextBoxFirstName));
        type(identity, R.id.identityTextBoxFirstName, "Johnny");
        click(identity, R.id.createAccountButtonAdvance);
        TestShop.waitFor(identity::isFinishing);
        // The form's result is handed back to the menu, as on finishing, before the menu's label
        // is checked.
        returnResult(identity, menu);

        assertEquals("Your personal information has been successfully updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Johnny Doe\r\npub@example.com", text(menu, R.id.accountOptionsLabelInfo));
        // The server record changed too, so the update was sent and accepted, not only shown on
        // screen.
        assertEquals("Johnny", shop.customers.get(1).firstname);
    }

    @Test
    public void changesPassword() {
        PasswordActivity form = openPasswordForm();
        type(form, R.id.updatePasswordTextBoxCurrent, "123456789");
        type(form, R.id.updatePasswordTextBoxPassword, "new-secret");
        type(form, R.id.updatePasswordTextBoxConfirm, "new-secret");
        click(form, R.id.updatePasswordButtonAdvance);
        TestShop.waitFor(form::isFinishing);

        assertEquals("Your password has been successfully updated.", ShadowToast.getTextOfLatestToast());
        // After success, both the cookie and the server record hold the new password.
        assertEquals("new-secret", G.getCookie().password);
        assertEquals("new-secret", shop.customers.get(1).passwd);
    }

    @Test
    public void passwordFormRefusesEmptyOrUnequalFieldsAndShowsAWrongCurrentPassword() {
        PasswordActivity form = openPasswordForm();
        // The fields are checked in order (current, new, confirmation), each with its own toast.
        click(form, R.id.updatePasswordButtonAdvance);
        assertEquals("Please enter your current password.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.updatePasswordTextBoxCurrent, "wrong");
        click(form, R.id.updatePasswordButtonAdvance);
        assertEquals("Please enter new password.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.updatePasswordTextBoxPassword, "new-secret");
        type(form, R.id.updatePasswordTextBoxConfirm, "other");
        click(form, R.id.updatePasswordButtonAdvance);
        assertEquals("Password and confirmation are not equal.", ShadowToast.getTextOfLatestToast());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog showing here would mean a request had gone out before all three checks passed.
        assertFalse("a request was sent", last != null && last.isShowing());

        type(form, R.id.updatePasswordTextBoxConfirm, "new-secret");
        click(form, R.id.updatePasswordButtonAdvance);
        // With every field valid, the server refuses the wrong current password, the reply appears
        // in a dialog, and the form stays open.
        TestShop.waitFor(() -> dialogText().contains("Your current password is not correct."));
        assertFalse(form.isFinishing());
        // After the refusal, neither the cookie nor the server record changed.
        assertEquals("123456789", G.getCookie().password);
        assertEquals("123456789", shop.customers.get(1).passwd);
    }

    @Test
    public void logsOutAfterConfirmation() {
        // Precondition: the login in setUp left a customer in the cookie.
        assertNotNull(G.getCookie().customer);
        AccountOptionsActivity menu = openMenu();
        clickText(menu, "Log out");
        assertEquals("Are you sure you want to log out?", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.waitFor(menu::isFinishing);

        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
        // A guest has id 0 and no customer object in the cookie.
        assertEquals(0, G.getCookie().id_customer);
        assertNull(G.getCookie().customer);
        // After logout, the same app-bar button leads to the login screen instead of the account
        // menu.
        click(main, R.id.appBarMainUser);
        TestShop.follow(main, LoginActivity.class);
    }

    /** The custom layout's main screen logs out after confirmation too. */
    @Test
    public void customLayoutLogsOutAfterConfirmation() throws Exception {
        // Turns on the custom layout in the server's configuration data before relaunching, so the
        // new main screen builds its custom container.
        StartRoutesTest.data(shop).getAsJsonObject("configuration").add("custom_app", new JsonPrimitive(1));
        // Reset so the relaunch treats no main screen as alive and opens a new one.
        MainActivity.isActivityVisible = false;
        MainActivity custom = TestShop.follow(TestShop.launch(), MainActivity.class);
        // The custom home page counts as loaded once its container shows "New products".
        TestShop.waitFor(() -> TestShop.texts(custom.findViewById(R.id.mainPageBodyCustomContainer)).contains("New products"));
        // confirmLogout is called directly on the activity and shows the same confirmation as the
        // menu.
        custom.confirmLogout();
        assertEquals("Are you sure you want to log out?", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.waitFor(() -> "You have been logged out.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, G.getCookie().id_customer);
        // The guest's home page reloads; its reply is awaited so that it reaches no later test.
        TestShop.waitFor(() -> custom.findViewById(R.id.commonProgressBar).getVisibility() == View.GONE);
    }

    @Test
    public void drawerShortcutsOpenAddressesIdentityAndVouchers() {
        LoginActivityTest.openDrawer(main);
        // The drawer header is clicked before any shortcut is clicked by its text.
        click(main, R.id.navHeaderMainContainer);
        assertTrue(openFromDrawer("My addresses", AddressesActivity.class).contains("16 Main street"));

        // This shortcut is followed without a wait, unlike the ones opened through openFromDrawer.
        clickText(main, "My personal information");
        IdentityActivity identity = TestShop.follow(main, IdentityActivity.class);
        assertEquals("Doe", ((EditText) identity.findViewById(R.id.identityTextBoxLastName)).getText().toString());

        assertTrue(openFromDrawer("My vouchers", DiscountsActivity.class).contains("WELCOME10"));
    }

    /**
     * Clicks a shortcut by its text, waits until some activity has started, opens it as the
     * expected type, and returns all of its shown text.
     */
    private <T extends android.app.Activity> String openFromDrawer(String shortcut, Class<T> type) {
        clickText(main, shortcut);
        // The start may come only after a server reply, so it is awaited, because follow fails at
        // once when nothing has started.
        TestShop.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return LoginActivityTest.screen(TestShop.follow(main, type));
    }

    @Test
    public void drawerModuleShortcutsOpenTheirScreens() {
        // A saved cart with id 901 is added to the customer on the server before the drawer opens,
        // so the saved carts screen has an entry to show.
        Shop.SavedCart weekly = new Shop.SavedCart();
        weekly.id = 901;
        weekly.name = "Weekly";
        shop.customerByIdentity("pub@example.com").savedCarts.add(weekly);
        LoginActivityTest.openDrawer(main);
        click(main, R.id.navHeaderMainContainer);

        assertTrue(openFromDrawer("Loyalty points", LoyaltyActivity.class).contains("Minimum points to convert: 5"));
        assertTrue(openFromDrawer("My wallet", PrepaymentActivity.class).contains("$50.00"));
        assertTrue(openFromDrawer("Saved carts", KeyuppsavedcartsActivity.class).contains("Weekly"));
        // For Support, the test checks only that its screen opens; its text is not examined.
        openFromDrawer("Support", KfaSupportThreadActivity.class);
        assertTrue(openFromDrawer("Invite friends", ReferralbyphoneActivity.class).contains("09120000001"));
    }
}
