package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalizationCore {

    /**
     * A non-static inner class: G creates the empty default through a LocalizationCore.
     */
    public class Localization {
        public int is_rtl;
        public ArrayList<Language> languages;
        public ArrayList<Currency> currencies;
        /**
         * The ten digit glyphs of the shop's language, 0 to 9.
         */
        public ArrayList<String> digits;
        public HashMap<String, String> translations;
    }

    public static class Language {
        public int id_lang;
        public String iso_code;
        public String name;
    }

    public static class Currency {
        public int id_currency;
        public String name;
    }
}
