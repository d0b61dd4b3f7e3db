/*
 * Maps an account action string to the matching request or open call on a BaseActivity, and
 * declares the AccountOption record and the AccountActions strings. The case labels in gotoOption
 * are exactly the AccountActions constants, so adding an action needs both a new constant and a
 * new case. Every case forwards title except two: the notification topics case calls
 * NotificationTopicCore instead of the activity, and the logout case calls confirmLogout with no
 * argument.
 */
package ir.torravel.prestashop.CoreClasses;

import app.ui.BaseActivity;

public class AccountOptionCore {
    /**
     * Runs the account action named by action on the activity and passes title through unchanged.
     * action must not be null, because a switch on a null String throws NullPointerException. An
     * action that matches no case does nothing.
     */
    public static void gotoOption(BaseActivity activity, String action, String title) {
        switch (action) {
            case AccountActions.WISHLIST:
                activity.requestWishProducts(title);
                break;
            case AccountActions.ALERTS:
                activity.requestAlerts(title);
                break;
            case AccountActions.ORDER_HISTORY:
                activity.requestCustomerOrders(title);
                break;
            case AccountActions.IPRESTAPAYMENT_ORDERS:
                activity.requestIprestapaymentOrders(title);
                break;
            case AccountActions.NOTIFICATION_TOPICS:
                // Topic selection does not use the title.
                NotificationTopicCore.askUserTopics(activity, false);
                break;
            case AccountActions.LOGOUT:
                activity.confirmLogout();
                break;
            case AccountActions.MODULE_KEYUPPSAVEDCARTS:
                activity.requestKeyuppsavedcarts(title);
                break;
            case AccountActions.MODULE_LOYALTY:
                activity.requestLoyalty(title);
                break;
            case AccountActions.MODULE_KFASUPPORT:
                activity.requestKfasupportThreads(title);
                break;
            case AccountActions.PASSWORD:
                activity.openPassword(title);
                break;
            case AccountActions.ADDRESSES:
                activity.requestCustomerAddresses(title);
                break;
            case AccountActions.IDENTITY:
                activity.openIdentity(title);
                break;
            case AccountActions.MODULE_PREPAYMENT:
                activity.requestPrepayment(title);
                break;
            case AccountActions.DISCOUNT:
                activity.requestCustomerCartRules(title);
                break;
            case AccountActions.MODULE_REFERRALBYPHONE:
                activity.requestReferralbyphone(title);
                break;
        }
    }

    /**
     * Holds one account option as public fields: title and action strings, an icon string and two
     * ImageCore.Image values. Configuration keeps lists of these in account_options and
     * user_shortcuts.
     */
    public static class AccountOption {

        public String title;
        public String action;
        public ImageCore.Image image;
        public String icon;
        public ImageCore.Image breadcrumb_image;
    }

    /**
     * Action strings matched by exact, case-sensitive String equality in gotoOption, so a value
     * that differs only in case or spacing matches nothing and does nothing.
     */
    public static class AccountActions {
        public static final String WISHLIST = "wishlist";
        public static final String IDENTITY = "identity";
        public static final String LOGOUT = "logout";
        public static final String DISCOUNT = "discount";
        public static final String ADDRESSES = "addresses";
        public static final String PASSWORD = "password";
        public static final String ALERTS = "alerts";
        public static final String ORDER_HISTORY = "order-history";
        public static final String IPRESTAPAYMENT_ORDERS = "iprestapayment-orders";
        public static final String MODULE_KEYUPPSAVEDCARTS = "module-keyuppsavedcarts";
        public static final String MODULE_LOYALTY = "module-loyalty";
        public static final String MODULE_REFERRALBYPHONE = "module-referralbyphone";
        public static final String MODULE_KFASUPPORT = "module-kfasupport";
        public static final String MODULE_PREPAYMENT = "module-prepayment";
        /**
         * Unlike the hyphenated values above, this one uses an underscore, so an incoming action
         * must also use an underscore to reach the topics case.
         */
        public static final String NOTIFICATION_TOPICS = "notification_topics";
    }
}
