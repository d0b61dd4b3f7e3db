/*
 * Shows the launch splash screen, styles it from the app's manifest metadata and fetches shop info
 * from the web service before routing to the next screen. onCreate reads the metadata, then either
 * asks for a domain first ("get_domain") or requests "get_shop_info" directly. Both replies come
 * back through handleResponse. A good shop-info reply updates the global localization,
 * configuration and cookie, waits out any minimum splash time, and then opens exactly one
 * follow-up screen. Failures show retry and close buttons, with a few automatic retries before the
 * app is marked initialized.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;

import java.util.HashMap;
import java.util.Locale;

import app.ui.StarterActivity;
import app.ui.WebServiceClient;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends StarterActivity {

    /**
     * Reset on every shop-info request, including retries, so the minimum splash time is measured
     * from the latest attempt.
     */
    private long startTime = 0;
    private GifImageView splashImage;
    private View container;
    private ProgressBar splashProgressBar;
    private Button retryButton;
    private Button closeButton;
    /**
     * Minimum splash duration in seconds, from the splash_min_time metadata; 0 means the next
     * screen opens as soon as the reply is handled.
     */
    private int minSplashTime = 0;
    /**
     * Set only in onCreate when progress_bar_color is not a usable colour, so later calls to
     * requestShopInfo keep the bar hidden.
     */
    private boolean progressBarHidden = false;
    /**
     * When null or empty, the domain lookup is skipped and shop info is requested straight away.
     */
    private String domainSource = null;

    /**
     * Hides the retry and close buttons, shows the progress bar unless it was disabled, and sends
     * the device language; the reply arrives in handleResponse.
     */
    private void requestShopInfo() {
        startTime = System.currentTimeMillis();
        if(splashProgressBar != null) splashProgressBar.setVisibility(progressBarHidden ? View.GONE : View.VISIBLE);
        if(retryButton != null) retryButton.setVisibility(View.GONE);
        if(closeButton != null) closeButton.setVisibility(View.GONE);
        HashMap<String, String> webServiceParams = new HashMap<>();
        webServiceParams.put("device_language", Locale.getDefault().getLanguage());
        G.loadPreferences();
        // is_first_use is sent only when the locale was not just changed in ChooseLocaleActivity
        // and the stored preferences say first use has not passed.
        if(!ChooseLocaleActivity.localeChanged && !G.getCookie().user_preferences.first_use_passed)
            webServiceParams.put("is_first_use", "1");
        // A null return is treated as the request not being sent, so the user gets the retry
        // buttons at once.
        if(WebServiceClient.requestSilently(this, "get_shop_info", webServiceParams) == null) showRetryButtons();
    }

    private void showRetryButtons() {
        splashProgressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The reply comes back through handleResponse under the action "get_domain", where its body
     * becomes the new web service URL.
     */
    private void requestDomain() {
        HashMap<String, String> webServiceParams = new HashMap<>();
        webServiceParams.put("app_id", G.appId);
        WebServiceClient.sendRequest(this, "get_domain", domainSource, webServiceParams, false);
    }

    /**
     * Uses the untyped get so a value of any stored type comes back as text; a missing key yields
     * an empty string instead of null.
     */
    private String getMetaDataString(Bundle bundle, String key) {
        Object object = bundle.get(key);
        return object != null ? object.toString() : "";
    }

    /**
     * The choice data is handed over through a static field, so it must be set before the activity
     * starts.
     */
    private void openLocaleChooser() {
        ChooseLocaleActivity.chooseLocale = shopInfo.data.choose_locale;
        Intent intent = new Intent(this, ChooseLocaleActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        container = findViewById(R.id.splashContainer);
        splashImage = findViewById(R.id.splashImageView);
        splashProgressBar = findViewById(R.id.splashProgressBar);
        if(splashProgressBar != null) splashProgressBar.setVisibility(View.GONE);
        retryButton = findViewById(R.id.splashButtonRetry);
        if(retryButton != null) {
            retryButton.setOnClickListener(this::onRetryClick);
            retryButton.setVisibility(View.GONE);
        }
        closeButton = findViewById(R.id.splashButtonClose);
        if(closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClick);
            closeButton.setVisibility(View.GONE);
        }
    }

    private void onRetryClick(View view) {
        requestShopInfo();
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Errors can be reported at two levels, on the response and on its data; either one, a failed
     * decode or missing data shows the retry buttons.
     */
    private void handleShopInfoResponse(String response) {
        WebServiceCore.GetShopInfoResponse shopInfoResponse = ToolsCore.jsonDecode(response, WebServiceCore.GetShopInfoResponse.class);
        if(shopInfoResponse != null) {
            if(shopInfoResponse.hasError) {
                showRetryButtons();
                ToolsCore.displayErrors(this, shopInfoResponse.errors);
                return;
            }
            if(shopInfoResponse.data != null) {
                if(!shopInfoResponse.data.hasError) {
                    long elapsedTimeInMs = System.currentTimeMillis() - startTime;
                    // For example, with minSplashTime 3 and a reply after 1200 ms, remainingTime
                    // is 3000 - 1200 = 1800, so routing is posted 1800 ms later; after 3500 ms it
                    // runs at once.
                    long minDelayInMs = minSplashTime * 1000;
                    long remainingTime = minDelayInMs - elapsedTimeInMs;
                    if(remainingTime > 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> proceedWithShopInfo(shopInfoResponse), remainingTime);
                    }
                    else proceedWithShopInfo(shopInfoResponse);
                }
                else {
                    showRetryButtons();
                    ToolsCore.displayErrors(this, shopInfoResponse.data.errors);
                }
                return;
            }
        }
        showRetryButtons();
    }

    private void openErrorWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "503");
        intent.putExtra("url", WebServiceCore.getWebServiceUrl());
        startActivity(intent);
    }

    /**
     * Global state and the cookie are updated before routing. Only the first matching case opens:
     * locale choice, then update prompt, then welcome, then forced login, else the main screen.
     */
    private void proceedWithShopInfo(WebServiceCore.GetShopInfoResponse response) {
        G.setLocalization(response.data.localization);
        G.setConfiguration(response.data.configuration);
        CookieCore.update(response);
        shopInfo = response;
        if(shopInfo.data.choose_locale != null) openLocaleChooser();
        else if(shopInfo.data.version_info != null) openUpdateScreen();
        else if(shopInfo.data.welcome != null) openWelcomeScreen();
        else if(shopInfo.data.force_login == 1) openLoginScreen();
        else openMainScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the main screen is already showing, the launch intent's extras are handed on and
        // the splash closes without loading anything.
        if(MainActivity.isActivityVisible) {
            Log.d("Handle Bundle", "SplashActivity: MainActivity is alive");
            handleIntentExtras();
            finish();
            return;
        }
        try {
            //requestFeature must be called before adding the content view
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {}
        setContentView(R.layout.activity_splash);
        initViews();
        try {
            // Each value below is optional: the getInt calls fall back to 0, and the getString
            // calls give null when a key is absent.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            G.appId = bundle.getString("app_id");
            G.wsUrl = bundle.getString("ws_url");
            G.wsKey = bundle.getString("ws_key");
            // The identifiers are stored before any request, so a domain lookup or shop-info call
            // uses the manifest values.
            G.saveAppIdentifiers();

            domainSource = bundle.getString("domain_source");
            minSplashTime = bundle.getInt("splash_min_time", 0);

            // The width is in dp and converted to pixels; the image width is switched to
            // WRAP_CONTENT so the maximum can take effect.
            int maxWidth = bundle.getInt("splash_max_width", 0);
            if(maxWidth > 0 && splashImage != null) {
                ((ViewGroup.MarginLayoutParams) splashImage.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                splashImage.setMaxWidth(ToolsCore.dpToPx(maxWidth));
            }
            ImageView.ScaleType scaleType;
            int splashScaleType = bundle.getInt("splash_scale_type", 0);
            // 1 gives CENTER_CROP and 2 gives FIT_XY; 0, a missing key or any other value gives
            // CENTER_INSIDE.
            switch(splashScaleType) {
                case 1: scaleType = ImageView.ScaleType.CENTER_CROP; break;
                case 2: scaleType = ImageView.ScaleType.FIT_XY; break;
                default: scaleType = ImageView.ScaleType.CENTER_INSIDE; break;
            }
            if(splashImage != null) splashImage.setScaleType(scaleType);
            if(container != null) {
                String splashColor = "#" + getMetaDataString(bundle, "splash_color");
                container.setBackgroundColor(ToolsCore.fromHtml(splashColor));
            }
            if(splashProgressBar != null) {
                String progressColor = "#" + getMetaDataString(bundle, "progress_bar_color");
                // If the metadata text is not accepted as a colour, the bar is hidden for the life
                // of this screen rather than tinted.
                if(ToolsCore.isHtmlColor(progressColor)) {
                    splashProgressBar.getIndeterminateDrawable().setColorFilter(ToolsCore.fromHtml(progressColor), PorterDuff.Mode.SRC_IN);
                }
                else {
                    progressBarHidden = true;
                    splashProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(ToolsCore.isNullOrEmpty(domainSource)) requestShopInfo();
        else requestDomain();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // On success the response body replaces ws_url and is saved before shop info is requested.
        // On failure false is returned, shop info is not requested and the retry buttons show.
        if(action.equals("get_domain")) {
            if(success) {
                //Domain retrieving succeeded
                G.wsUrl = response;
                G.saveAppIdentifiers();
                requestShopInfo();
            }
            else showRetryButtons();
            // Returns the lookup's outcome without falling through to the shop-info handling
            // below.
            return success;
        }
        if(!success) {
            // Once the app is initialized, a failed request opens a web view of the service URL
            // titled "503" instead of retrying.
            if(G.isInitialized) openErrorWebView();
            else if(G.buildFlavor < 4) {
                // Retry the request a limited number of times
                G.buildFlavor++;
                requestShopInfo();
            }
            else {
                // The counter is reset so a manual retry starts a fresh round of automatic
                // attempts.
                G.buildFlavor = 0;
                showRetryButtons();
            }
            return false;
        }
        else handleShopInfoResponse(response);
        return true;
    }
}
