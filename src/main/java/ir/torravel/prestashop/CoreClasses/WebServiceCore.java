package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebServiceCore {

    /**
     * G.wsUrl rewritten by G.buildFlavor in the same way image URLs are: flavors 1..4 switch
     * between http/https and with/without "www.", any other flavor keeps the URL as it is.
     */
    public static String getWebServiceUrl() {
        String url = G.wsUrl;
        if (url == null || G.buildFlavor <= 0 || G.buildFlavor > 4)
            return url;
        String httpUrl = url.replace("https://", "http://").replace("://www.", "://");
        if (G.buildFlavor == 1)
            return httpUrl;
        if (G.buildFlavor == 2)
            return httpUrl.replace("http://", "https://");
        if (G.buildFlavor == 3)
            return httpUrl.replace("http://", "http://www.");
        return httpUrl.replace("http://", "https://www.");
    }

    /**
     * The POST fields of a request: the action, the app's keys and the cookie's context, then the
     * caller's data, which overrides them. Language and currency reach the server only this way.
     * Null keys and values are left out, as the request queue rejects them. The third argument
     * only tells that the reply may come zipped; it adds no field.
     */
    public static HashMap<String, String> createRequestFields(String action, HashMap<String, String> data, boolean acceptZip) {
        HashMap<String, String> fields = new HashMap<>();
        CookieCore.Cookie cookie = G.getCookie();
        put(fields, "action", action);
        put(fields, "ws_key", G.wsKey);
        put(fields, "app_id", G.appId);
        put(fields, "id_shop", String.valueOf(cookie.id_shop));
        put(fields, "id_lang", String.valueOf(cookie.id_lang));
        put(fields, "id_currency", String.valueOf(cookie.id_currency));
        put(fields, "id_cart", String.valueOf(cookie.id_cart));
        put(fields, "id_customer", String.valueOf(cookie.id_customer));
        put(fields, "id_guest", String.valueOf(cookie.id_guest));
        put(fields, "email", cookie.email);
        put(fields, "passwd", cookie.password);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet())
                put(fields, entry.getKey(), entry.getValue());
        }
        return fields;
    }

    private static void put(HashMap<String, String> fields, String key, String value) {
        if (key != null && value != null)
            fields.put(key, value);
    }

    public static class GetShopInfoResponse extends ResponseCore {
        public GetShopInfoData data;
    }

    public static class GetShopInfoData extends DataCore {
        public LocalizationCore.Localization localization;
        public ConfigurationCore.Configuration configuration;
        public ChooseLocaleCore.ChooseLocale choose_locale;
        public VersionInfo version_info;
        public Welcome welcome;
        public int force_login;
        public ArrayList<LayoutCore.Menu> menus;
        public ArrayList<LayoutCore.Layout> layouts;
        public int show_fabs;
        public ArrayList<LayoutCore.Fab> fabs;
        public BottomRibbonCore.BottomRibbonSettings ribbon;
    }

    public static class VersionInfo {
        public String change_log;
        public String primary_title;
        public String secondary_title;
        public String accept_text;
        public String accept_bg;
        public String accept_fg;
        public String reject_text;
        public String reject_bg;
        public String reject_fg;
        public String download_url;
        public int accept_extra_ines;
        public int reject_extra_ines;
        public int force;
        public int neutral_reject;
    }

    public static class Welcome {
        public String title;
        public String text;
        public String button;
    }
}
