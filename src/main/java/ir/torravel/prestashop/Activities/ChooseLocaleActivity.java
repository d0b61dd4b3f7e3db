/*
 * Lets the user pick a language and a currency from the lists in G.getLocalization() and stores
 * the choice in the shared cookie. setupViews reads the static chooseLocale field, so it must be
 * set before launch; an empty text keeps the layout default or hides the free-text label. Each
 * spinner is filled in list order, so applyLocale turns the selected position back into a list
 * index. It then writes the cookie, updates notification topics, sets localeChanged and restarts
 * the application. A null list hides its spinner and leaves the matching cookie field unchanged.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ChooseLocaleCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LocalizationCore;
import ir.torravel.prestashop.CoreClasses.NotificationTopicCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;

public class ChooseLocaleActivity extends BaseActivity {

    private Spinner languageSpinner;
    private Spinner currencySpinner;
    /**
     * Supplies the optional free, button, language and currency texts. setupViews reads it without
     * a null check, so it must be set before the activity starts.
     */
    public static ChooseLocaleCore.ChooseLocale chooseLocale;
    /**
     * Set to true just before the application restart in applyLocale.
     */
    public static Boolean localeChanged = false;

    /**
     * Copies the spinner selections into the cookie; a selection outside its list leaves that
     * field as it was.
     */
    private void applyLocale() {
        CookieCore.Cookie cookie = G.getCookie();

        //Publish the new language to cookie
        ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        if (languages != null) {
            // The bound check also covers Spinner.INVALID_POSITION (-1), returned when nothing is
            // selected, so the cookie then keeps its language.
            int languageIndex = languageSpinner.getSelectedItemPosition();
            if (languageIndex >= 0 && languageIndex < languages.size()) {
                LocalizationCore.Language language = G.getLocalization().languages.get(languageIndex);
                cookie.id_lang = language.id_lang;
                cookie.lang_iso_code = language.iso_code;
            }
        }

        //Publish the new currency to cookie
        ArrayList<LocalizationCore.Currency> currencies = G.getLocalization().currencies;
        if (currencies != null) {
            int currencyIndex = currencySpinner.getSelectedItemPosition();
            if (currencyIndex >= 0 && currencyIndex < currencies.size()) {
                LocalizationCore.Currency currency = currencies.get(currencyIndex);
                cookie.id_currency = currency.id_currency;
            }
        }

        //Write cookie
        cookie.write();

        NotificationTopicCore.setLanguageTopics();
        localeChanged = true;
        ToolsCore.restartApplication();
    }

    // Setup views
    private void setupViews() {
        View container = findViewById(R.id.chooseLocaleContainer);
        HomeLayoutBuilder.setFullscreenUi(container);
        TextView lblFreeText = findViewById(R.id.chooseLocaleLabelFreeText);
        if (ToolsCore.isNullOrEmpty(chooseLocale.free_text)) {
            lblFreeText.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextWithDefaultColor(lblFreeText, chooseLocale.free_text);
        }

        TextView lblLanguage = findViewById(R.id.chooseLocaleLabelLanguage);
        TextView lblCurrency = findViewById(R.id.chooseLocaleLabelCurrency);
        languageSpinner = findViewById(R.id.chooseLocaleSpinnerLanguage);
        currencySpinner = findViewById(R.id.chooseLocaleSpinnerCurrency);
        ViewGroup languageContainer = findViewById(R.id.chooseLocaleSpinnerLanguageContainer);
        ViewGroup currencyContainer = findViewById(R.id.chooseLocaleSpinnerCurrencyContainer);

        Button confirmButton = findViewById(R.id.chooseLocaleConfirmButton);
        HomeLayoutBuilder.styleDefaultButton(confirmButton, true);
        confirmButton.setOnClickListener((v) -> onConfirmClicked(v));
        if (!ToolsCore.isNullOrEmpty(chooseLocale.button_text))
            confirmButton.setText(chooseLocale.button_text);


        ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        if (languages == null) {
            lblLanguage.setVisibility(View.GONE);
            languageContainer.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.applyDefaultTextColor(lblLanguage);
            if (!ToolsCore.isNullOrEmpty(chooseLocale.language_text))
                lblLanguage.setText(chooseLocale.language_text);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            // Names are added in list order, so a spinner position equals the index applyLocale
            // uses.
            for (int i = 0; i < G.getLocalization().languages.size(); i++) {
                adapter.add(G.getLocalization().languages.get(i).name);
            }
            languageSpinner.setAdapter(adapter);
        }

        if (G.getLocalization().currencies == null) {
            lblCurrency.setVisibility(View.GONE);
            currencyContainer.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.applyDefaultTextColor(lblCurrency);
            if (!ToolsCore.isNullOrEmpty(chooseLocale.currency_text))
                lblCurrency.setText(chooseLocale.currency_text);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            for (int i = 0; i < G.getLocalization().currencies.size(); i++) {
                adapter.add(G.getLocalization().currencies.get(i).name);
            }
            currencySpinner.setAdapter(adapter);
        }

    }

    private void onConfirmClicked(View v) {
        applyLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here is ignored so the view setup still runs. The feature request must come
        // before the content view.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_choose_locale);
        setupViews();
    }
}
