/*
 * Shows either a remote page or a block of HTML in a WebView, chosen by the "url", "html" and
 * "title" extras of the starting intent. onCreate reads the extras and inflates one of two
 * layouts. The WebView is configured directly, or through setPage in the custom-app layout. It
 * then loads the URL behind a progress bar, or wraps the HTML in a styled page. The WebViewClient
 * catches a close URL and an app-specific intent URL that may run after-payment handling, and the
 * WebChromeClient asks before sharing location and opens a system file picker whose result returns
 * through onActivityResult. Any exception during setup swaps in a fallback layout.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.Objects;

import app.ui.BaseActivity;
import app.ui.UiHelper;

public class WebViewActivity extends BaseActivity {
    /**
     * Filled once by readIntentExtras; in onCreate an empty url means html is rendered instead of
     * a page being fetched.
     */
    private String url, html, title;
    private WebView webView;
    /**
     * Pending answers to a WebView file-chooser request, delivered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;

    private void readIntentExtras() {
        // requireNonNull throws when the intent carries no extras; onCreate catches that and shows
        // the fallback layout instead of a page.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        url = bundle.getString("url");
        html = bundle.getString("html");
        title = bundle.getString("title");
    }

    private void initWebView() {
        setupWebView();
    }

    /**
     * Reached through initWebView in the plain layout and through setPage in the custom layout, so
     * both layouts get the same settings and clients.
     */
    private void setupWebView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.commonProgressBar);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the spinner that onCreate shows before loadUrl.
                hideProgressBar();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigating to exactly this address closes the activity instead of loading
                // anything.
                if (url.equals("http://close.activity/")) {
                    finish();
                    return false;
                } else if (url.startsWith("intent:#Intent;action=" + G.appId)) {
                    if (url.endsWith("=true;end")) {
                        ToolsCore.afterPayment(WebViewActivity.this);
                    }
                    finish();
                    return false;
                } else
                    super.shouldOverrideUrlLoading(view, url);
                // Any other URL is loaded in this same WebView rather than handed to another app.
                view.loadUrl(url);
                // The page is already loading here, so the WebView must not load it again.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Answering Yes grants this origin location access without retaining the choice
                // (last argument false).
                ToolsCore.showDialogYesNo(WebViewActivity.this, String.format(Tr.trans("Allow \"%s\" to access your location?"), origin), (dialog, which) -> callback.invoke(origin, true, false));
            }
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored so onActivityResult can hand the picked file back; returning true tells
                // the WebView the chooser is handled here.
                WebViewActivity.this.filePathCallback = filePathCallback;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(Intent.createChooser(contentSelectionIntent, "File Chooser"), 1);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results from the picker started in onShowFileChooser are handled here.
        if (requestCode == 1) {
            if (filePathCallback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Stays null when the picker was cancelled or returned no data, which tells
                    // the page that no file was chosen.
                    Uri[] results = null;
                    // Check that the response is a good one
                    if (resultCode == RESULT_OK) {
                        if (intent != null) {
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                results = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                    }
                    filePathCallback.onReceiveValue(results);
                    // Cleared so the same callback is never answered twice.
                    filePathCallback = null;
                } else {
                    Uri result=null;
                    if (intent != null && resultCode == RESULT_OK) {
                         result = intent.getData();
                    }
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        try {
            readIntentExtras();
            // The custom-app layout sets up its WebView via setPage; the plain layout sets the
            // toolbar title first and then the WebView.
            if (G.isCustomApp()) {
                setContentView(R.layout.activity_webview_custom);
                setPage(ThemedActivity.PageType.Other);
            } else {
                setContentView(R.layout.activity_webview);
                UiHelper.setupToolbar(this, title);
                initWebView();
            }
            // With no URL the html extra is rendered directly, so there is no page load and the
            // spinner is hidden at once.
            if (ToolsCore.isNullOrEmpty(url)) {
                hideProgressBar();
                // %% keeps literal percent signs through String.format; the three slots receive an
                // empty extra style, the text direction and the html, e.g. is_rtl 1 produces <body
                // dir='rtl'>.
                html=String.format("<!DOCTYPE html><html><head>" +
                        "   <style type='text/css'>" +
                        "       @font-face { font-family: MyFont; src: url('file:///android_asset/iran_sans.ttf'); }" +
                        "       body { font-family: MyFont; text-align: justify; }" +
                        "       img, Video, iframe { max-width: 100%%; height: auto; }" +
                        "       button { width: 75%%; font-family: MyFont; border-radius: 5px; background-color: whitesmoke; border: 1px solid lightgray; }" +
                        "       %1s" +
                        "   </style>" +
                        "</head><body dir='%2s'>%3s</body></html>","",G.getLocalization().is_rtl==1?"rtl":"ltr",html);
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
            } else {
                showProgressBar();
                webView.loadUrl(url);
            }
        } catch (Exception ex) {
            // Any failure during setup lands here: a fallback layout with its own toolbar and a
            // translated message replaces the page, and the exception message is sent to
            // Crashlytics.
            setContentView(R.layout.activity_webview_not_installed);
            UiHelper.applyRtlLocale(this);
            UiHelper.setupToolbar(this, title);
            UiHelper.setTextWithDefaultColor(findViewById(R.id.webViewNotInstalledMessage), Tr.trans("WebView is not installed!"));
            FirebaseCrashlytics.getInstance().recordException(new Exception(ex.getMessage()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // webView is null if setup failed before it was found; in that case, or with no
                // history left, Back closes the screen.
                if (webView != null && webView.canGoBack())
                    webView.goBack();
                else
                    finish();
                // Returning true consumes the back key so the default handler does not also act on
                // it.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setPage(ThemedActivity.PageType pageType) {
        // Called from the custom-app branch of onCreate; the header is applied first, then the
        // WebView that onCreate loads into.
        super.applyPageHeader(pageType,title);
        setupWebView();
    }
}
