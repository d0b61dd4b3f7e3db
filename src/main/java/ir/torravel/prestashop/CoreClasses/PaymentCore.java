/*
 * Reply listing payment methods. Its data adds page texts, the payment_type switch and one Payment
 * per method. Each Payment carries its label, image, target URL, module, description and button
 * caption. free and is_internal arrive as integers.
 */
package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;

public class PaymentCore {
    public static class GetPaymentMethodsResponse extends ResponseCore {
        public GetPaymentMethodsData data;
    }

    public static class GetPaymentMethodsData extends DataCore {
        public String title_5;
        public String payment_top;
        public String static_top_5;
        public String static_bottom_5;
        /**
         * 1 opens the payment in the app's web view.
         */
        public int payment_type;
        public ArrayList<Payment> payments;
    }

    public static class Payment {
        public String text;
        public String img;
        public String url;
        public int free;
        public int is_internal;
        public String module;
        public String description;
        public String button;
    }
}
