/*
 * Checks the referral module screen, opened through ModuleJobs for the seed customer, and reads
 * that customer's invitations back from the shop after each action. The tab helper selects a pager
 * page, idles the main looper so its fragment is shown, and returns that fragment's view. The
 * invite helper fills the form opened from the Invitations tab and sends it through
 * ModuleJobs.replyTo. The tests cover the three tabs, a new invitation listed first, a refused
 * identity, a resend that changes the shown date, and copying and SMS sharing of the referral
 * text.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.TestShop;
import shopserver.Shop;

/** Jobs E7-E10: the referral screen, inviting a friend, resending and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ReferralbyphoneActivityTest {
    /**
     * The shop's record of the seed customer; tests assert on its invitations list, which starts
     * with one entry.
     */
    private Shop.Customer pub;
    private ReferralbyphoneActivity referral;

    @Before
    public void setUp() {
        pub = TestShop.start().customerByIdentity("pub@example.com");
        referral = ModuleJobs.open("module-referralbyphone", ReferralbyphoneActivity.class);
    }

    /** The view of the tab at this position, once the pager shows it. */
    private View tab(int position) {
        ((ViewPager) referral.findViewById(R.id.referralbyphoneContainer)).setCurrentItem(position);
        // Idling lets the pager attach the selected fragment, so getView returns its view.
        shadowOf(referral.getMainLooper()).idle();
        // Any position other than 0 or 1 gives the friends fragment.
        return position == 0 ? referral.informationFragment.getView()
                : position == 1 ? referral.invitationsFragment.getView() : referral.friendsFragment.getView();
    }

    private View invitation(int position) {
        return ModuleJobs.row(tab(1).findViewById(R.id.commonRecyclerView), position);
    }

    /** Fills the invitation form opened from the Invitations tab and sends it. */
    private AddInvitationActivity invite(String first, String last, String identity) {
        tab(1).findViewById(R.id.invitationsButtonAdd).performClick();
        AddInvitationActivity form = TestShop.follow(referral, AddInvitationActivity.class);
        ((EditText) form.findViewById(R.id.addInvitationTextBoxFirstName)).setText(first);
        ((EditText) form.findViewById(R.id.addInvitationTextBoxLastName)).setText(last);
        ((EditText) form.findViewById(R.id.addInvitationTextBoxIdentity)).setText(identity);
        ModuleJobs.replyTo(form.findViewById(R.id.addInvitationButtonAdvance)::performClick);
        return form;
    }

    @Test
    public void referralShowsInformationInvitationsAndFriends() {
        String tabs = TestShop.texts(referral.findViewById(R.id.referralbyphoneTabs));
        assertTrue(tabs, tabs.contains("Information") && tabs.contains("Invitations") && tabs.contains("Friends"));
        String info = TestShop.texts(tab(0));
        assertTrue(info, info.contains("Your sponsor code: 09120000001") && info.contains("Invite your friends"));
        String invitations = TestShop.texts(invitation(0));
        assertTrue(invitations, invitations.contains("Jane Roe") && invitations.contains("jane@example.com"));
        assertTrue(TestShop.texts(tab(2)).contains("None of your friends has registered yet."));
    }

    @Test
    public void anInvitedFriendComesFirstInTheList() {
        AddInvitationActivity form = invite("Sam", "Poe", "sam@example.com");

        // A valid invitation closes the form with RESULT_OK.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass the form's result back by itself, so the referral screen
        // receives it here.
        Intent sent = shadowOf(referral).getNextStartedActivityForResult().intent;
        shadowOf(referral).receiveResult(sent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("Your invitation has been sent.", ShadowToast.getTextOfLatestToast());
        // The screen shows the new invitation first, yet the customer's list stores it at index 1
        // after the seeded one.
        assertTrue(TestShop.texts(invitation(0)).contains("Sam Poe"));
        assertTrue(TestShop.texts(invitation(1)).contains("Jane Roe"));
        assertEquals("sam@example.com", pub.invitations.get(1).get("identity").getAsString());
    }

    @Test
    public void anIdentityTheFormChecksIsRefusedAndNothingIsSent() {
        AddInvitationActivity form = invite("Sam", "Poe", "not an address");

        // The form stays open, an alert gives the reason, and the customer still has only the
        // seeded invitation.
        assertFalse(form.isFinishing());
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("Please enter a valid e-mail address or mobile number."));
        assertEquals(1, pub.invitations.size());
    }

    @Test
    public void resendingAnInvitationUpdatesItsDate() {
        ModuleJobs.replyTo(invitation(0).findViewById(R.id.pendingFriendButtonResend)::performClick);

        assertEquals("Your invitation has been sent.", ShadowToast.getTextOfLatestToast());
        String date = pub.invitations.get(0).get("date_display").getAsString();
        // The stored date now differs from the seeded value, and the first row shows the new date.
        assertNotEquals("2024-01-12 08:00", date);
        RecyclerView list = tab(1).findViewById(R.id.commonRecyclerView);
        assertTrue(TestShop.texts(ModuleJobs.row(list, 0)).contains(date));
    }

    @Test
    public void theReferralTextIsCopiedAndSentBySms() {
        View info = tab(0);
        // Copy puts the referral text on the clipboard and confirms with a toast.
        TestShop.findText(info, "Copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Join me at this shop!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());

        TestShop.findText(info, "SMS").performClick();
        Intent sms = shadowOf(referral).getNextStartedActivity();
        // SMS starts an intent on the bare sms: URI, with the text in its sms_body extra.
        assertEquals("sms:", sms.getDataString());
        assertEquals("Join me at this shop!", sms.getStringExtra("sms_body"));

        // A device with no SMS app, such as a tablet, says so.
        shadowOf(referral.getApplication()).checkActivities(true);
        TestShop.findText(info, "SMS").performClick();
        assertEquals("No SMS app has been installed!", ShadowToast.getTextOfLatestToast());
    }
}
