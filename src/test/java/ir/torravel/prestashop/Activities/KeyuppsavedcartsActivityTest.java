/*
 * Covers the saved carts of the seed customer, reached both from the account menu and from the
 * cart screen. setUp gives that customer one saved cart, 901 "Weekly", with two of product 4.
 * Tests open the list through ModuleJobs, tap rows or row buttons, and answer each request with
 * ModuleJobs.replyTo. They then check toasts, started intents and the customer's savedCarts in the
 * Shop. A delete from the list or from the detail screen must empty both the list on screen and
 * the customer's savedCarts.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import shopserver.Shop;

/** Jobs E11-E16: saved carts, from the account menu and from the cart screen. */
@RunWith(RobolectricTestRunner.class)
public class KeyuppsavedcartsActivityTest {
    private Shop shop;
    /**
     * The seed customer, looked up by its identity; tests change its savedCarts list directly in
     * the shop.
     */
    private Shop.Customer pub;

    /** The seed customer has one saved cart, "Weekly", with two framed posters (product 4). */
    @Before
    public void setUp() {
        shop = TestShop.start();
        pub = shop.customerByIdentity("pub@example.com");
        Shop.SavedCart weekly = new Shop.SavedCart();
        weekly.id = 901;
        weekly.name = "Weekly";
        Shop.Line posters = new Shop.Line();
        posters.id_product = 4;
        posters.qty = 2;
        weekly.lines.add(posters);
        pub.savedCarts.add(weekly);
    }

    /**
     * Returns the view with the given id inside the first row of the list, which is the row of the
     * Weekly cart.
     */
    private static View button(KeyuppsavedcartsActivity list, int id) {
        return ModuleJobs.row(list.findViewById(R.id.commonRecyclerView), 0).findViewById(id);
    }

    @Test
    public void savedCartsAreListed() {
        KeyuppsavedcartsActivity list = ModuleJobs.open("module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);

        String row = TestShop.texts(ModuleJobs.row(list.findViewById(R.id.commonRecyclerView), 0));
        // The row shows the cart's name, its total for two posters, and its id 901.
        assertTrue(row, row.contains("Weekly") && row.contains("$58.00") && row.contains("901"));
    }

    @Test
    public void noSavedCartShowsTheEmptyMessageAndNoScreen() {
        // With no saved carts, tapping the option shows a toast and starts no screen.
        pub.savedCarts.clear();
        AccountOptionsActivity menu = ModuleJobs.accountMenu();
        ModuleJobs.tapOption(menu, "module-keyuppsavedcarts");

        assertEquals("You have no saved carts.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void theCartIsSavedUnderATypedName() {
        // Open cart 902 belongs to the seed customer and copies Weekly's lines, so the cart screen
        // has products to save.
        Shop.Cart open = new Shop.Cart();
        open.id = 902;
        open.id_customer = pub.id;
        open.lines.addAll(pub.savedCarts.get(0).lines);
        shop.carts.put(open.id, open);
        AccountOptionsActivity menu = ModuleJobs.accountMenu();
        menu.openCart();
        OrderStep1Activity cart = TestShop.follow(menu, OrderStep1Activity.class);
        View save = cart.findViewById(R.id.toolbarButton1);
        TestShop.waitFor(() -> save.getVisibility() == View.VISIBLE);

        // The save button asks for a name in a dialog; the new saved cart is added after Weekly,
        // at index 1.
        save.performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.getIdentityEditText)).setText("For later");
        ModuleJobs.replyTo(ModuleJobs::confirm);

        assertEquals("Your cart has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("For later", pub.savedCarts.get(1).name);
        assertEquals(4, pub.savedCarts.get(1).lines.get(0).id_product);
    }

    @Test
    public void aSavedCartShowsItsDetail() {
        KeyuppsavedcartsActivity list = ModuleJobs.open("module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);
        ModuleJobs.replyTo(ModuleJobs.row(list.findViewById(R.id.commonRecyclerView), 0)::performClick);

        KeyuppsavedcartsDetailActivity detail = TestShop.follow(list, KeyuppsavedcartsDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        TestShop.waitFor(() -> TestShop.texts(screen).contains("The adventure begins framed poster"));
        String shown = TestShop.texts(screen);
        assertTrue(shown, shown.contains("Weekly") && shown.contains("$58.00"));
    }

    @Test
    public void loadingASavedCartMakesItTheCart() {
        KeyuppsavedcartsActivity list = ModuleJobs.open("module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);
        button(list, R.id.keyuppsavedcartsItemButtonLoad).performClick();
        ModuleJobs.replyTo(ModuleJobs::confirm);

        OrderStep1Activity cart = TestShop.follow(list, OrderStep1Activity.class);
        TestShop.waitFor(() -> TestShop.texts(cart.getWindow().getDecorView()).contains("The adventure begins framed poster"));
        // The cart id that the cart screen reports is looked up in the shop, which must hold
        // Weekly's two posters.
        Shop.Cart held = shop.carts.get(OrderStep1Activity.cartResponse.context_id_cart);
        assertEquals(4, held.lines.get(0).id_product);
        assertEquals(2, held.lines.get(0).qty);
    }

    @Test
    public void deletingASavedCartRemovesItsRow() {
        KeyuppsavedcartsActivity list = ModuleJobs.open("module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);
        button(list, R.id.keyuppsavedcartsItemButtonDelete).performClick();
        ModuleJobs.replyTo(ModuleJobs::confirm);

        assertEquals("The saved cart has been deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(pub.savedCarts.isEmpty());
        // Deleting the last saved cart leaves the adapter with no rows and shows the empty view.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.commonRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyViewContainer).getVisibility());
    }

    @Test
    public void aCartDeletedOnItsDetailLeavesTheList() {
        KeyuppsavedcartsActivity list = ModuleJobs.open("module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);
        ModuleJobs.replyTo(ModuleJobs.row(list.findViewById(R.id.commonRecyclerView), 0)::performClick);
        // The start for result is read before follow, and its intent is kept. The list gets the
        // detail's result only through receiveResult, so the test hands the result back itself.
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        KeyuppsavedcartsDetailActivity detail = TestShop.follow(list, KeyuppsavedcartsDetailActivity.class);
        detail.findViewById(R.id.keyuppsavedcartsDetailButtonDelete).performClick();
        ModuleJobs.replyTo(ModuleJobs::confirm);

        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.commonRecyclerView)).getAdapter().getItemCount());
        assertTrue(pub.savedCarts.isEmpty());
    }

    @Test
    public void downloadOpensTheSavedCartInTheBrowser() {
        KeyuppsavedcartsActivity list = ModuleJobs.open("module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);
        button(list, R.id.keyuppsavedcartsItemButtonDownload).performClick();

        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Download opens a browser view on a URL ending in /savedcart/901.
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/savedcart/901"));
    }
}
