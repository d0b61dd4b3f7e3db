/*
 * Drives the customer's address book end to end against the local shop server that TestShop
 * starts. setUp signs in, opens the account menu from the main screen's user button and follows
 * "My addresses" into the list. Each test then works only through that list. openAdd, save and
 * delete wrap the gestures the tests repeat. Assertions read both the settled screen text and the
 * server's own record of customer 1's addresses, so a change must show on screen and be stored.
 */
package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.LoginActivityTest.click;
import static ir.torravel.prestashop.Activities.LoginActivityTest.clickText;
import static ir.torravel.prestashop.Activities.LoginActivityTest.dialogText;
import static ir.torravel.prestashop.Activities.LoginActivityTest.returnResult;
import static ir.torravel.prestashop.Activities.LoginActivityTest.row;
import static ir.torravel.prestashop.Activities.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ui.TestShop;
import shopserver.Shop;

/**
 * Job B8: the account menu's addresses option lists the customer's addresses; add, edit and delete
 * them; the stand-in's refusal of an incomplete address keeps the form open.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesActivityTest {
    /**
     * The running server, read directly so the tests can check what was stored, not only what is
     * shown.
     */
    private Shop shop;
    /**
     * The list screen reached in setUp; every helper and assertion in this class acts on it.
     */
    private AddressesActivity list;

    @Before
    public void setUp() {
        shop = TestShop.start();
        MainActivity main = LoginActivityTest.loggedInMain();
        click(main, R.id.appBarMainUser);
        AccountOptionsActivity menu = TestShop.follow(main, AccountOptionsActivity.class);
        clickText(menu, "My addresses");
        // The menu's click does not start the list at once, so this waits until a started activity
        // is queued before following it.
        TestShop.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        list = TestShop.follow(menu, AddressesActivity.class);
    }

    /** The list once its item animations, which run on the looper's clock, have ended. */
    private String screen() {
        // Advancing the main looper 500 ms runs the pending animations and posted work. Because
        // waitFor loops call screen() on each poll, every poll also moves that clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return LoginActivityTest.screen(list);
    }

    private AddressEditActivity openAdd() {
        click(list, R.id.toolbarButton1);
        return TestShop.follow(list, AddressEditActivity.class);
    }

    private void save(AddressEditActivity form) {
        click(form, R.id.addressEditButtonAdvance);
        // The form only finishes once the server has accepted the address. returnResult then hands
        // the form's result back to the list so the list picks up the saved address.
        TestShop.waitFor(form::isFinishing);
        returnResult(form, list);
    }

    private void delete(String alias) {
        row(list, alias).findViewById(R.id.addressesItemButtonDelete).performClick();
        // The confirmation quotes the alias, e.g. Delete "Home"?
        assertEquals("Delete \"" + alias + "\"?", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting goes through the server, so this polls until the alias has left the screen
        // instead of asserting at once.
        TestShop.waitFor(() -> !screen().contains(alias));
    }

    @Test
    public void listsAddsEditsAndDeletesAddresses() {
        // Customer 1 starts with one address, "16 Main street", whose alias is "Home"; the test
        // deletes it at the end.
        assertTrue(screen(), screen().contains("16 Main street"));

        AddressEditActivity add = openAdd();
        type(add, R.id.addressTextBoxAddress1, "5 Fifth avenue");
        type(add, R.id.addressTextBoxPostCode, "10001");
        type(add, R.id.addressTextBoxCity, "New York");
        type(add, R.id.addressTextBoxAlias, "Office");
        save(add);
        assertEquals("Your address has been saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(), screen().contains("Office") && screen().contains("5 Fifth avenue"));
        // Customer 1's stored addresses grow from 1 to 2.
        assertEquals(2, shop.addressesOf(shop.customers.get(1)).size());

        row(list, "Office").findViewById(R.id.addressesItemButtonEdit).performClick();
        AddressEditActivity edit = TestShop.follow(list, AddressEditActivity.class);
        type(edit, R.id.addressTextBoxAlias, "Work");
        save(edit);
        // Only the alias was retyped, so the same row now reads Work and no row reads Office.
        assertTrue(screen(), screen().contains("Work") && !screen().contains("Office"));

        delete("Home");
        delete("Work");
        // With Home and Work both deleted, the list shows its empty-state prompt, and the server
        // holds no address for the customer.
        assertTrue(screen(), screen().contains("Add first address"));
        assertTrue(shop.addressesOf(shop.customers.get(1)).isEmpty());
    }

    @Test
    public void anIncompleteAddressShowsTheStandInsErrorAndStaysOnTheForm() {
        AddressEditActivity add = openAdd();
        type(add, R.id.addressTextBoxPostCode, "10001");
        type(add, R.id.addressTextBoxCity, "New York");
        click(add, R.id.addressEditButtonAdvance);
        TestShop.waitFor(() -> dialogText().contains("Address is required."));
        // The refusal is shown in a dialog, the form stays open, and the stored count is still the
        // original 1.
        assertFalse(add.isFinishing());
        assertEquals(1, shop.addressesOf(shop.customers.get(1)).size());
    }
}
