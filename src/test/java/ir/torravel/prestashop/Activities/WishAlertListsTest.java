/*
 * Checks the customer's wishlist and stock-alert screens, including deleting an entry from each.
 * setUp starts the server, opens the home screen and logs in, then keeps the server's own customer
 * record. Tests add entries to that record, open the screen from the home activity and delete the
 * first row through the confirm dialog. They then check that the server's list is empty.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CartActivity;
import app.ui.TestShop;
import shopserver.Shop;

/** Jobs C27 and C28: the wishlist and the stock alerts list of a customer, and their deletes. */
@RunWith(RobolectricTestRunner.class)
public class WishAlertListsTest {
    /**
     * The server-side record of the logged-in customer; tests change its lists directly and read
     * them back after deletes.
     */
    private Shop.Customer customer;
    private MainActivity main;

    @Before
    public void setUp() {
        Shop shop = TestShop.start();
        main = TestShop.launchMain();
        ProductPageTest.login(main);
        // Looked up after login, so the lists changed here belong to the same account the app is
        // logged in as.
        customer = shop.customerByIdentity("pub@example.com");
    }

    /** Deletes the first row after the yes/no question; the list empties. */
    private void deleteFirstRow(CartActivity screen) {
        // Both screens use the same list and row-delete ids, so one helper covers the wishlist and
        // the alerts.
        RecyclerView list = screen.findViewById(R.id.commonRecyclerView);
        View row = ProductPageTest.item(list, 0);
        assertTrue(TestShop.texts(row).contains("Hummingbird printed sweater"));
        row.findViewById(R.id.wishProductItemButtonDelete).performClick();
        // Nothing is deleted until the question's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete request finishes asynchronously, so the helper waits for the empty view
        // rather than asserting at once.
        TestShop.waitFor(() -> screen.findViewById(R.id.emptyViewContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wishlistRowIsDeleted() {
        customer.wish.add("2_200");
        main.requestWishProducts("Wishlist");
        TestShop.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        WishProductsActivity wishlist = TestShop.follow(main, WishProductsActivity.class);
        // A row recycled for a product with no home-sized cover drops the previous picture.
        WishProductsActivity.response.data.products.get(0).cover.clear();
        TestShop.rebindDropsTheOldImage(wishlist.findViewById(R.id.commonRecyclerView), R.id.wishProductItemImageView);
        deleteFirstRow(wishlist);
        assertTrue(customer.wish.isEmpty());
    }

    @Test
    public void emptyWishlistOnlyTellsSo() {
        // Reset so a toast left by an earlier test can't satisfy the wait.
        ShadowToast.reset();
        main.requestWishProducts("Wishlist");
        TestShop.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your wishlist is empty.", ShadowToast.getTextOfLatestToast());
        // An empty wishlist shows only the toast and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void alertRowIsDeleted() {
        // Added in the same string form the server keeps, before the request, so the alerts screen
        // has one row to delete.
        customer.alerts.add("2_202");
        main.requestAlerts("Alerts");
        TestShop.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AlertsActivity alerts = TestShop.follow(main, AlertsActivity.class);
        deleteFirstRow(alerts);
        assertTrue(customer.alerts.isEmpty());
    }
}
