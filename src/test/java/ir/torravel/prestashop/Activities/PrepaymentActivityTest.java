/*
 * Opens the wallet screen through its module route and checks what it shows and does. The screen
 * lists a balance and the customer's wallet activities. The tests start from the seeded balance of
 * $50.00 and two rows, a partial payment of -$15.00 at row 0 and a recharge at row 1. They check
 * that a recharge opens the top-up category, that paying a partial payment opens a cart, and that
 * cancelling one refunds it. The shop's customer record is kept, so that changes made by the app
 * can be checked on the server side as well as on screen.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import shopserver.Shop;

/** Jobs E3-E6: the wallet, its top-up, and paying or cancelling a partial payment. */
@RunWith(RobolectricTestRunner.class)
public class PrepaymentActivityTest {
    private Shop shop;
    private Shop.Customer pub;
    private PrepaymentActivity wallet;

    @Before
    public void setUp() {
        shop = TestShop.start();
        // Holds the seeded customer whose wallet is shown, so that tests can count the wallet
        // activities stored on the server.
        pub = shop.customerByIdentity("pub@example.com");
        wallet = ModuleJobs.open("module-prepayment", PrepaymentActivity.class);
    }

    private View partialRow() {
        // Row 0 is the partial payment, the only row with pay and cancel buttons.
        return ModuleJobs.row(wallet.findViewById(R.id.commonRecyclerView), 0);
    }

    private String balance() {
        return ((TextView) wallet.findViewById(R.id.prepaymentLabelBalance)).getText().toString();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void walletShowsBalanceAndActivities() {
        // The seeded balance, before any cancellation.
        assertEquals("$50.00", balance());
        String rows = TestShop.texts(wallet.findViewById(R.id.commonRecyclerView));
        assertTrue(rows, rows.contains("Partial payment") && rows.contains("-$15.00"));
        assertEquals(2, ((RecyclerView) wallet.findViewById(R.id.commonRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, partialRow().findViewById(R.id.prepaymentItemButtonPay).getVisibility());
        View recharge = ModuleJobs.row(wallet.findViewById(R.id.commonRecyclerView), 1);
        assertEquals(View.GONE, recharge.findViewById(R.id.prepaymentItemButtonPay).getVisibility());

        // A row recycled from the recharge to the partial payment shows its buttons again.
        RecyclerView.Adapter adapter = ((RecyclerView) wallet.findViewById(R.id.commonRecyclerView)).getAdapter();
        // Creates a holder of the recharge row's view type, binds the recharge to it and then
        // rebinds it to the partial payment. The bind code must set the buttons back to visible,
        // not only hide them, or a reused row would keep them hidden.
        RecyclerView.ViewHolder row = adapter.createViewHolder(wallet.findViewById(R.id.commonRecyclerView), adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.prepaymentItemButtonPay).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.prepaymentItemButtonCancel).getVisibility());
    }

    @Test
    public void rechargeOpensTheTopUpCategory() {
        wallet.findViewById(R.id.prepaymentButtonAdd).performClick();

        Intent next = org.robolectric.Shadows.shadowOf(wallet).peekNextStartedActivity();
        // The category id travels as a string extra, so it is compared as "10" and not as a
        // number.
        assertEquals("10", next.getStringExtra("id_category"));
        CategoryActivity category = TestShop.follow(wallet, CategoryActivity.class);
        TestShop.waitFor(() -> TestShop.texts(category.getWindow().getDecorView()).contains("Wallet top-up 20"));
    }

    @Test
    public void payingAPartialPaymentOpensItsCart() {
        // replyTo performs the click and answers what follows it, which lets the cart open
        // afterwards.
        ModuleJobs.replyTo(partialRow().findViewById(R.id.prepaymentItemButtonPay)::performClick);

        OrderStep1Activity cart = TestShop.follow(wallet, OrderStep1Activity.class);
        TestShop.waitFor(() -> TestShop.texts(cart.getWindow().getDecorView()).contains("Wallet top-up 20"));
        // The cart that opens is looked up in the shop by the context cart id from its response.
        Shop.Cart held = shop.carts.get(cart.cartResponse.context_id_cart);
        assertEquals(14, held.lines.get(0).id_product);
        // The cart holds product 14 at 15.0, which matches the -$15.00 partial payment.
        assertEquals(15.0, held.lines.get(0).price, 0.001);
    }

    @Test
    public void cancellingAPartialPaymentRemovesItsRowAndShowsTheNewBalance() {
        partialRow().findViewById(R.id.prepaymentItemButtonCancel).performClick();
        ModuleJobs.replyTo(ModuleJobs::confirm);

        assertEquals("The payment has been cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pub.activities.size());
        // The $15.00 partial payment is refunded: $50.00 + $15.00 = $65.00. One activity is left
        // on the server and one row on screen.
        assertEquals("$65.00", balance());
        RecyclerView list = wallet.findViewById(R.id.commonRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(TestShop.texts(ModuleJobs.row(list, 0)).contains("Wallet recharge"));
    }
}
