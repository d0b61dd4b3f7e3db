/*
 * Reply shapes for the wallet: one reply with the balance, a category and the activity list, and
 * one for cancelling an activity. Both extend ResponseCore and put their fields in DataCore
 * subclasses, so each also carries errors, a message and translations.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

/**
 * The customer's wallet: its balance and its recharges and partial payments.
 */
public class PrepaymentCore {
    public static class PrepaymentResponse extends ResponseCore {
        public PrepaymentData data;
    }

    public static class PrepaymentData extends DataCore {
        public String balance;
        public String empty_message;
        public int id_category;
        public String name_category;
        public ArrayList<LastActivity> activities;
    }

    public static class LastActivity {
        /**
         * The activity's id, which the cancel reply returns in id_prepayment_last_activities.
         */
        public int id_prepayment_last_activities;
        public int id_partial;
        public int is_partial;
        public String operation;
        public String reference;
        public String date_add_display;
        public String price_display;
        public String credits_display;
        public String status;
        /**
         * The caption of the pay button.
         */
        public String pay;
    }

    public static class PrepaymentCancelResponse extends ResponseCore {
        public PrepaymentCancelData data;
    }

    /**
     * The cancel reply carries the affected activity's id together with a balance string.
     */
    public static class PrepaymentCancelData extends DataCore {
        public int id_prepayment_last_activities;
        public String balance;
    }
}
