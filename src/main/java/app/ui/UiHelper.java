/*
 * Styles views and windows from the shop configuration. Colours are read through colors() on each
 * call and turned into ints with ToolsCore.fromHtml; most window and toolbar helpers skip an empty
 * colour string and keep what the theme set. The app typeface is loaded lazily into one static
 * field and shared by every text and button helper. The button helpers differ only in which pair
 * of configured background and foreground colours they hand to paintButton.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.tabs.TabLayout;
import com.jamedad.R;

import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.Locale;

/**
 * Static helpers that give every screen the look of the configuration: app typeface, text and
 * button colours, window and toolbar colours, locale and layout direction.
 */
public class UiHelper {
    /**
     * Loaded once per process; every label of the app uses it.
     */
    private static Typeface iranSans = null;

    /**
     * No caching, so a replaced configuration is seen by the next call.
     */
    private static ConfigurationCore.Colors colors() {
        return G.getConfiguration().colors;
    }

    /**
     * Never returns null: a missing font resource or a null result becomes Typeface.DEFAULT, and
     * that fallback is kept for the rest of the process.
     */
    public static Typeface getIranSansFont(Context context) {
        if (iranSans == null) {
            try {
                iranSans = ResourcesCompat.getFont(context, R.font.iran_sans);
            } catch (Resources.NotFoundException e) {
                iranSans = null;
            }
            if (iranSans == null)
                iranSans = Typeface.DEFAULT;
        }
        return iranSans;
    }

    public static void setTextWithDefaultColor(TextView textView, String text) {
        textView.setText(text);
        applyDefaultTextColor(textView);
    }

    /**
     * Skips a null view: BaseActivity passes views that a layout may not have.
     */
    public static void applyDefaultTextColor(TextView textView) {
        if (textView == null)
            return;
        textView.setTextColor(ToolsCore.fromHtml(colors().default_text_fg));
        textView.setTypeface(getIranSansFont(textView.getContext()));
    }

    /**
     * Uses heading_fg and bold, unlike the default text colour.
     */
    public static void setHeadingText(TextView textView, String text) {
        textView.setText(text);
        textView.setTextColor(ToolsCore.fromHtml(colors().heading_fg));
        textView.setTypeface(getIranSansFont(textView.getContext()), Typeface.BOLD);
    }

