package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.G;

import java.util.HashMap;

/**
 * Translates the app's English texts with the translations of the stored localization.
 */
public class Tr {
    /**
     * Before any localization is stored, or for a text it does not hold, the key itself is shown.
     */
    public static String trans(String key) {
        HashMap<String, String> translations = G.getLocalization().translations;
        if (translations != null && translations.get(key) != null)
            return translations.get(key);
        return key;
    }
}
