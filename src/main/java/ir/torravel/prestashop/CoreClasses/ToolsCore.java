/*
 * Static helpers shared by the shop app's screens, all reading global state through G (cookie,
 * configuration, localization, context). The currency and language pickers write the choice into
 * the cookie and then restart the app through the splash screen, so the new setting takes effect
 * app-wide. Dialogs and toasts are built on AlertDialog and Toast and restyled with the app font
 * after they exist. Unit and color conversions memoize results in static caches that live for the
 * whole process and are never cleared. JSON goes through Gson, and decode failures are reported
 * both to the shop server and to Crashlytics before null is returned.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jamedad.R;

import ir.torravel.prestashop.Activities.BestSalesProductsActivity;
import ir.torravel.prestashop.Activities.CategoriesActivity;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.ManufacturerActivity;
import ir.torravel.prestashop.Activities.NewProductsActivity;
import ir.torravel.prestashop.Activities.ProductsByTagActivity;
import ir.torravel.prestashop.Activities.SpecialProductsActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.TabbedCategoriesActivity;
import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.G;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.ui.DeepLinkIntentHelper;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

import enums.ScreenSize;

public class ToolsCore {

    /**
     * Maps a dp value to its pixel size; filled lazily by dpToPx, so the display density is read
     * once per distinct input.
     */
    private final static SparseIntArray cachedDPs = new SparseIntArray();
    /**
     * Maps a pixel value to its dp size; filled lazily by pxToDp.
     */
    private final static SparseIntArray cachedPXs = new SparseIntArray();
    /**
     * Maps a color string exactly as given to its parsed ARGB int. Strings that fail to parse are
     * stored as 0, so they are not parsed again.
     */
    private final static HashMap<String, Integer> cachedColors = new HashMap<>();

    /**
     * Registers this device with the shop server using the current shop and guest ids, the
     * Firebase token and the hardware maker and model. The "os" field is always sent as the
     * constant "0". The request is fire-and-forget, with no activity passed.
     */
    public static void addDevice() {
        String token = G.getFirebaseId();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id_shop", String.valueOf(G.getCookie().id_shop));
        parameters.put("id_guest", String.valueOf(G.getCookie().id_guest));
        parameters.put("token", token);
        parameters.put("os", "0");
        parameters.put("manufacturer", Build.MANUFACTURER);
        parameters.put("model", Build.MODEL);

        WebServiceClient.requestSilently(null, "add_device", parameters);
    }

    /**
     * Strips HTML tags from the label, then appends the configured suffix and the value. For
     * example, label "<b>Color</b>", suffix ": " and value "Red" give "Color: Red".
     */
    public static String buildCustomizationFieldLabel(String label, String value) {
        return stripTags(label)
                + G.getConfiguration().customization_field_name_suffix
                + value;
    }

    /**
     * Shows a single-choice list of the shop's currencies, with the cookie's current currency
     * preselected. If the list is null, nothing is shown.
     */
    public static void changeCurrency(final Activity activity) {
        final ArrayList<LocalizationCore.Currency> currencies = G.getLocalization().currencies;
        if (currencies == null)
            return;

        final CookieCore.Cookie cookie = G.getCookie();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.select_dialog_single_choice);
        // Stays -1 when the cookie's currency is not in the list, which leaves the dialog with no
        // preselected row.
        int checkedItem = -1;
        for (int index = 0; index < currencies.size(); index++) {
            LocalizationCore.Currency currency = currencies.get(index);
            arrayAdapter.add(currency.name);
            if (currency.id_currency == cookie.id_currency)
                checkedItem = index;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(arrayAdapter, checkedItem, (dialog, which) -> {
            dialog.dismiss();
            LocalizationCore.Currency currency = currencies.get(which);
            // Picking the already active currency only closes the dialog. A different one is
            // persisted before the restart, so the restarted app reads the new value.
            if (!(cookie.id_currency == currency.id_currency)) {
                cookie.id_currency = currency.id_currency;
                cookie.write();
                ToolsCore.restartApplication();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCustomTitle(createAlertDialogTitle(dialog.getContext(), Tr.trans("Choose a currency")));
        HomeLayoutBuilder.showDialog(dialog, false);
    }

    /**
     * Same flow as changeCurrency, but for languages. It also stores the language ISO code and
     * updates the notification topics before restarting.
     */
    public static void changeLanguage(final Activity activity) {
        final ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        if (languages == null)
            return;

        final CookieCore.Cookie cookie = G.getCookie();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.select_dialog_single_choice);
        int checkedItem = -1;
        for (int index = 0; index < languages.size(); index++) {
            LocalizationCore.Language language = languages.get(index);
            arrayAdapter.add(language.name);
            if (language.id_lang == cookie.id_lang)
                checkedItem = index;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(arrayAdapter, checkedItem, (dialog, which) -> {
            dialog.dismiss();
            LocalizationCore.Language language = languages.get(which);
            if (!(cookie.id_lang == language.id_lang)) {
                cookie.id_lang = language.id_lang;
                cookie.lang_iso_code = language.iso_code;
                cookie.write();

                // Runs after cookie.write() and before the restart, so the topic update happens
                // while this process is still alive.
                NotificationTopicCore.setLanguageTopics();

                ToolsCore.restartApplication();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCustomTitle(createAlertDialogTitle(dialog.getContext(), Tr.trans("Choose a language")));
        HomeLayoutBuilder.showDialog(dialog, false);
    }

    /**
     * Copies plain text to the clipboard. The "Copied!" toast appears only when the clipboard
     * service is available.
     */
    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            ToolsCore.displayInfo(Tr.trans("Copied!"));
        }
    }

    /**
     * Builds the custom title for the picker dialogs: app font, 14sp, the configured default text
     * color, and 8dp padding on every side.
     */
    private static TextView createAlertDialogTitle(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(HomeLayoutBuilder.getIranSansFont(context));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(fromHtml(G.getConfiguration().colors.default_text_fg));
        titleView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        titleView.setLayoutParams(layoutParams);

        return titleView;
    }

    /**
     * Maps the configuration's screen size bucket to the app's enum. NORMAL becomes Phablet, LARGE
     * and XLARGE become Tablet, and SMALL or undefined fall through to Mobile.
     */
    public static ScreenSize detectScreenSize(Activity activity) {
        int screenLayout = activity.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return ScreenSize.Phablet;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ScreenSize.Tablet;
            default:
                return ScreenSize.Mobile;
        }
    }

    /**
     * Replaces each digit with the string the localization provides at that digit's index. For
     * example, '7' appends digits.get(7). The digits list is expected to hold an entry for each of
     * 0 to 9; other characters are copied unchanged.
     */
    public static String displayDigits(String text) {
        ArrayList<String> digits = G.getLocalization().digits;
        StringBuilder result = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); ++index) {
            char ch = text.charAt(index);
            if (Character.isDigit(ch)) {
                result.append(digits.get(Character.getNumericValue(ch)));
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    public static void displayErrors(Activity activity, ArrayList<String> errors) {
        displayErrorsAndDoSomething(activity, errors, null, null);
    }

    public static void displayErrors(Activity activity, ArrayList<String> errors, DialogInterface.OnClickListener onClickListener) {
        displayErrorsAndDoSomething(activity, errors, onClickListener, null);
    }

    /**
     * Null or empty errors show nothing, and neither listener is ever called. One error is shown
     * under a singular heading. Several are numbered, for example "\r\n1- first\r\n2- second".
     */
    public static void displayErrorsAndDoSomething(Activity activity, ArrayList<String> errors, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
        if (errors != null && errors.size() != 0) {
            StringBuilder message = new StringBuilder();
            if (errors.size() == 1) {
                message.append(Tr.trans("Following error occurred:"));
                message.append("\r\n");
                message.append(errors.get(0));
            } else {
                message.append(Tr.trans("Following errors occurred:"));
                for (int index = 0; index < errors.size(); index++)
                    message.append(String.format(Locale.getDefault(), "\r\n%d- %s", (index + 1), errors.get(index)));
            }
            ToolsCore.showDialogOk(activity, message.toString(), onClickListener, onDismissListener);
        }
    }

    /**
     * Shows a long toast in the app font.
     */
    public static void displayInfo(String message) {
        displayToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Toast.getView() can return null, in which case the toast is shown with the system styling.
     * Otherwise the first child of its layout is taken as the message text and restyled.
     */
    private static void displayToast(String message, int duration) {
        Toast toast = Toast.makeText(G.getContext(), message, duration);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        if (toastLayout != null) {
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            if (toastTV != null) {
                toastTV.setTypeface(HomeLayoutBuilder.getIranSansFont(G.getContext()));
                toastTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }
        toast.show();
    }

    /**
     * Behaves exactly like displayInfo: a long toast with the same styling.
     */
    public static void displayWarning(String message) {
        displayToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Converts dp to px using the system density and truncates toward zero. At density 1.5, 5dp
     * gives 7.5, stored as 7. Later calls with the same dp return the cached value.
     */
    public static int dpToPx(int dps) {
        if (cachedDPs.indexOfKey(dps) < 0)
            cachedDPs.put(dps, (int) (dps * Resources.getSystem().getDisplayMetrics().density));
        return cachedDPs.get(dps);
    }

    /**
     * Returns an ARGB int with the given alpha applied to an HTML color. Null or blank input gives
     * 0, which is fully transparent.
     */
    public static Integer fromAHtml(String htmlColor, byte alpha) {
        if (isNullOrWhiteSpace(htmlColor))
            return 0;
        // A #RGB or #RRGGBB value gets the alpha byte written in front as two hex digits. For
        // example, alpha 0x80 and "#112233" give "#80112233". Any other form, such as a value that
        // already has alpha, is passed on unchanged.
        // A #RGB value is widened to #RRGGBB first, since the parser takes no five-digit form.
        if (htmlColor.matches("^#[0-9a-fA-F]{3}$"))
            htmlColor = htmlColor.replaceAll("([0-9a-fA-F])", "$1$1");
        if (htmlColor.matches("^#([0-9a-fA-F]{3}){1,2}$"))
            htmlColor = "#" + byteToHex(alpha) + htmlColor.substring(1);
        // The alpha-prefixed string becomes the cache key in fromHtml, so each alpha and color
        // pair is cached on its own.
        return fromHtml(htmlColor);
    }

    /**
     * Null returns 0 and is not cached. Blank strings and anything Color.parseColor rejects are
     * cached as 0, so an invalid color silently renders transparent.
     */
    public static Integer fromHtml(String htmlColor) {
        if (htmlColor == null)
            return 0;
        if (!cachedColors.containsKey(htmlColor))
            try {
                if (isNullOrWhiteSpace(htmlColor))
                    cachedColors.put(htmlColor, 0);
                else
                    cachedColors.put(htmlColor, Color.parseColor(htmlColor));
            } catch (Exception e) {
                cachedColors.put(htmlColor, 0);
            }
        return cachedColors.get(htmlColor);
    }

    /**
     * Parses a date-only or date-time string in server format using the default locale. dateTime
     * must not be null. The all-zero forms and unparsable text both give null.
     */
    public static Date fromPhpDate(String dateTime) {
        if (dateTime.equals("0000-00-00") || dateTime.equals("0000-00-00 00:00:00"))
            return null;

        try {
            String pattern = "yyyy-MM-dd";
            // A space in the value means a time part is present, so the time pattern is appended.
            if (dateTime.indexOf(' ') > -1)
                pattern += " HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            return sdf.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Resolves the theme's preferred list item height and converts it to pixels with the window's
     * display metrics.
     */
    public static int getListItemHeight(Activity activity) {
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            int attribute = android.R.attr.listPreferredItemHeight;
            theme.resolveAttribute(attribute, typedValue, true);
            TypedValue.coerceToString(typedValue.type, typedValue.data);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return (int) typedValue.getDimension(metrics);
        } catch (Exception e) {
            // Any failure is reported to Crashlytics, and the method then falls back to 50dp.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return ToolsCore.dpToPx(50);
    }

    /**
     * Returns the default display size in pixels, width first: {width, height}.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        return new int[]{width, height};
    }

    /**
     * Maps the spinner's selected position to a value through the array. Positions with no entry,
     * including -1 when nothing is selected, give 0.
     */
    public static int getValueFromComboBox(Spinner spinner, SparseIntArray array) {
        return array.get(spinner.getSelectedItemPosition(), 0);
    }

    /**
     * Returns an empty string if the package manager does not know this package.
     */
    public static String getVersionName() {
        Context context = G.getContext();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void gotoBestSellerProducts(Activity activity) {
        Intent intent = new Intent(activity, BestSalesProductsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * categories_type 1 or 2 opens the tabbed category screen; any other value opens the plain
     * list. Caller flags are added first, and FLAG_ACTIVITY_NEW_TASK is always added after them.
     */
    public static void gotoCategories(Activity activity, ArrayList<Integer> flagList) {
        Intent intent;
        if (G.getConfiguration().categories_type == 1 || G.getConfiguration().categories_type == 2) {
            intent = new Intent(activity, TabbedCategoriesActivity.class);
        } else {
            intent = new Intent(activity, CategoriesActivity.class);
        }
        if (flagList != null)
            for (int index = 0; index < flagList.size(); index++)
                intent.addFlags(flagList.get(index));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The category id is passed as a string extra, so the receiving screen must read it with
     * getStringExtra.
     */
    public static void gotoCategoryPage(Activity activity, int id_category, String title) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", title);
        activity.startActivity(intent);
    }

    /**
     * As with categories, the manufacturer id is passed as a string extra, together with the name
     * and image.
     */
    public static void gotoManufacturerPage(Activity activity, int id_manufacturer, String manufacturer_name, String manufacturer_image) {
        Intent intent = new Intent(activity, ManufacturerActivity.class);
        intent.putExtra("id_manufacturer", String.valueOf(id_manufacturer));
        intent.putExtra("name", manufacturer_name);
        intent.putExtra("image", manufacturer_image);
        activity.startActivity(intent);
    }

    public static void gotoNewProducts(Activity activity) {
        Intent intent = new Intent(activity, NewProductsActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoSpecialProducts(Activity activity) {
        Intent intent = new Intent(activity, SpecialProductsActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoTagPage(Activity activity, String tag) {
        Intent intent = new Intent(activity, ProductsByTagActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * Accepts only '#' followed by exactly six hex digits. "#abc" and "#80112233" both return
     * false.
     */
    public static boolean isHtmlColor(String text) {
        return text.matches("#[a-fA-F0-9]{6}");
    }

    public static boolean isNullOrEmpty(String text) {
        return (text == null || text.length() == 0);
    }

    public static boolean isNullOrWhiteSpace(String text) {
        return (text == null || isWhitespace(text));
    }

    /**
     * An empty string has no non-whitespace character and so returns true. This makes
     * isNullOrWhiteSpace("") true as well.
     */
    private static boolean isWhitespace(String str) {
        int sz = str.length();
        if (sz > 0) {
            for (int i = 0; i < sz; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each line, including the first, is preceded by "\r\n", so ["a","b"] gives "\r\na\r\nb". An
     * empty list gives "".
     */
    public static String joinLines(ArrayList<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append("\r\n");
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Decodes into a plain class. Any exception from Gson is reported through logJsonDecodeError,
     * and the method returns null.
     */
    @SuppressWarnings("Unchecked")
    public static <T> T jsonDecode(String jsonString, Class<T> token) {
        T result;
        try {
            result = new Gson().fromJson(jsonString, token);
        } catch (Exception e) {
            logJsonDecodeError(token.toString(), jsonString, e);
            result = null;
        }
        return result;
    }

    /**
     * This overload takes a reflected Type, which allows generic targets such as lists. Error
     * handling is the same as for the Class overload.
     */
    @SuppressWarnings("Unchecked")
    public static <T> T jsonDecode(String jsonString, Type token) {
        T result;
        try {
            result = new Gson().fromJson(jsonString, token);
        } catch (Exception e) {
            logJsonDecodeError(token.toString(), jsonString, e);
            result = null;
        }
        return result;
    }

    public static String jsonEncode(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, dropping screens above it. The helper
     * writes the category target into the intent before it is started.
     */
    public static void launchCategoryPage(Activity activity, int id_category) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new DeepLinkIntentHelper(intent).gotoCategory(id_category);
        activity.startActivity(intent);
    }

    /**
     * Same pattern as launchCategoryPage, but the intent targets a manufacturer.
     */
    public static void launchManufacturerPage(Activity activity, int id_manufacturer) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new DeepLinkIntentHelper(intent).gotoManufacturer(id_manufacturer);
        activity.startActivity(intent);
    }

    /**
     * Same pattern again, carrying the product id, its category and its name.
     */
    public static void launchProductPage(Activity activity, int id_product, int id_category, String product_name) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new DeepLinkIntentHelper(intent).gotoProduct(id_product, id_category, product_name);
        activity.startActivity(intent);
    }

    /**
     * Sends the failing class, the exception message, the Firebase token and the raw JSON to the
     * server every time. A null JSON is sent as the text "json: null".
     */
    private static void logJsonDecodeError(String className, String json, Exception exception) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("class", className);
        parameters.put("message", exception.getMessage());
        String token = G.getFirebaseId();
        parameters.put("token", token);
        parameters.put("json", (json == null) ? "json: null" : json);
        WebServiceClient.requestSilently(null, "log_json_decode_error", parameters);

        // In debug mode the server report is the only record. Otherwise a Crashlytics exception is
        // also recorded, with the message and the JSON.
        if (G.debugMode)
            return;
        String message = "a-21-03-23\r\n" +
                exception.getMessage() + "\r\n" +
                ((json == null) ? "json: null" : json);
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. If
     * no app can handle it, the user sees the generic failure toast.
     */
    public static void makePhoneCall(Activity activity, String phoneNumber) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
        } catch (Exception e) {
            ToolsCore.operationFailed();
        }
    }

    /**
     * 0 is treated as unset and becomes 14. Other sizes are clamped to the range 8 to 25, so 5
     * becomes 8 and 30 becomes 25.
     */
    public static float normalizeFontSize(float sp) {
        if (sp == 0)
            return 14;
        if (sp < 8)
            return 8;
        if (sp > 25)
            return 25;
        return sp;
    }

    /**
     * Opens this app's page in the store app, limited to that store's package. If that fails, for
     * example because the store is not installed, the web page is opened in the external browser.
     */
    public static void openCafebazaarReview(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + activity.getPackageName()));
            intent.setPackage("com.farsitel.bazaar");// Package name of cafe bazaar inside virtual or real device
            activity.startActivity(intent);
        } catch (Exception e) {
            ToolsCore.openLink(activity, "https://cafebazaar.ir/app/" + activity.getPackageName(), 0, null);
        }
    }

    /**
     * Mode 1 opens the URL in the in-app web view; every other mode uses the external browser.
     */
    public static void openLink(Activity activity, String url, int openMode, String title) {
        if (openMode == 1)
            openLinkInApplication(activity, url, title);
        else
            openLinkInBrowser(activity, url);
    }

    /**
     * The customer id is joined with '&', so the URL is expected to already have a query part.
     */
    public static void openLink(Activity activity, String url, int openMode, String title, boolean appendUserId) {
        if (appendUserId)
            url += "&id=" + G.getCookie().id_customer;
        ToolsCore.openLink(activity, url, openMode, title);
    }

    private static void openLinkInApplication(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * If no app handles the URL, or parsing or starting fails, the exception message is shown as a
     * short toast.
     */
    private static void openLinkInBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            displayToast(e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public static void operationFailed() {
        displayToast(Tr.trans("Operation failed."), Toast.LENGTH_SHORT);
    }

    /**
     * Inverse of dpToPx, also truncating. At density 2.0, 3px gives 1dp. Results are cached per
     * pixel value.
     */
    public static int pxToDp(int pxs) {
        if (cachedPXs.indexOfKey(pxs) < 0)
            cachedPXs.put(pxs, (int) (pxs / Resources.getSystem().getDisplayMetrics().density));
        return cachedPXs.get(pxs);
    }

    /**
     * Clears the main screen's visibility flag, then starts the splash screen as the root of a
     * fresh task from the application context.
     */
    public static void restartApplication() {
        MainActivity.isActivityVisible = false;
        Intent intent = new Intent(G.getContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);// clear the stack
        // CLEAR_TASK only takes effect together with NEW_TASK. NEW_TASK is also required when
        // starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Set the app as something new that has not been launched
        G.getContext().startActivity(intent);
    }

    /**
     * Null, non-numeric text and values outside the int range all return defaultValue. For
     * example, "12a" gives the default.
     */
    public static int safeInt(String text, int defaultValue) {
        if (text == null)
            return defaultValue;

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void showDialogOk(Activity activity, CharSequence message) {
        showDialogOk(activity, message, null, null);
    }

    /**
     * Shows a message with a single OK button and passes the click and dismiss listeners through.
     * Tapping outside the dialog cancels it.
     */
    public static void showDialogOk(Activity activity, CharSequence message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(Tr.trans("OK"), onClickListener);
        builder.setOnDismissListener(onDismissListener);
        AlertDialog dialog = builder.create();
        HomeLayoutBuilder.showDialog(dialog, false);
        dialog.setCanceledOnTouchOutside(true);

        // The message view exists only once the dialog has been shown, so the lookup comes after
        // showing. If the view is not found, the default styling stays.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(HomeLayoutBuilder.getIranSansFont(activity));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    /**
     * Uses the translated Yes and No labels with the default button colors.
     */
    public static void showDialogYesNo(Activity activity, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        showDialogYesNo(activity, message, onClickListener, Tr.trans("Yes"), Tr.trans("No"), 0, 0);
    }

    /**
     * The "negative" choice is a neutral button with no listener, so it only dismisses the dialog.
     * A color of 0 means the theme color is kept.
     */
    public static void showDialogYesNo(Activity activity, CharSequence message, DialogInterface.OnClickListener onClickListener, String positiveLabel, String negativeLabel, int positiveColor, int negativeColor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(positiveLabel, onClickListener);
        builder.setNeutralButton(negativeLabel, null);
        AlertDialog dialog = builder.create();
        // Shown directly rather than through HomeLayoutBuilder, because getButton and findViewById
        // return views only after show().
        dialog.show();

        if (positiveColor != 0)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);

        if (negativeColor != 0)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(negativeColor);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(HomeLayoutBuilder.getIranSansFont(activity));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    /**
     * Converts sp to px with the given context's metrics and truncates. Unlike dpToPx, nothing is
     * cached.
     */
    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Removes opening and closing tag markup and keeps the text between tags, so "<b>Size</b>"
     * becomes "Size".
     */
    public static String stripTags(String htmlString) {
        return htmlString.replaceAll("</?([^<])+>", "");
    }

    /**
     * Formats the byte as two uppercase hex digits. A negative byte is formatted as its unsigned
     * value, so (byte) 0x80 gives "80".
     */
    private static String byteToHex(byte num) {
        return String.format("%02X", num);
    }

    /**
     * Sets the cart's product count to 0 and saves it before navigating. It then returns to
     * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and the deep-link helper points the intent at the
     * order history.
     */
    public static void afterPayment(Activity activity) {
        CookieCore.Cookie cookie = G.getCookie();
        cookie.nb_products = 0;
        cookie.write();

        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DeepLinkIntentHelper helper = new DeepLinkIntentHelper(intent);
        helper.gotoOrderHistory();
        activity.startActivity(intent);
    }
}
