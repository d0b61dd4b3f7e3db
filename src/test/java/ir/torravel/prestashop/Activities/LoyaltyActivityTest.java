/*
 * Tests the loyalty screen opened from the account menu. It covers the three tabs (information,
 * points and vouchers), turning points into a voucher, and the cases where conversion is hidden or
 * the screen never opens. Some tests edit the seed customer's points or history in the shop before
 * opening the screen, so the screen shows those values. The tab helper switches the pager and
 * idles the looper before reading the fragment's view, so the page at that position has been
 * processed first.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import shopserver.Shop;

/** Jobs E1 (loyalty points) and E2 (points to a voucher), from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyActivityTest {
    private Shop shop;
    private Shop.Customer pub;

    @Before
    public void setUp() {
        shop = TestShop.start();
        pub = shop.customerByIdentity("pub@example.com");
    }

    /** The texts of the tab at this position, once the pager shows it. */
    private static String tab(LoyaltyActivity loyalty, int position) {
        ((ViewPager) loyalty.findViewById(R.id.loyaltyContainer)).setCurrentItem(position);
        shadowOf(loyalty.getMainLooper()).idle();
        // Position 0 maps to the information fragment, 1 to the points fragment, and any other
        // value to the vouchers fragment; the view is read from the activity's fragment fields,
        // not from the pager.
        View page = position == 0 ? loyalty.infoFragment.getView()
                : position == 1 ? loyalty.pointsFragment.getView() : loyalty.vouchersFragment.getView();
        return TestShop.texts(page);
    }

    private static String points(LoyaltyActivity loyalty) {
        return ((TextView) loyalty.findViewById(R.id.loyaltyInformationLabelTotalPoints)).getText().toString();
    }

    @Test
    public void loyaltyShowsPointsOrdersAndVouchers() {
        LoyaltyActivity loyalty = ModuleJobs.open("module-loyalty", LoyaltyActivity.class);

        String tabs = TestShop.texts(loyalty.findViewById(R.id.loyaltyTabs));
        assertTrue(tabs, tabs.contains("Information") && tabs.contains("Points") && tabs.contains("Vouchers"));
        assertTrue(tab(loyalty, 0).contains("Minimum points to convert: 5"));
        // The seed customer starts with 12 points, above the minimum of 5, so conversion is
        // allowed.
        assertEquals("12", points(loyalty));
        String points = tab(loyalty, 1);
        assertTrue(points, points.contains("XKBKNABJK"));
        assertTrue(tab(loyalty, 2).contains("No vouchers yet."));
    }

    @Test
    public void pointsTurnIntoAVoucherOnEveryTab() {
        LoyaltyActivity loyalty = ModuleJobs.open("module-loyalty", LoyaltyActivity.class);
        assertTrue(tab(loyalty, 2).contains("No vouchers yet."));
        // Returns to the information tab, where the convert button is, before tapping it.
        tab(loyalty, 0);

        loyalty.findViewById(R.id.loyaltyInformationButtonTransformation).performClick();
        // The tap asks for confirmation; replyTo answers with the positive button and waits until
        // the request's wait dialog closes.
        ModuleJobs.replyTo(ModuleJobs::confirm);

        // After conversion the shop holds 0 points and one voucher. Every tab must then show it:
        // the voucher code listed, the points rows marked as converted, a total of 0 and the
        // button gone.
        assertEquals(0, pub.points);
        String code = pub.vouchers.get(0).get("code").getAsString();
        String vouchers = tab(loyalty, 2);
        assertTrue(vouchers, vouchers.contains(code) && !vouchers.contains("No vouchers yet."));
        assertTrue(tab(loyalty, 1).contains("Already converted"));
        tab(loyalty, 0);
        assertEquals("0", points(loyalty));
        assertEquals(View.GONE, loyalty.findViewById(R.id.loyaltyInformationButtonTransformation).getVisibility());
    }

    @Test
    public void pointsBelowTheMinimumCannotBeTurned() {
        // 3 is below the minimum of 5, so the button stays hidden and no voucher is created.
        pub.points = 3;
        LoyaltyActivity loyalty = ModuleJobs.open("module-loyalty", LoyaltyActivity.class);

        tab(loyalty, 0);
        assertEquals("3", points(loyalty));
        assertEquals(View.GONE, loyalty.findViewById(R.id.loyaltyInformationButtonTransformation).getVisibility());
        assertTrue(pub.vouchers.isEmpty());
    }

    @Test
    public void noPointsYetShowsTheEmptyMessageAndNoScreen() {
        // With an empty loyalty history, tapping the menu option shows a toast and starts no
        // screen.
        pub.loyalty.clear();
        AccountOptionsActivity menu = ModuleJobs.accountMenu();
        ModuleJobs.tapOption(menu, "module-loyalty");

        assertEquals("No reward points yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }
}
