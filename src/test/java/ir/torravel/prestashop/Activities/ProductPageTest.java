/*
 * Drives the product page in Robolectric against the in-process shop. Each test starts a fresh
 * shop and the main activity, opens a product page either from a home product card or through the
 * base activity's openProductPage, and then compares the page's text, buttons, dialogs and toasts
 * with the shop's stored products, carts and customers. The static helpers login, open, text and
 * item are shared with other tests in the package, so changing how they wait or lay out views
 * affects those tests too. Wish and stock alert state belongs to a customer, so the tests that
 * need a customer call login before opening the page.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import adapters.ProductAdapter;
import app.ui.TestShop;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * Jobs C15-C19: the product page reached from a product card, its combinations, add to cart with
 * customizations, and the wish and stock alert toggles; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
    /**
     * Set anew for every test by setUp; tests change its products before opening a page so that
     * the app reads the changed data.
     */
    private Shop shop;
    private MainActivity main;

    @Before
    public void setUp() {
        shop = TestShop.start();
        main = TestShop.launchMain();
    }

    /** Logs the seed customer in through the app's own login. */
    static void login(Activity from) {
        // The login screen is opened from the given activity, but its login method is called
        // directly with detached EditTexts rather than the screen's own fields.
        LoginActivity login = TestShop.open(LoginActivity.class, new Intent(from, LoginActivity.class));
        EditText email = new EditText(login);
        email.setText("pub@example.com");
        EditText password = new EditText(login);
        password.setText("123456789");
        login.login(email, password);
        // Login finishes asynchronously, so this waits until the global cookie carries a positive
        // customer id.
        TestShop.waitFor(() -> G.getCookie().id_customer > 0);
    }

    /**
     * Opens the page for the product id through the caller, which must be a BaseActivity or the
     * cast fails, and follows the activity it starts.
     */
    static ProductPageActivity open(Activity from, int id) {
        ((app.ui.BaseActivity) from).openProductPage(id, 0, "");
        ProductPageActivity page = TestShop.follow(from, ProductPageActivity.class);
        // A non-empty price is taken as the sign that the page has loaded its product; callers can
        // read any field once this returns.
        TestShop.waitFor(() -> text(page, R.id.productPagePrice).length() > 0);
        return page;
    }

    /**
     * Gives the joined texts under the view with this id, as TestShop.texts produces them;
     * assertions such as "In stock\n" show that each text is followed by a newline.
     */
    static String text(Activity activity, int id) {
        return TestShop.texts(activity.findViewById(id));
    }
    /**
     * Lays the list out at 1080 pixels wide and at most 1920 tall, because a RecyclerView binds no
     * rows until it is measured and laid out. A row that falls outside that height has no view
     * holder, and the call then throws a NullPointerException.
     */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Walks every line of every cart in the shop and fails if there is more than one. It returns
     * null when no cart has a line, which tests use to show that nothing was added.
     */
    private Shop.Line onlyCartLine() {
        Shop.Line found = null;
        for (Shop.Cart cart : shop.carts.values())
            for (Shop.Line line : cart.lines) {
                assertTrue("one line only", found == null);
                found = line;
            }
        return found;
    }

    @Test
    public void productCardOpensTheProductPage() {
        // The home lists fill asynchronously, so this waits for a RecyclerView backed by a
        // ProductAdapter. It then searches again to get that view, since waitFor only reports
        // whether the condition held.
        TestShop.waitFor(() -> TestShop.find(main.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ProductAdapter) != null);
        RecyclerView slider = (RecyclerView) TestShop.find(main.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ProductAdapter);
        item(slider, 0).findViewById(R.id.productItemCardView).performClick();
        ProductPageActivity page = TestShop.follow(main, ProductPageActivity.class);
        TestShop.waitFor(() -> text(page, R.id.productPagePrice).length() > 0);
        // The product is read from the intent the card started, so the checks hold whichever
        // product comes first in the slider.
        int id = page.getIntent().getIntExtra("id_product", 0);
        Shop.Product product = shop.products.get(id);
        assertTrue(text(page, R.id.productPageName).contains(product.name));
        assertFalse(text(page, R.id.productPageAvailability).isEmpty());
        assertEquals(product.tags.size(), ((RecyclerView) page.findViewById(R.id.productPageTags)).getAdapter().getItemCount());
    }

    /** The offer's countdown ticks while its label is on the screen, and only then. */
    @Test
    public void offerCountdownPausesOffTheScreen() {
        // Product 1 carries an offer, so its countdown label is visible.
        ProductPageActivity page = open(main, 1);
        TextView countdown = page.findViewById(R.id.productPageCountdown);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        ViewGroup parent = (ViewGroup) countdown.getParent();
        int at = parent.indexOfChild(countdown);
        // Detaching the label and clearing it, then idling the main looper for two seconds, shows
        // that no tick writes to it while it is off the window.
        parent.removeView(countdown);
        countdown.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", countdown.getText().toString());
        // No looper idle follows re-attaching, so the text must be written as soon as the label is
        // attached again.
        parent.addView(countdown, at);
        assertTrue(countdown.getText().length() > 0);
    }

    @Test
    public void choosingValuesShowsTheirCombination() {
        // This takes the stock of the combination at index 2 to zero before the page loads, so the
        // page sees the change.
        shop.products.get(1).combinations.get(2).quantity = 0; // L + Black
        ProductPageActivity page = open(main, 1);
        String defaultPrice = text(page, R.id.productPagePrice);
        assertEquals("In stock\n", text(page, R.id.productPageAvailability));
        LinearLayout groups = page.findViewById(R.id.productPageAttributes);
        // The second and fourth children of the attribute container are taken as the size and
        // colour lists.
        RecyclerView sizes = (RecyclerView) groups.getChildAt(1);
        RecyclerView colours = (RecyclerView) groups.getChildAt(3);

        // With size L and the colour still at its default there is no combination, and add to cart
        // is disabled.
        item(sizes, 2).performClick(); // L + White: no such combination
        assertFalse(page.findViewById(R.id.productPageAddToCart).isEnabled());
        // L with Black exists even with zero stock, so the button is enabled again while
        // availability and price switch to that combination.
        item(colours, 1).performClick(); // L + Black
        assertTrue(page.findViewById(R.id.productPageAddToCart).isEnabled());
        assertEquals("Out of stock\n", text(page, R.id.productPageAvailability));
        assertFalse(defaultPrice.equals(text(page, R.id.productPagePrice)));

        // The shop refuses an out-of-stock combination, the alert shows its message, and no cart
        // gets a line.
        page.findViewById(R.id.productPageAddToCart).performClick();
        TestShop.waitFor(() -> ProductCommentsTest.alertMessage().contains("There are not enough products in stock."));
        assertEquals(null, onlyCartLine());
    }

    @Test
    public void addToCartSendsQuantityTextAndFile() {
        // Product 10 has customization fields: the first child is a text field and the second
        // opens a file picker.
        ProductPageActivity page = open(main, 10);
        LinearLayout fields = page.findViewById(R.id.productPageCustomizations);
        ((EditText) fields.getChildAt(0)).setText("Happy birthday");
        fields.getChildAt(1).performClick();
        Uri picture = Uri.parse("content://pictures/1");
        // The picture's URI is registered with three bytes, so the page can read the file when the
        // picker result arrives.
        shadowOf(page.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // Robolectric does not deliver activity results by itself, so the picker's intent is
        // answered here with the picture URI.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        ((EditText) page.findViewById(R.id.productPageQuantity)).setText("2");

        page.findViewById(R.id.productPageAddToCart).performClick();
        // The test waits for both the shop's cart line and the cookie's product count, because
        // either one can change first.
        TestShop.waitFor(() -> onlyCartLine() != null && G.getCookie().nb_products > 0);
        Shop.Line line = onlyCartLine();
        assertEquals(10, line.id_product);
        assertEquals(2, line.qty);
        // Customization values are keyed by field id as strings: text under "1", file under "2".
        assertEquals("Happy birthday", line.texts.get("1"));
        assertTrue(line.files.containsKey("2"));
        // After a successful add, the latest dialog is the cart layer with its checkout button.
        Dialog layer = ShadowDialog.getLatestDialog();
        assertNotNull(layer.findViewById(R.id.layerCartButtonCheckout));
    }

    @Test
    public void requiredTextIsRefused() {
        // With the required text left empty, add to cart is refused and no line reaches any cart.
        ProductPageActivity page = open(main, 10);
        page.findViewById(R.id.productPageAddToCart).performClick();
        TestShop.waitFor(() -> ProductCommentsTest.alertMessage().contains("Please fill in all the required fields."));
        assertEquals(null, onlyCartLine());
    }

    @Test
    public void wishToggleFlipsAndStores() {
        login(main);
        ProductPageActivity page = open(main, 2);
        page.findViewById(R.id.productPageWish).performClick();
        TestShop.waitFor(() -> text(page, R.id.productPageWish).contains("Remove"));
        Shop.Customer customer = shop.customerByIdentity("pub@example.com");
        // The customer's wish list holds exactly one entry; it is compared through its string
        // form.
        assertEquals("[2_200]", customer.wish.toString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A second click removes the entry again, and the label switches back to Add.
        page.findViewById(R.id.productPageWish).performClick();
        TestShop.waitFor(() -> text(page, R.id.productPageWish).contains("Add"));
        assertTrue(customer.wish.isEmpty());
    }

    @Test
    public void guestAlertAsksForEmail() {
        // No one is logged in, so the alert button first asks for an email in a dialog.
        ProductPageActivity page = open(main, 5);
        page.findViewById(R.id.productPageAlert).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = (EditText) TestShop.find(ask.getWindow().getDecorView(), v -> v instanceof EditText);
        email.setText("guest@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestShop.waitFor(() -> text(page, R.id.productPageAlert).contains("Remove"));
        // The guest's alert is stored in the shop under the product and combination key, mapped to
        // the entered email.
        assertEquals("guest@example.com", shop.guestAlerts.get("5_0"));
    }

    @Test
    public void alertForAProductInStockIsRefused() {
        login(main);
        // Product 6 is in stock, so the shop refuses the alert, the label keeps its Add state and
        // the customer keeps no alerts.
        ProductPageActivity page = open(main, 6);
        page.findViewById(R.id.productPageAlert).performClick();
        TestShop.waitFor(() -> ProductCommentsTest.alertMessage().contains("This product is in stock."));
        assertFalse(text(page, R.id.productPageAlert).contains("Remove"));
        assertTrue(shop.customerByIdentity("pub@example.com").alerts.isEmpty());
    }
}
