package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The common part of every reply's data: its own error state, a message and the texts the
 * screen of this reply needs in the shop's language.
 */
public class DataCore {
    public boolean hasError;
    public ArrayList<String> errors;
    public String message;
    public HashMap<String, String> translations;

    /**
     * The reply's own text for key wins; without it the stored localization is asked.
     */
    public String translate(String key) {
        if (translations != null && translations.get(key) != null)
            return translations.get(key);
        return Tr.trans(key);
    }
}
