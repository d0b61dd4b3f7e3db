/*
 * Walks the checkout against the local shop server: cart, addresses (OrderStep3Activity), shipping
 * (OrderStep4Activity), summary (OrderStep45Activity) and payment (OrderStep5Activity). The
 * helpers build on each other. addresses() signs in, fills the server cart and presses the cart's
 * advance. shipping() advances past addresses. payment() picks "Standard post", accepts the terms
 * and passes the summary. Each step is reached with PurchaseTest.next. Tests check both the screen
 * text and server objects: held, the addresses, the orders. Some tests set server flags such as
 * skipShippingStep or skipSummaryStep to steer which step follows. setUp gives every test a fresh
 * global cookie.
 */
package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.PurchaseTest.clickText;
import static ir.torravel.prestashop.Activities.PurchaseTest.next;
import static ir.torravel.prestashop.Activities.PurchaseTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/** Jobs D8-D16: from the cart's advance through addresses, shipping and summary to payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CheckoutTest {
    private Shop shop;
    /**
     * The server cart filled by addresses(); tests assert on the carrier, message, gift and
     * location it receives, and change its product to make it virtual.
     */
    private Shop.Cart held;

    @Before
    public void setUp() {
        shop = TestShop.start();
        // Clears the cart id and product count that earlier tests left in the cookie.
        G.setCookie(new CookieCore.Cookie());
    }

    /** Signed in with the products in the cart, the cart's advance pressed: the addresses step. */
    private OrderStep3Activity addresses(int... products) {
        MainActivity main = PurchaseTest.signedIn();
        held = PurchaseTest.fill(shop, null, products);
        main.openCart();
        OrderStep1Activity cart = next(main, OrderStep1Activity.class);
        // The advance is pressed only after the cart has shown its total, i.e. after the server's
        // reply has been bound.
        TestShop.waitFor(() -> screen(cart).contains("Total"));
        cart.findViewById(R.id.orderStep1ButtonAdvance).performClick();
        return next(cart, OrderStep3Activity.class);
    }

    private OrderStep4Activity shipping(int... products) {
        OrderStep3Activity step3 = addresses(products);
        // Advancing with the preselected Home address on an ordinary cart leads to the carrier
        // step.
        step3.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        return next(step3, OrderStep4Activity.class);
    }

    /** Through shipping with the standard carrier and the summary: the payment step. */
    private OrderStep5Activity payment(int... products) {
        OrderStep4Activity step4 = shipping(products);
        clickText(step4, "Standard post");
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxCgv)).setChecked(true);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        OrderStep45Activity step45 = next(step4, OrderStep45Activity.class);
        step45.findViewById(R.id.orderStep45ButtonAdvance).performClick();
        return next(step45, OrderStep5Activity.class);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the comparisons fail with
        // a message instead of a null pointer.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advanceShowsTheCustomersAddresses() {
        OrderStep3Activity step3 = addresses(6);
        // The customer's only address, Home, is preselected for delivery.
        assertEquals("Home", ((Spinner) step3.findViewById(R.id.orderStep3SpinnerAddressDelivery)).getSelectedItem());
        assertTrue(screen(step3), screen(step3).contains("16 Main street"));
        // The advance set the cart's delivery address to Home's id, 51.
        assertEquals(51, held.id_address_delivery);
    }

    @Test
    public void addedOrEditedAddressComesBackIntoTheChoice() {
        OrderStep3Activity step3 = addresses(6);
        step3.findViewById(R.id.orderStep3ButtonAddNewAddress).performClick();
        AddressEditActivity add = next(step3, AddressEditActivity.class);
        ((EditText) add.findViewById(R.id.addressTextBoxAddress1)).setText("5 Fifth avenue");
        ((EditText) add.findViewById(R.id.addressTextBoxPostCode)).setText("10001");
        ((EditText) add.findViewById(R.id.addressTextBoxCity)).setText("New York");
        ((EditText) add.findViewById(R.id.addressTextBoxAlias)).setText("Cottage");
        add.findViewById(R.id.addressEditButtonAdvance).performClick();
        TestShop.waitFor(add::isFinishing);
        // Delivers the form's result to step 3 as if the form had returned; this is what makes the
        // spinner pick up the new address.
        shadowOf(step3).receiveResult(new Intent(step3, AddressEditActivity.class), Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        assertEquals("Cottage", ((Spinner) step3.findViewById(R.id.orderStep3SpinnerAddressDelivery)).getSelectedItem());
        // Customer 1 now has two addresses, Home and the new Cottage.
        assertEquals(2, shop.addressesOf(shop.customers.get(1)).size());

        ((Spinner) step3.findViewById(R.id.orderStep3SpinnerAddressDelivery)).setSelection(0);
        step3.findViewById(R.id.orderStep3ButtonAddressDeliveryEdit).performClick();
        AddressEditActivity edit = next(step3, AddressEditActivity.class);
        ((EditText) edit.findViewById(R.id.addressTextBoxAlias)).setText("Office");
        edit.findViewById(R.id.addressEditButtonAdvance).performClick();
        TestShop.waitFor(edit::isFinishing);
        shadowOf(step3).receiveResult(new Intent(step3, AddressEditActivity.class), Activity.RESULT_OK,
                shadowOf(edit).getResultIntent());
        assertEquals("Office", ((Spinner) step3.findViewById(R.id.orderStep3SpinnerAddressDelivery)).getSelectedItem());
        assertEquals("Office", shop.addresses.get(51).alias);
    }

    /**
     * set_addresses routes by flag: a carrier step for goods (flag 0), payment for a virtual cart
     * (flag 2), the summary when the shop has no shipping step (flag 1).
     */
    @Test
    public void submittedAddressesLeadToShippingOrForVirtualGoodsToPayment() {
        OrderStep3Activity step3 = addresses(6);
        ((EditText) step3.findViewById(R.id.orderStep3TextBoxMessage)).setText("Ring twice");
        step3.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep4Activity step4 = next(step3, OrderStep4Activity.class);
        assertTrue(screen(step4), screen(step4).contains("Express courier"));
        // The message typed on the addresses step is stored on the server cart.
        assertEquals("Ring twice", held.message);

        // The server treats product 13 as virtual, so the same advance now skips shipping and
        // leads to payment.
        held.lines.get(0).id_product = 13;
        step3.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep5Activity step5 = next(step3, OrderStep5Activity.class);
        assertTrue(screen(step5), screen(step5).contains("Cash on delivery"));

        held.lines.get(0).id_product = 6;
        // With the shipping step turned off, the advance leads to the summary. The cart still ends
        // with carrier key 1, although no carrier was picked on screen.
        shop.skipShippingStep = true;
        step3.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep45Activity step45 = next(step3, OrderStep45Activity.class);
        assertTrue(screen(step45), screen(step45).contains("Mug the best is yet to come"));
        assertEquals("1", held.carrierKey);
    }

    /** get_cart_summary routes by flag too: without a summary step, shipping leads to payment (flag 2). */
    @Test
    public void shippingWithoutASummaryStepLeadsToPayment() {
        // Without a summary step, the carrier step's advance goes straight to payment.
        shop.skipSummaryStep = true;
        OrderStep4Activity step4 = shipping(6);
        clickText(step4, "Standard post");
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxCgv)).setChecked(true);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        OrderStep5Activity step5 = next(step4, OrderStep5Activity.class);
        assertTrue(screen(step5), screen(step5).contains("Bank card"));
        assertEquals("1", held.carrierKey);
    }

    /** The shipping step restored without the addresses answer it shows, as after a restart, closes. */
    @Test
    public void shippingStepWithoutItsAddressesCloses() {
        MainActivity main = TestShop.launchMain();
        TestShop.waitFor(() -> TestShop.texts(main.findViewById(R.id.content_main_container)).contains("New products"));
        // Nulling the static reply mimics a restored process. The activity, opened without it,
        // finishes at once instead of showing empty carriers.
        OrderStep4Activity.addressResponse = null;
        OrderStep4Activity step4 = TestShop.open(OrderStep4Activity.class, new Intent(main, OrderStep4Activity.class));
        assertTrue(step4.isFinishing());
    }

    /** Also the rules: terms must be accepted when shown, a required delivery time must be chosen. */
    @Test
    public void carrierTimeGiftRecyclingAndTermsGoToTheSummary() {
        OrderStep4Activity step4 = shipping(6);
        clickText(step4, "Express courier");
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxGift)).setChecked(true);
        ((EditText) step4.findViewById(R.id.orderStep4TextBoxGiftMessage)).setText("Happy birthday");
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxRecyclable)).setChecked(true);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        // The terms are checked before the delivery time. This advance fails on the terms, and the
        // next one fails on the missing time.
        assertEquals("You must agree to the terms of service before continuing.", toast());
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxCgv)).setChecked(true);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        assertEquals("Please choose a delivery time.", toast());
        // The 14:00 - 18:00 slot reaches the cart as "pm".
        clickText(step4, "14:00 - 18:00");
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();

        OrderStep45Activity step45 = next(step4, OrderStep45Activity.class);
        assertEquals("2", held.carrierKey);
        assertEquals("pm", held.deliveryTime);
        assertEquals("Happy birthday", held.giftMessage);
        // The product is 1, showing that both the gift and the recycling checkbox reached the cart
        // as 1.
        assertEquals(1, held.gift * held.recyclable);
        // Express courier with its delivery time and gift brings the summary's total to $26.40.
        assertTrue(screen(step45), screen(step45).contains("Express courier") && screen(step45).contains("$26.40"));
    }

    /** Also the rule: a carrier's error blocks the advance until the picked place clears it. */
    @Test
    public void pickedPlaceClearsTheCarriersError() {
        Shop.Address home = shop.addresses.get(51);
        // Moving Home to country 3 makes the bike carrier report an error until a place is picked.
        home.id_country = 3;
        OrderStep4Activity step4 = shipping(6);
        clickText(step4, "Bike delivery");
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxCgv)).setChecked(true);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        assertEquals("Please pick your location on the map.", toast());
        // The blocked advance starts no activity.
        assertNull(shadowOf(step4).peekNextStartedActivity());

        clickText(step4, "Pick your location");
        // The map picker is started for a result with request code 1.
        assertEquals(1, shadowOf(step4).peekNextStartedActivityForResult().requestCode);
        shadowOf(step4).receiveResult(shadowOf(step4).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("lat", 35.7).putExtra("lng", 51.4));
        // The stand-in keeps the place before its reply is shown, so the wait ends with the reply.
        TestShop.waitFor(() -> held.location != null && !ShadowDialog.getLatestDialog().isShowing()
                && screen(step4).contains("$4.00"));
        // The picked place is stored as "lat,lng", here 35.7,51.4.
        assertEquals("35.7,51.4", held.location);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        next(step4, OrderStep45Activity.class);
        // With the error cleared, the advance now goes through and the cart holds carrier key 3.
        assertEquals("3", held.carrierKey);
    }

    @Test
    public void summaryShowsTheOrderAndOffersThePayments() {
        OrderStep4Activity step4 = shipping(6);
        clickText(step4, "Standard post");
        ((CheckBox) step4.findViewById(R.id.orderStep4CheckBoxCgv)).setChecked(true);
        step4.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        OrderStep45Activity step45 = next(step4, OrderStep45Activity.class);
        String text = screen(step45);
        assertTrue(text, text.contains("16 Main street") && text.contains("Mug the best is yet to come"));
        // The summary shows the Standard post carrier and the cart's total of $16.90; the payment
        // screen repeats the same total.
        assertTrue(text, text.contains("Standard post") && text.contains("$16.90"));
        step45.findViewById(R.id.orderStep45ButtonAdvance).performClick();
        OrderStep5Activity step5 = next(step45, OrderStep5Activity.class);
        assertTrue(screen(step5), screen(step5).contains("Bank card") && screen(step5).contains("$16.90"));
    }

    @Test
    public void cashOnDeliveryPlacesTheOrder() {
        OrderStep5Activity step5 = payment(6);
        clickText(step5, "Cash on delivery");
        PurchaseTest.yes();
        MainActivity main = next(step5, MainActivity.class);
        // The toast only begins with this text, so the check uses startsWith.
        assertTrue(toast(), toast().startsWith("Your order has been placed."));
        // The server holds just this one order, so the first value is the order just placed.
        Shop.Order order = shop.orders.values().iterator().next();
        assertEquals("cashondelivery", order.module);
        assertEquals(held.id, order.id_cart);
        // The main screen goes on to the order history by itself.
        next(main, OrderHistoryActivity.class);
    }

    /** The bank card opens its page in the app; the page's return link ends in the order history. */
    @Test
    public void externalPaymentReturnsThroughTheWebView() {
        OrderStep5Activity step5 = payment(6);
        clickText(step5, "Bank card");
        WebViewActivity web = next(step5, WebViewActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").endsWith("/pay/card"));
        android.webkit.WebView view = web.findViewById(R.id.webView);
        // The page's return link is an intent: URI whose action is the app id and whose success
        // extra is true. The web view's client intercepts it instead of loading it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "intent:#Intent;action=" + G.appId + ";S.success=true;end");
        MainActivity main = next(web, MainActivity.class);
        assertEquals("yes", main.getIntent().getStringExtra("gotoOrderHistory"));
        // After a successful payment the cookie's product count is back to 0.
        assertEquals(0, G.getCookie().nb_products);
    }

    @Test
    public void browserReturnThroughTheLauncherOpensTheOrderHistory() {
        PurchaseTest.signedIn();
        // This intent stands for the browser's return to the app; the launcher reads its success
        // extra and opens the main screen with gotoOrderHistory set.
        Intent back = new Intent("com.jamedad.launchfrombrowser").putExtra("success", true);
        LauncherActivity launcher = TestShop.open(LauncherActivity.class, back);
        MainActivity main = next(launcher, MainActivity.class);
        assertEquals("yes", main.getIntent().getStringExtra("gotoOrderHistory"));
    }

    /** An order placed for the cart elsewhere (the bank's page) is found when the payment screen resumes. */
    @Test
    public void paidCartIsDetectedOnResume() {
        OrderStep5Activity step5 = payment(6);
        Shop.Order paid = new Shop.Order();
        paid.id = 950;
        paid.id_customer = 1;
        paid.id_cart = held.id;
        // A customer-1 order for the held cart, already accepted, stands for a payment completed
        // on the bank's page.
        paid.state = "payment_accepted";
        shop.orders.put(paid.id, paid);
        // On resume the payment screen checks for an order on its cart, finds this one, and moves
        // on to the main screen.
        step5.onResume();
        next(step5, MainActivity.class);
    }
}
