package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

/**
 * Products the customer asked to be told about when they are back in stock.
 */
public class ProductAlert {
    public static class GetAlertsResponse extends ResponseCore {
        public GetAlertsData data;
    }

    public static class GetAlertsData extends DataCore {
        public ArrayList<ProductCore.CartProduct> products;
        public String empty_message;
    }

    public static class SwitchAlertResponse extends ResponseCore {
        public DataCore data;
    }
}
