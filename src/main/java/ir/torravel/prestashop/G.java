/*
 * Application subclass that also serves as a static store for app-wide state. Configuration,
 * cookie and localization are each kept as JSON strings in the default shared preferences and
 * cached in static fields: getters decode on first use and fall back to a new empty object,
 * setters replace the cache and write the JSON back. The web-service identifiers and the Firebase
 * id are plain strings in the same preferences. appContext is set in onCreate and every preference
 * access goes through it, so these methods work only after the application has been created.
 */
package ir.torravel.prestashop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LocalizationCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.HashMap;
import java.util.Map;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

public class G extends MultiDexApplication {
    public static boolean isInitialized = false;

    public static boolean debugMode;
    private static G appContext;
    private static ConfigurationCore.Configuration configuration;
    private static CookieCore.Cookie cookie;
    private static LocalizationCore.Localization localization;

    public static String appId;
    public static String wsUrl;
    public static String wsKey;
    public static int buildFlavor = 0;

    /**
     * Channels exist only from API 26; the id "channel_id" is the one FBMessagingService posts to.
     * Creating a channel that already exists does not reset the user's settings for it, so this
     * can run on every start.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "default channel";
            String description = "description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("channel_id", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The cache is filled once; a missing or undecodable stored string yields a new empty
     * Configuration. custom_colors and loading are filled with defaults on every call, so callers
     * can read them without null checks, even after setConfiguration stored an object without
     * them.
     */
    public static ConfigurationCore.Configuration getConfiguration() {
        if (configuration == null) {
            String configurationString = PreferenceManager.getDefaultSharedPreferences(appContext).getString("configuration", null);
            configuration = ToolsCore.jsonDecode(configurationString, ConfigurationCore.Configuration.class);
            if (configuration == null)
                configuration = new ConfigurationCore().new Configuration();
        }

        if (configuration.custom_colors == null)
            configuration.custom_colors = new ConfigurationCore.CustomColors();

        if (configuration.loading == null) {
            configuration.loading = new ConfigurationCore.Loading();
        }

        return configuration;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Same lazy pattern as configuration: the stored cookie JSON is decoded once, and a new Cookie
     * stands in when nothing can be decoded.
     */
    public static CookieCore.Cookie getCookie() {
        if (cookie == null) {
            String cookieString = PreferenceManager.getDefaultSharedPreferences(appContext).getString("cookie", null);
            cookie = ToolsCore.jsonDecode(cookieString, CookieCore.Cookie.class);

            if (cookie == null)
                cookie = new CookieCore.Cookie();
        }

        return cookie;
    }

    public static LocalizationCore.Localization getLocalization() {
        if (localization == null) {
            String localizationString = PreferenceManager.getDefaultSharedPreferences(appContext).getString("localization", null);
            localization = ToolsCore.jsonDecode(localizationString, LocalizationCore.Localization.class);
            if (localization == null)
                localization = new LocalizationCore().new Localization();
        }

        return localization;
    }

    /**
     * Checks only the cache, so it is true until getCookie or setCookie has run, even when a
     * cookie is stored in preferences.
     */
    public static boolean isCookieMissing() {
        return G.cookie == null;
    }

    public static boolean isCustomApp() {
        return getConfiguration().custom_app == 1;
    }

    public static boolean hasCustomerDisplay() {
        return !ToolsCore.isNullOrEmpty(getCookie().context_customer_display);
    }

    public static boolean isRtl() {
        return getLocalization().is_rtl == 1;
    }

    /**
     * Keys that are absent leave the matching field null.
     */
    public static void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        appId = preferences.getString("app_id", null);
        wsUrl = preferences.getString("ws_url", null);
        wsKey = preferences.getString("ws_key", null);
    }

    public static String getFirebaseId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString("firebase_id", null);
    }

    /**
     * The cache is replaced before the write, and apply writes in the background, so later getters
     * see the new value at once.
     */
    public static void setConfiguration(ConfigurationCore.Configuration configuration) {
        G.configuration = configuration;
        String configurationString = ToolsCore.jsonEncode(configuration);
        HashMap<String, String> preferencesMap = new HashMap<>();
        preferencesMap.put("configuration", configurationString);
        savePreferences(preferencesMap);
    }

    public static void setCookie(CookieCore.Cookie cookie) {
        G.cookie = cookie;
        String cookieString = ToolsCore.jsonEncode(cookie);
        HashMap<String, String> preferencesMap = new HashMap<>();
        preferencesMap.put("cookie", cookieString);
        savePreferences(preferencesMap);
    }

    public static void setLocalization(LocalizationCore.Localization localization) {
        G.localization = localization;
        String localizationString = ToolsCore.jsonEncode(localization);
        HashMap<String, String> preferencesMap = new HashMap<>();
        preferencesMap.put("localization", localizationString);
        savePreferences(preferencesMap);
    }

    public static void saveAppIdentifiers() {
        HashMap<String, String> preferencesMap = new HashMap<>();
        preferencesMap.put("app_id", G.appId);
        preferencesMap.put("ws_url", G.wsUrl);
        preferencesMap.put("ws_key", G.wsKey);
        savePreferences(preferencesMap);
    }

    public static void setFirebaseId(String id) {
        HashMap<String, String> preferencesMap = new HashMap<>();
        preferencesMap.put("firebase_id", id);
        savePreferences(preferencesMap);
    }

    /**
     * All entries go into one editor and one apply, so they are committed together; any exception
     * is swallowed and nothing is reported to the caller.
     */
    public static void savePreferences(HashMap<String, String> preferencesMap) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            for (Map.Entry<String, String> entry : preferencesMap.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (G.debugMode)
            Toast.makeText(this, "DEBUG MODE !!!", Toast.LENGTH_LONG).show();

        // appContext must be set before loadPreferences, because every preference read goes
        // through it. Identifiers are loaded only when any of the three is null or empty, so
        // values already present in the static fields are kept.
        G.appContext = this;
        if (ToolsCore.isNullOrEmpty(appId) || ToolsCore.isNullOrEmpty(wsUrl) || ToolsCore.isNullOrEmpty(wsKey))
            G.loadPreferences();

        createNotificationChannel();
    }
}
