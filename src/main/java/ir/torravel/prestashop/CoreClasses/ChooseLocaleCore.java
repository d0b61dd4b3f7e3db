/*
 * Texts of the language and currency chooser, carried in the shop-info reply's choose_locale
 * field.
 */
package ir.torravel.prestashop.CoreClasses;

public class ChooseLocaleCore {
    public static class ChooseLocale {
        public String free_text;
        public String button_text;
        public String language_text;
        public String currency_text;
    }
}
