/*
 * Drives the contact form from the drawer of the home screen and checks what reaches the Shop held
 * in the shop field. A signed-in customer's message carries the chosen recipient, the order and
 * the first product of that order, read back from shop.contactMessages. A guest's message with an
 * identity that fails the check stays in the form, and nothing is stored. setUp starts a new shop
 * for each test, and every test opens the form through openContact.
 */
package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.LoginActivityTest.click;
import static ir.torravel.prestashop.Activities.LoginActivityTest.clickText;
import static ir.torravel.prestashop.Activities.LoginActivityTest.dialogText;
import static ir.torravel.prestashop.Activities.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.ui.TestShop;
import shopserver.Shop;

/**
 * Job B9: the drawer's "Contact us" opens the contact form; a customer picks the recipient, an
 * order and one of its products; a guest types an identity, which the stand-in checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    /**
     * Started again for each test; tests seed its orders before opening the form and read its
     * contactMessages afterwards.
     */
    private Shop shop;

    @Before
    public void setUp() {
        shop = TestShop.start();
    }

    /**
     * Reaches the form as a user would: it opens the drawer, taps the row titled "Contact us",
     * waits until the main activity has started another activity, and follows that start into a
     * ContactActivity.
     */
    private ContactActivity openContact(MainActivity main) {
        LoginActivityTest.openDrawer(main);
        clickText(main, "Contact us");
        TestShop.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ContactActivity contact = TestShop.follow(main, ContactActivity.class);
        TestShop.waitFor(() -> true);
        return contact;
    }

    @Test
    public void customerSendsAMessageAboutAProductOfAnOrder() {
        // Order 900 belongs to customer 1 and holds one each of products 3 and 6. The product
        // spinner is therefore expected to list exactly two entries, with product 3 selected
        // first.
        Shop.Order order = new Shop.Order();
        order.id = 900;
        order.reference = "QWERTYUIO";
        order.id_customer = 1;
        for (int id : new int[]{3, 6}) {
            Shop.Line line = new Shop.Line();
            line.id_product = id;
            line.qty = 1;
            order.lines.add(line);
        }
        // The order goes into the shop before the form is opened, so it is already there when the
        // form shows its orders.
        shop.orders.put(order.id, order);
        ContactActivity contact = openContact(LoginActivityTest.loggedInMain());

        ((Spinner) contact.findViewById(R.id.contactSpinnerRecipients)).setSelection(1);
        Spinner products = contact.findViewById(R.id.contactSpinnerProducts);
        // The product spinner is filled and shown only after recipient index 1 has been chosen, so
        // the test waits for it to be visible with two entries before it reads the selection.
        TestShop.waitFor(() -> LoginActivityTest.screen(contact) != null && products.getVisibility() == View.VISIBLE
                && products.getCount() == 2);
        assertEquals(shop.products.get(3).name, products.getSelectedItem());
        type(contact, R.id.contactTextBoxMessage, "Where is my parcel?");
        click(contact, R.id.contactButtonAdvance);
        // The message box is emptied after a send, so an empty box marks that the reply has been
        // handled and the toast and stored message can be checked.
        TestShop.waitFor(() -> ((EditText) contact.findViewById(R.id.contactTextBoxMessage)).getText().length() == 0);

        assertEquals("Your message has been successfully sent to our team.", ShadowToast.getTextOfLatestToast());
        // Recipient index 1 arrives as id_contact 2, the order as 900, the first product in the
        // spinner as 3, and the sender as the logged-in customer's address.
        Map<String, String> sent = shop.contactMessages.get(0);
        assertEquals("2", sent.get("id_contact"));
        assertEquals("900", sent.get("id_order"));
        assertEquals("3", sent.get("id_product"));
        assertEquals("pub@example.com", sent.get("from"));
    }

    @Test
    public void guestsIdentityIsCheckedByTheStandIn() {
        // This test launches the main screen without logging in, so the form shows the identity
        // box that a guest must fill.
        ContactActivity contact = openContact(TestShop.launchMain());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contactTextBoxIdentity).getVisibility());
        type(contact, R.id.contactTextBoxIdentity, "not an address");
        type(contact, R.id.contactTextBoxMessage, "Hello");
        click(contact, R.id.contactButtonAdvance);
        TestShop.waitFor(() -> dialogText().contains("Please enter a valid e-mail address or mobile number."));

        // A failed identity check keeps the typed message in the form and stores nothing in the
        // shop.
        assertEquals("Hello", ((EditText) contact.findViewById(R.id.contactTextBoxMessage)).getText().toString());
        assertTrue(shop.contactMessages.isEmpty());
    }
}
