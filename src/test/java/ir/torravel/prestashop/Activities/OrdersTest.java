/*
 * Drives the account screens against an in-process test shop, from the account menu through the
 * order history and an order's detail to the voucher list. Each test seeds the shop with the same
 * order, or with none, and then walks the screens in order. Every step hands its activity to
 * `next`, which checks that the expected screen was started and returns it, so `detail()` depends
 * on `history()`, which depends on `account()`. Assertions read what is on screen and also inspect
 * the shop's own orders, carts and messages, which the app's requests changed.
 */
package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.PurchaseTest.clickInRow;
import static ir.torravel.prestashop.Activities.PurchaseTest.next;
import static ir.torravel.prestashop.Activities.PurchaseTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/** Jobs D18-D24: the order history, an order's detail and its actions, my vouchers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OrdersTest {
    private Shop shop;

    @Before
    public void setUp() {
        // Starts the test shop and keeps it, so that tests can seed orders directly and read back
        // the carts and messages the app creates.
        shop = TestShop.start();
        // Replaces the app-wide cookie in G with a new one, so that no cart id or preference from
        // an earlier test is carried into this one.
        G.setCookie(new CookieCore.Cookie());
    }

    /** An earlier order of the seed customer: two mugs by the standard post. */
    private Shop.Order order(String state) {
        // One line of two at 11.9 gives products of 23.8, and shipping of 5 brings the total to
        // 28.8, which the screens show as "$28.80". The order is stored under id 960, so a second
        // call replaces the first order instead of adding another.
        Shop.Order o = new Shop.Order();
        o.id = 960;
        o.reference = "KQWERTYUI";
        o.id_customer = 1;
        o.state = state;
        o.module = "bankcard";
        o.payment = "Bank card";
        o.carrier = "Standard post";
        Shop.Line line = new Shop.Line();
        line.id_product = 6;
        line.qty = 2;
        line.price = 11.9;
        o.lines.add(line);
        o.products = 23.8;
        o.shipping = 5;
        o.total = 28.8;
        o.id_address_delivery = 51;
        o.id_address_invoice = 51;
        shop.orders.put(o.id, o);
        return o;
    }

    private AccountOptionsActivity account() {
        // Starts from a main screen with the customer already signed in, since the account options
        // need a logged-in customer.
        MainActivity main = PurchaseTest.signedIn();
        main.openAccount();
        return next(main, AccountOptionsActivity.class);
    }

    private OrderHistoryActivity history() {
        AccountOptionsActivity account = account();
        clickInRow(account, "Order history", R.id.accountOptionItemContainer);
        return next(account, OrderHistoryActivity.class);
    }

    private OrderDetailActivity detail() {
        OrderHistoryActivity history = history();
        // Needs an order with reference KQWERTYUI seeded before the call, or there is no row to
        // click.
        clickInRow(history, "KQWERTYUI", R.id.orderItemButtonDetails);
        return next(history, OrderDetailActivity.class);
    }

    /** Also the rule: without orders the stand-in's message shows and no list opens. */
    @Test
    public void orderHistoryListsTheOrdersOrSaysThereAreNone() {
        AccountOptionsActivity account = account();
        clickInRow(account, "Order history", R.id.accountOptionItemContainer);
        // The first tap comes before any order exists, so only the toast appears.
        TestShop.waitFor(() -> "You have not placed any orders.".equals(ShadowToast.getTextOfLatestToast()));
        // peek leaves the started-activity queue untouched, so this only checks that nothing was
        // started.
        assertNull(shadowOf(account).peekNextStartedActivity());

        // The order is added after the account screen is already open, which shows that the
        // history is fetched again on each tap.
        order("processing");
        clickInRow(account, "Order history", R.id.accountOptionItemContainer);
        OrderHistoryActivity history = next(account, OrderHistoryActivity.class);
        // Lays out the decor view so that the list rows exist before their text is read.
        PurchaseTest.layout(history.getWindow().getDecorView());
        String text = screen(history);
        assertTrue(text, text.contains("KQWERTYUI") && text.contains("$28.80") && text.contains("Processing in progress"));
    }

    @Test
    public void orderDetailShowsTheOrder() {
        order("processing");
        String text = screen(detail());
        assertTrue(text, text.contains("KQWERTYUI") && text.contains("Mug the best is yet to come"));
        assertTrue(text, text.contains("16 Main street") && text.contains("Standard post") && text.contains("$28.80"));
    }

    /**
     * D23: a shipped order's invoice, follow-up and e-book download open in the browser; its
     * tracking number is copied, or its tracking link opened.
     */
    @Test
    public void invoiceFollowupTrackingAndDownloads() {
        // A shipped order with a tracking number has all the actions this test needs: invoice,
        // follow-up, tracking and downloads.
        Shop.Order order = order("shipped");
        order.tracking = "TRK42";
        // Product 13 is an extra line, so the detail shows a download button that carries that
        // product's id in its link.
        Shop.Line ebook = new Shop.Line();
        ebook.id_product = 13;
        ebook.qty = 1;
        ebook.price = 9.0;
        order.lines.add(ebook);
        OrderDetailActivity detail = detail();
        // Base address of the test shop server; every link below must be built on it.
        String base = "http://127.0.0.1:18765/";
        assertEquals(base + "invoice/KQWERTYUI", link(detail, detail.findViewById(R.id.orderDetailButtonInvoice)));
        assertEquals(base + "order-follow/KQWERTYUI", link(detail, detail.findViewById(R.id.orderDetailButtonFollowup)));
        assertEquals(base + "download/KQWERTYUI/13", link(detail, TestShop.find(detail.getWindow().getDecorView(),
                v -> v.getId() == R.id.orderDetailProductButtonDownload)));

        android.view.View number = detail.findViewById(R.id.orderDetailCarrierLabelTrackingNumber);
        number.performClick();
        // Item 0 of the tracking dialog copies the number to the clipboard.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("TRK42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        number.performClick();
        // Item 2 of the same dialog opens the tracking link built from the tracking number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(base + "track/TRK42", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** The address the view opens in the browser when tapped. */
    private static String link(OrderDetailActivity detail, android.view.View view) {
        view.performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees only the
        // intent from its own click.
        android.content.Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    @Test
    public void reorderFillsANewCart() {
        order("processing");
        OrderHistoryActivity history = history();
        clickInRow(history, "KQWERTYUI", R.id.orderItemButtonReorder);
        OrderStep1Activity cart = next(history, OrderStep1Activity.class);
        assertTrue(screen(cart), screen(cart).contains("Mug the best is yet to come"));
        // The reorder makes a new cart and stores its id in the cookie, so the cart is looked up
        // by that id.
        Shop.Cart made = shop.carts.get(G.getCookie().id_cart);
        // The quantity of 2 is copied from the original order line.
        assertEquals(2, made.lines.get(0).qty);
    }

    @Test
    public void unpaidOrderIsPaidFromItsDetail() {
        // An order awaiting payment lists its payment options in place of the invoice.
        order("awaiting_payment");
        OrderDetailActivity detail = detail();
        android.view.ViewGroup payments = detail.findViewById(R.id.orderDetailPaymentsContainer);
        assertTrue(TestShop.texts(payments).contains("Bank card"));
        payments.getChildAt(0).performClick();
        // The invoice button stays hidden while the order is unpaid.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.orderDetailButtonInvoice).getVisibility());
        WebViewActivity page = next(detail, WebViewActivity.class);
        // Tapping the first payment option opens a web page at the pay path for the order's
        // reference.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/pay/KQWERTYUI"));
    }

    @Test
    public void messageIsAddedToTheOrder() {
        Shop.Order order = order("processing");
        OrderDetailActivity detail = detail();
        ((EditText) detail.findViewById(R.id.orderDetailMessageFormTextBoxMessage)).setText("Please wrap it");
        detail.findViewById(R.id.orderDetailMessageFormButtonSend).performClick();
        TestShop.waitFor(() -> "Message successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestShop.texts(detail.findViewById(R.id.orderDetailMessagesContainer)).contains("Please wrap it"));
        // Field 2 of the first stored message holds its text, which proves the message reached the
        // shop and not just the screen.
        assertEquals("Please wrap it", order.messages.get(0)[2]);
    }

    @Test
    public void myVoucherIsUsedInTheCart() {
        // Gives the customer a cart holding product 6, because the voucher applies to that cart.
        Shop.Cart cart = PurchaseTest.fill(shop, null, 6);
        AccountOptionsActivity account = account();
        clickInRow(account, "My vouchers", R.id.accountOptionItemContainer);
        DiscountsActivity vouchers = next(account, DiscountsActivity.class);
        clickInRow(vouchers, "WELCOME10", R.id.discountItemButtonUse);
        OrderStep1Activity step1 = next(vouchers, OrderStep1Activity.class);
        // Using the voucher adds its code to the cart's rules, and step 1 then shows the discount.
        assertEquals("[WELCOME10]", cart.rules.toString());
        assertTrue(screen(step1), screen(step1).contains("10% off"));
    }
}
