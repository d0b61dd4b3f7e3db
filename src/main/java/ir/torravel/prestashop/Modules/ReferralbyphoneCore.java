/*
 * Reply shapes for the friend-invitation screen and for resending or adding one invitation. The
 * main payload carries the info and discount texts, a Sharing block and two lists of Friend rows,
 * invitations and friends, each with its own warning text. The resend payload holds an
 * id_referralbyphone with its date_display, and the add payload holds one whole Friend.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Invitations the customer sends to friends by email or mobile number, and the rewards.
 */
public class ReferralbyphoneCore {
    public static class GetReferralbyphoneResponse extends ResponseCore {
        public GetReferralbyphoneData data;
    }

    public static class GetReferralbyphoneData extends DataCore {
        public String general_info;
        public String sponsor_info;
        public int can_send_invitations;
        public String discount_acc;
        public String discount_ord;
        public String discount_f_ord;
        public String sponsored_customers;
        public String friends_orders;
        public Sharing sharing;
        public ArrayList<Friend> invitations;
        /**
         * "desc" lists the newest invitations first.
         */
        public String invitations_direction;
        public String invitation_warning;
        public String empty_message;
        public String empty_action;
        public String email_or_mobile_label;
        public ArrayList<Friend> friends;
        public String friends_warning;
    }

    /**
     * buttons is a list of strings and buttons_text a String-to-String map; the items_in_ fields
     * give one count each for mobile, phablet and tablet.
     */
    public static class Sharing {
        public String heading;
        public String text;
        public ArrayList<String> buttons;
        public HashMap<String, String> buttons_text;
        public int items_in_mobile;
        public int items_in_phablet;
        public int items_in_tablet;
    }

    /**
     * Serves both the invitations list and the friends list; each shown value comes with its own
     * label string, as identity_label does for identity and date_label does for date_display.
     */
    public static class Friend {
        public int id_referralbyphone;
        public String name;
        public String identity_label;
        public String identity;
        public String date_label;
        public String date_display;
        public int orders_count;
        public int sponsored_friend_count;
    }

    public static class ResendReferralbyphoneResponse extends ResponseCore {
        public ResendReferralbyphoneData data;
    }

    /**
     * Only the id of the resent invitation and the date_display for it.
     */
    public static class ResendReferralbyphoneData extends DataCore {
        public int id_referralbyphone;
        public String date_display;
    }

    public static class AddReferralbyphoneResponse extends ResponseCore {
        public AddReferralbyphoneData data;
    }

    public static class AddReferralbyphoneData extends DataCore {
        public Friend invitation;
    }
}
