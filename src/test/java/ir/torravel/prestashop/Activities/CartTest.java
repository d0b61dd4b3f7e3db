/*
 * Exercises the cart screen, OrderStep1Activity, against the local shop server. Each test signs in
 * through PurchaseTest, fills a server-side cart with the given product ids and an optional
 * voucher, then opens the cart from the main screen. The cart() helper keeps that server cart in
 * held, so tests can read it, or change it as if from outside the app. Taps then go through the
 * screen's own buttons and dialogs. setUp installs a fresh global cookie so the cart id and
 * product count start empty in every test.
 */
package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.PurchaseTest.next;
import static ir.torravel.prestashop.Activities.PurchaseTest.screen;
import static ir.torravel.prestashop.Activities.PurchaseTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.TestShop;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/** Jobs D1-D6 on the cart screen, and the cart's error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CartTest {
    private Shop shop;
    /**
     * The server's cart that cart() filled. Tests assert on its lines and rules, and some edit its
     * lines directly before the screen reloads.
     */
    private Shop.Cart held;

    @Before
    public void setUp() {
        shop = TestShop.start();
        // A new cookie clears the id_cart and nb_products a previous test left behind, which the
        // tests later compare with held.
        G.setCookie(new CookieCore.Cookie());
    }

    /** The signed-in customer's cart with the given products, opened from the drawer's "Cart". */
    private OrderStep1Activity cart(String voucher, int... products) {
        MainActivity main = PurchaseTest.signedIn();
        held = PurchaseTest.fill(shop, voucher, products);
        main.openCart();
        OrderStep1Activity cart = next(main, OrderStep1Activity.class);
        // The screen counts as loaded only when the advance button is visible and the total text
        // is shown, i.e. the server's reply has been bound.
        TestShop.waitFor(() -> cart.findViewById(R.id.orderStep1ButtonAdvance).getVisibility() == View.VISIBLE
                && screen(cart).contains("Total"));
        return cart;
    }

    private static void tap(OrderStep1Activity cart, int id) {
        // findViewById returns the first match, so in a cart with several lines a line button acts
        // on the first row. For products 6 and 8, delete therefore removes product 6 and keeps 8.
        cart.findViewById(id).performClick();
    }

    @Test
    public void openCartShowsLinesTotalsAndVouchers() {
        OrderStep1Activity cart = cart(null, 6, 8);
        String text = screen(cart);
        assertTrue(text, text.contains("Mug the best is yet to come") && text.contains("Mountain fox notebook"));
        assertTrue(text, text.contains("$24.80") && text.contains("10% off"));
        // Opening the cart stores the server cart's id in the cookie.
        assertEquals(held.id, G.getCookie().id_cart);
        // One each of products 6 and 8 gives a count of 2.
        assertEquals(2, G.getCookie().nb_products);
        // The main screen's bottom ribbon is hidden while the cart is shown.
        assertEquals(View.GONE, cart.findViewById(R.id.bottomRibbon).getVisibility());
    }

    @Test
    public void plusRaisesTheQuantity() {
        OrderStep1Activity cart = cart(null, 6);
        tap(cart, R.id.cartProductButtonPlus);
        // With one mug at quantity 2, the total shown becomes $23.80.
        TestShop.waitFor(() -> screen(cart).contains("$23.80"));
        assertEquals(2, held.lines.get(0).qty);
        // The cookie's count follows the quantity: one line with quantity 2 gives 2.
        assertEquals(2, G.getCookie().nb_products);
    }

    @Test
    public void deleteRemovesTheLine() {
        OrderStep1Activity cart = cart(null, 6, 8);
        tap(cart, R.id.cartProductButtonDelete);
        // Confirms the delete dialog; without yes() nothing is sent.
        yes();
        TestShop.waitFor(() -> !screen(cart).contains("Mug the best is yet to come"));
        assertEquals(1, held.lines.size());
        assertEquals(8, held.lines.get(0).id_product);
    }

    /** Also the rule: an empty cart shows the stand-in's warning and offers no advance. */
    @Test
    public void emptyCartShowsItsWarningAndNoAdvance() {
        OrderStep1Activity cart = cart(null, 6, 8);
        tap(cart, R.id.orderStep1EmptyCartButton);
        yes();
        TestShop.waitFor(() -> screen(cart).contains("Your shopping cart is empty."));
        assertTrue(held.lines.isEmpty());
        // With no lines the advance button is not shown, and the empty view offers Back instead.
        assertFalse(screen(cart), cart.findViewById(R.id.orderStep1ButtonAdvance).isShown());
        assertTrue(TestShop.texts(cart.findViewById(R.id.emptyViewButton)).contains("Back"));
    }

    @Test
    public void insertCodeOfAnOfferAppliesIt() {
        OrderStep1Activity cart = cart(null, 6);
        // Tapping "Insert code" on the listed offer puts its code into the voucher field, so the
        // submit that follows sends WELCOME10.
        PurchaseTest.clickText(cart, "Insert code");
        tap(cart, R.id.orderStep1ButtonSubmitAddDiscount);
        TestShop.waitFor(() -> screen(cart).contains("Delete voucher"));
        assertEquals("[WELCOME10]", held.rules.toString());
        // One mug with the 10% voucher totals $10.71.
        assertTrue(screen(cart), screen(cart).contains("$10.71"));
    }

    @Test
    public void deleteVoucherRemovesIt() {
        OrderStep1Activity cart = cart("WELCOME10", 6);
        PurchaseTest.clickText(cart, "Delete voucher");
        yes();
        TestShop.waitFor(() -> !screen(cart).contains("Delete voucher"));
        assertTrue(held.rules.isEmpty());
    }

    /** The link carries the customer's id; the cart reloads when the user comes back. */
    @Test
    public void restrictionLinkOpensAndTheCartReloadsOnReturn() {
        shop.restriction = new com.google.gson.JsonObject();
        shop.restriction.addProperty("action", "url_browser");
        shop.restriction.addProperty("url", "http://127.0.0.1:18765/rules?from=cart");
        shop.restriction.addProperty("text", "Read the delivery rules");
        // With customer_centric set, the opened link gains the signed-in customer's id, here
        // &id=1.
        shop.restriction.addProperty("customer_centric", 1);
        OrderStep1Activity cart = cart(null, 6);
        PurchaseTest.clickText(cart, "Read the delivery rules");
        android.content.Intent link = org.robolectric.Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/rules?from=cart&id=1", link.getDataString());
        // The quantity is changed on the server only, so the $35.70 total can come only from the
        // reload onResume starts.
        held.lines.get(0).qty = 3;
        cart.onResume();
        TestShop.waitFor(() -> screen(cart).contains("$35.70"));
    }

    @Test
    public void unknownVoucherShowsTheStandInsError() {
        OrderStep1Activity cart = cart(null, 6);
        ((EditText) cart.findViewById(R.id.orderStep1TextBoxDiscountName)).setText("NOSUCH");
        tap(cart, R.id.orderStep1ButtonSubmitAddDiscount);
        TestShop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && PurchaseTest.dialogText().contains("This voucher does not exist."));
        assertTrue(held.rules.isEmpty());
        // The error leaves the cart as it was: the cart screen opened again shows it.
        OrderStep1Activity again = TestShop.open(OrderStep1Activity.class, new Intent(cart, OrderStep1Activity.class));
        // A freshly opened cart screen still lists the mug, showing that the server cart was not
        // changed by the failed voucher.
        assertTrue(screen(again).contains("Mug the best is yet to come"));
    }
}