    /**
     * Links in the html stay clickable. Callers hide the label themselves when there is no html.
     */
    public static void setHtmlContent(Activity activity, TextView textView, String html) {
        // A null html is shown as empty text rather than passed to the parser.
        textView.setText(HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        applyDefaultTextColor(textView);
    }

    /**
     * Runs before setContentView, so the inflated views take the shop language and direction.
     */
    public static void applyRtlLocale(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // An empty language code keeps the current locale, while the layout direction below is
        // still set from G.isRtl.
        String iso = G.getCookie().lang_iso_code;
        if (!ToolsCore.isNullOrEmpty(iso)) {
            configuration.setLocale(new Locale(iso));
            // Changes the configuration of the activity's Resources in place.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        activity.getWindow().getDecorView().setLayoutDirection(G.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Layouts without R.id.toolbar (the custom header) are left alone.
     */
    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null)
            return;
        // Must come first; getSupportActionBar then returns the bar backed by this toolbar.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Colours of the window around the page. An empty colour keeps the theme's.
     */
    public static void styleToolbar(Activity activity) {
        Window window = activity.getWindow();
        if (!ToolsCore.isNullOrEmpty(colors().primary_dark))
            window.setStatusBarColor(ToolsCore.fromHtml(colors().primary_dark));
        if (!ToolsCore.isNullOrEmpty(colors().navigation_bar))
            window.setNavigationBarColor(ToolsCore.fromHtml(colors().navigation_bar));
        // MainActivity takes home_window_bg; every other activity takes window_bg.
        String background = activity instanceof MainActivity ? colors().home_window_bg : colors().window_bg;
        if (!ToolsCore.isNullOrEmpty(background))
            window.getDecorView().setBackgroundColor(ToolsCore.fromHtml(background));
    }

    public static void applyStatusBarColor(Activity activity, String hexOrNull) {
        // Only null falls back to primary_dark; an empty string leaves the status bar unchanged.
        String color = hexOrNull == null ? colors().primary_dark : hexOrNull;
        if (!ToolsCore.isNullOrEmpty(color))
            activity.getWindow().setStatusBarColor(ToolsCore.fromHtml(color));
    }

    /**
     * The recents entry keeps the app label; its colour must be opaque.
     */
    public static void applyTaskDescription(Activity activity) {
        // Forces full alpha: 0x802196F3 becomes 0xFF2196F3; null label and icon keep the app's
        // own.
        int color = ToolsCore.fromHtml(colors().primary) | 0xFF000000;
        activity.setTaskDescription(new ActivityManager.TaskDescription(null, null, color));
    }

    public static void setFullscreenUi(View view) {
        // Content is laid out behind the system bars and both bars are hidden; a swipe shows them
        // briefly and they hide again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * From the application theme; 56dp when the theme does not define it.
     */
    public static int getActionBarHeight() {
        Context context = G.getContext();
        TypedValue value = new TypedValue();
        // Converts the theme dimension to px with the display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        return ToolsCore.dpToPx(56);
    }

    /**
     * Shown as the subtitle, under the page title. An empty text removes it.
     */
    public static void setActionBarTitle(AppCompatActivity activity, String text) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(ToolsCore.isNullOrEmpty(text) ? null : text);
    }

    public static float measureTextWidth(Context context, String text, Typeface typeface, float sp) {
        // A fresh Paint per call; sp is converted to px, so the result is the single-line width in
        // px.
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
        return paint.measureText(text);
    }

    public static Drawable createCornerBackground(String hex, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in px here; createBorderedBackground takes dp instead.
        drawable.setColor(ToolsCore.fromHtml(hex));
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public static Drawable createDefaultCornerBackground(String hex) {
        return createCornerBackground(hex, ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius));
    }

    public static Drawable createBorderedBackground(String background, int radiusDp, String stroke, int strokeDp) {
        // The cast holds because createCornerBackground always builds a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createCornerBackground(background, ToolsCore.dpToPx(radiusDp));
        drawable.setStroke(ToolsCore.dpToPx(strokeDp), ToolsCore.fromHtml(stroke));
        return drawable;
    }

    private static void paintButton(CustomButton button, boolean enabled, String background, String foreground) {
        button.setBackgroundStyle(background, null, ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius), null, null, false);
        button.setTextColor(ToolsCore.fromHtml(foreground));
        button.setTypeface(getIranSansFont(button.getContext()));
        button.setEnabled(enabled);
    }

    /**
     * Skips a null button: BaseActivity passes views that a layout may not have.
     */
    public static void styleCustomButton(CustomButton button, boolean enabled) {
        if (button == null)
            return;
        // The enabled flag picks both the colours and the button state.
        paintButton(button, enabled,
                enabled ? colors().default_button_bg : colors().default_button_disabled_bg,
                enabled ? colors().default_button_fg : colors().default_button_disabled_fg);
    }

    /**
     * The small buttons of a cart row (minus, plus, delete).
     */
    public static void styleButton(CustomButton button, boolean enabled) {
        // Unlike styleCustomButton, the button must not be null.
        paintButton(button, enabled,
                enabled ? colors().triple_button_bg : colors().triple_button_disabled_bg,
                enabled ? colors().triple_button_fg : colors().triple_button_disabled_fg);
    }

    public static void styleIconButton(CustomButton button, boolean enabled) {
        paintButton(button, enabled,
                enabled ? colors().icon_button_bg : colors().icon_button_disabled_bg,
                enabled ? colors().icon_button_fg : colors().icon_button_disabled_fg);
    }

    /**
     * A plain Button gets a drawable background instead of CustomButton's style.
     */
    public static void styleDefaultButton(Button button, boolean enabled) {
        button.setBackground(createDefaultCornerBackground(enabled ? colors().default_button_bg : colors().default_button_disabled_bg));
        button.setTextColor(ToolsCore.fromHtml(enabled ? colors().default_button_fg : colors().default_button_disabled_fg));
        button.setTypeface(getIranSansFont(button.getContext()));
        button.setEnabled(enabled);
    }

    public static void styleTabLayout(TabLayout tabLayout) {
        int background = ToolsCore.fromHtml(colors().primary);
        int foreground = ToolsCore.fromHtml(colors().header_icons);
        tabLayout.setBackgroundColor(background);
        tabLayout.setSelectedTabIndicatorColor(foreground);
        // Unselected tabs keep the foreground RGB at alpha 0xAA: white 0xFFFFFFFF becomes
        // 0xAAFFFFFF.
        tabLayout.setTabTextColors((foreground & 0x00FFFFFF) | 0xAA000000, foreground);
        // Only views present now get the typeface; tabs added later keep theirs.
        applyTypeface(tabLayout, getIranSansFont(tabLayout.getContext()));
    }

    private static void applyTypeface(View view, Typeface typeface) {
        // Buttons and other TextView subclasses match here; groups are walked depth-first.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyTypeface(group.getChildAt(i), typeface);
        }
    }

    /**
     * Shows the dialog, so callers may look up its views right after. withInput brings up the
     * soft keyboard for the dialog's text field.
     */
    public static void showDialog(AlertDialog dialog, boolean withInput) {
        Window window = dialog.getWindow();
        if (withInput && window != null) {
            // Clears the flags that keep the keyboard away from the dialog, before it is shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // getButton returns buttons only after the dialog is created, which show does.
        dialog.show();
        Typeface typeface = getIranSansFont(dialog.getContext());
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            // Dialogs without a given button return null for it, which is skipped.
            if (button != null)
                button.setTypeface(typeface);
        }
    }
}
