/*
 * Runs a whole free purchase through the app's screens at a fixed phone-sized configuration, with
 * a fresh shop and an empty global cookie before each test. The static helpers find list rows by
 * text, follow started activities, answer dialogs, log in and seed carts. Their helper next waits
 * for an activity start before following it, so each step runs only after the previous screen has
 * reacted. The one test goes from the home list through the cart, a voucher, login, addresses,
 * carrier, summary and payment to the order history, then compares the stored order with the
 * detail screen.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.TestShop;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * A whole purchase as a user makes it: products added from the home page's product list, the
 * cart with a voucher, login when checkout asks for it, addresses, carrier, summary, payment, and
 * the new order in the history with its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PurchaseTest {
    private Shop shop;

    @Before
    public void setUp() {
        shop = TestShop.start();
        // G keeps the cookie in static state, which outlives a test in the same JVM, so it is
        // reset here so that no customer or cart carries over.
        G.setCookie(new CookieCore.Cookie());
    }

    /** The launcher's way to the home page, as a guest. */
    static MainActivity home() {
        MainActivity main = TestShop.launchMain();
        // The home page counts as loaded once the "New products" heading is shown.
        TestShop.waitFor(() -> TestShop.texts(main.getWindow().getDecorView()).contains("New products"));
        return main;
    }

    /** Clicks the view with the id inside the list row that shows the text, scrolling the lists to it. */
    static void clickInRow(Activity activity, String text, int id) {
        View root = activity.getWindow().getDecorView();
        for (int round = 0; round < 2; round++) {
            layout(root);
            for (RecyclerView list : lists(root, new java.util.ArrayList<>())) {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    layout(root);
                    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                    if (row != null && TestShop.texts(row.itemView).contains(text)) {
                        row.itemView.findViewById(id).performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void layout(View root) {
        TestShop.waitFor(() -> true);
        // Unlike ProductPageTest.item, the height is exact, so the whole screen gets a full 1080
        // by 1920 layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first in child order, so lists come out in screen-tree order and nested lists are
     * included after their parent.
     */
    static List<RecyclerView> lists(View view, List<RecyclerView> out) {
        if (view instanceof RecyclerView)
            out.add((RecyclerView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Waits for the activity to start the next screen, then opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // peekNextStartedActivity leaves the start in the queue, so follow can still take it
        // afterwards.
        TestShop.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestShop.follow(from, type);
    }

    static String screen(Activity a) {
        return TestShop.texts(a.getWindow().getDecorView());
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Logs in on the login screen the app opened for a result, and hands the result back. */
    static void login(Activity host, int requestCode) {
        // The login screen started by the host is used to sign in, and then a RESULT_OK with an
        // empty intent is delivered back to the host as that screen's result.
        logIn(next(host, LoginActivity.class));
        shadowOf(host).receiveResult(new Intent(host, LoginActivity.class), Activity.RESULT_OK, new Intent());
    }

    /** The home page of the seed customer, signed in on the login screen. */
    static MainActivity signedIn() {
        MainActivity main = home();
        logIn(TestShop.open(LoginActivity.class, new Intent(main, LoginActivity.class)));
        return main;
    }

    private static void logIn(LoginActivity login) {
        // The login screen is measured and laid out before TestShop.logIn works on it.
        layout(login.getWindow().getDecorView());
        TestShop.logIn(login);
    }

    /** Gives the seed customer an open cart in the stand-in with one of each product. */
    static Shop.Cart fill(Shop shop, String voucher, int... products) {
        // The cart always gets id 900 and customer 1, and put replaces any cart already stored
        // under that id. A product listed twice gets two separate lines of quantity 1, and a null
        // voucher adds no rule.
        Shop.Cart cart = new Shop.Cart();
        cart.id = 900;
        cart.id_customer = 1;
        for (int id : products) {
            Shop.Line line = new Shop.Line();
            line.id_product = id;
            line.qty = 1;
            cart.lines.add(line);
        }
        if (voucher != null)
            cart.rules.add(voucher);
        shop.carts.put(cart.id, cart);
        return cart;
    }

    static String dialogText() {
        // String.valueOf turns a missing message into the text "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void freePurchaseFromListToOrderDetail() {
        MainActivity main = home();
        // The row's button adds the product from the list, and the cart layer dialog that follows
        // offers checkout.
        clickInRow(main, "Mug the best is yet to come", R.id.productItemButton);
        TestShop.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.layerCartButtonCheckout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layerCartButtonCheckout).performClick();
        OrderStep1Activity cart = next(main, OrderStep1Activity.class);
        assertTrue(screen(cart), screen(cart).contains("Mug the best is yet to come"));

        ((EditText) cart.findViewById(R.id.orderStep1TextBoxDiscountName)).setText(" gift100 ");
        cart.findViewById(R.id.orderStep1ButtonSubmitAddDiscount).performClick();
        TestShop.waitFor(() -> screen(cart).contains("Gift card 100"));
        assertTrue(screen(cart), screen(cart).contains("$0.00"));

        // Advancing as a guest makes the cart ask for login, and login then hands the result back
        // to the cart.
        cart.findViewById(R.id.orderStep1ButtonAdvance).performClick();
        login(cart, 1);
        OrderStep3Activity addresses = next(cart, OrderStep3Activity.class);
        assertTrue(screen(addresses), screen(addresses).contains("16 Main street"));
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();

        OrderStep4Activity shipping = next(addresses, OrderStep4Activity.class);
        // A carrier and its option must be chosen and the terms box ticked before the step lets
        // the order go on.
        clickText(shipping, "Standard post");
        clickText(shipping, "Office hours");
        ((android.widget.CheckBox) shipping.findViewById(R.id.orderStep4CheckBoxCgv)).setChecked(true);
        shipping.findViewById(R.id.orderStep4ButtonAdvance).performClick();

        OrderStep45Activity summary = next(shipping, OrderStep45Activity.class);
        assertTrue(screen(summary), screen(summary).contains("Standard post"));
        summary.findViewById(R.id.orderStep45ButtonAdvance).performClick();

        OrderStep5Activity payment = next(summary, OrderStep5Activity.class);
        // The free payment returns to the home page with a confirmation toast, and that home page
        // then opens the order history.
        clickText(payment, "Free order");
        MainActivity after = next(payment, MainActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Your order has been placed."));

        OrderHistoryActivity history = next(after, OrderHistoryActivity.class);
        // The new order is the customer's first one; its module and zero total confirm it went
        // through the free payment.
        Shop.Order order = shop.ordersOf(shop.customerByIdentity("pub@example.com")).get(0);
        assertEquals("free", order.module);
        assertEquals(0, order.total, 0.001);
        // The history is laid out before its text is read, so that the order rows are bound.
        layout(history.getWindow().getDecorView());
        assertTrue(screen(history), screen(history).contains(order.reference));
        clickInRow(history, order.reference, R.id.orderItemButtonDetails);
        OrderDetailActivity detail = next(history, OrderDetailActivity.class);
        assertTrue(screen(detail), screen(detail).contains("Mug the best is yet to come"));
        assertTrue(screen(detail), screen(detail).contains(order.reference));
        // The detail shows the carrier's delay together with the chosen option.
        assertTrue(screen(detail), screen(detail).contains("Within 5 days Office hours"));
    }

    /** Clicks the clickable view around the first text that equals the given one. */
    static void clickText(Activity a, String text) {
        // Climbs from the matching text view through its parents until one is clickable, so labels
        // inside clickable rows or buttons still work.
        View v = TestShop.findText(a.getWindow().getDecorView(), text);
        assertNotNull(text + " not on screen:\n" + screen(a), v);
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
    }
}
