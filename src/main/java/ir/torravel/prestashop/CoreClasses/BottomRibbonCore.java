/*
 * Builds the bottom ribbon bar from settings stored as JSON under the preference key ribbon,
 * caches them in a static field, and wires each ribbon button to navigation in the app.
 * getSettings loads the cache lazily, setSettings replaces and persists it, and initBottomRibbon
 * reads it to hide or fill the ribbon for a named page. Up to five options become buttons, each
 * with its own colors and click action. A cart option also styles and anchors the cart count badge
 * and raises the shared displayCartIconInFooter flag.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.SearchActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.G;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.BaseActivity;

import androidx.preference.PreferenceManager;

public class BottomRibbonCore {

    /**
     * Extra 5 dp in pixels added to the ribbon height, computed once when the class loads.
     */
    private static final int fiveDp = ToolsCore.dpToPx(5);
    /**
     * Cache of the decoded settings; null until a decode returns a value or setSettings is called.
     */
    private static BottomRibbonSettings settings = null;
    /**
     * Set to true by initBottomRibbon when a shown option has the cart action; this class only
     * ever sets it to true.
     */
    public static boolean displayCartIconInFooter = false;

    private static BottomRibbonSettings getSettings() {
        // Decodes only while the cache is null, so if the decode gives null the preference is read
        // again on the next call. Once a value is cached, later preference changes reach it only
        // through setSettings.
        if (settings == null)
            settings = ToolsCore.jsonDecode(PreferenceManager
                            .getDefaultSharedPreferences(G.getContext())
                            .getString("ribbon", null),
                    BottomRibbonSettings.class);
        return settings;
    }

    /**
     * Clears activities above the target and adds the new-task flag, then leaves starting the
     * activity to ToolsCore.gotoCategories with these flags.
     */
    private static void gotoCategories(Activity activity) {
        ArrayList<Integer> flags = new ArrayList<>();
        flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        flags.add(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToolsCore.gotoCategories(activity, flags);
    }

    private static void gotoHome(Activity activity) {
        Intent intent = new Intent(
                activity,
                MainActivity.class);
        // Only CLEAR_TOP here, while the categories and search paths also add NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private static void gotoSearch(Activity activity) {
        Intent intent = new Intent(
                activity,
                SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void initBottomRibbon(
            final BaseActivity baseActivity,
            String page) {
        ConstraintLayout bottomRibbon = baseActivity.findViewById(R.id.bottomRibbon);
        // Layouts without a ribbon view return before the settings are read at all.
        if (bottomRibbon == null) return;
        BottomRibbonSettings settings = getSettings();
        // Hides the ribbon when the settings are missing, the options list is absent or empty, the
        // page list is absent, or page is not in that list. page must equal a listed string
        // exactly.
        if (settings == null
                || settings.options == null
                || settings.options.size() == 0
                || settings.pages == null
                || !settings.pages.contains(page)) {
            bottomRibbon.setVisibility(View.GONE);
            return;
        }
        // settings.height is in dp. The ribbon gets that height plus 5 dp and the spacer gets just
        // the height, so height 50 gives a 55 dp ribbon and a 50 dp spacer, both converted to
        // pixels.
        int height = ToolsCore.dpToPx(settings.height);
        bottomRibbon.getLayoutParams().height = height + fiveDp;

        View spacer = baseActivity.findViewById(R.id.pageSpacer);
        if (spacer != null) spacer.getLayoutParams().height = height;
        // Fills exactly five button slots, children 1 to 5 of the ribbon, and skips child 0. With
        // three options, slots 4 and 5 are hidden, and options past the fifth are ignored. Each of
        // those children must be a CustomButton or the cast throws.
        for (int i = 0; i < 5; i++) {
            CustomButton btn = (CustomButton) bottomRibbon.getChildAt(i + 1);
            if (i >= settings.options.size()) {
                btn.setVisibility(View.GONE);
            } else {
                final BottomRibbonOption option = settings.options.get(i);
                btn.setLabel(option.text, option.icon);
                btn.setBackgroundColor(ToolsCore.fromHtml(option.color_bg));
                btn.setTextColor(ToolsCore.fromHtml(option.color_fg));
                btn.setVisibility(View.VISIBLE);
                // option is final, so the listener keeps this iteration's option. An action value
                // outside 1 to 5 makes a click do nothing.
                btn.setOnClickListener(view -> {
                    switch (option.action) {
                        case BottomRibbonActions.HOME:
                            gotoHome(baseActivity);
                            break;
                        case BottomRibbonActions.CATEGORIES:
                            gotoCategories(baseActivity);
                            break;
                        case BottomRibbonActions.SEARCH:
                            gotoSearch(baseActivity);
                            break;
                        case BottomRibbonActions.PROFILE:
                            baseActivity.openAccount();
                            break;
                        case BottomRibbonActions.CART:
                            baseActivity.openCart();
                            break;
                    }
                });
                // The byte action is widened to int for this comparison, so a stored 5 matches
                // CART. If several options have that action, the badge ends up pinned to the last
                // one.
                if (option.action == BottomRibbonActions.CART) {
                    displayCartIconInFooter = true;
                    TextView cartIconNumber = bottomRibbon.findViewById(R.id.cartIconNumberInFooter);
                    GradientDrawable bg = new GradientDrawable();
                    bg.setShape(GradientDrawable.RECTANGLE);
                    bg.setCornerRadius(ToolsCore.dpToPx(10));
                    bg.setColor(ToolsCore.fromHtml(option.color_fg));
                    bg.setStroke(ToolsCore.dpToPx(2), ToolsCore.fromHtml(option.color_bg));
                    cartIconNumber.setTextColor(ToolsCore.fromHtml(option.color_bg));
                    cartIconNumber.setBackground(bg);
                    // Copies the ribbon's current constraints first, so applyTo changes only the
                    // badge's top and end and pins it to the cart button's top-end corner.
                    final ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(bottomRibbon);
                    constraintSet.connect(cartIconNumber.getId(), ConstraintSet.TOP,
                            btn.getId(), ConstraintSet.TOP);
                    constraintSet.connect(cartIconNumber.getId(), ConstraintSet.END,
                            btn.getId(), ConstraintSet.END);
                    constraintSet.applyTo(bottomRibbon);
                }
            }
        }
        bottomRibbon.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the cache and writes the settings as JSON under the same ribbon key that
     * getSettings reads, so later ribbons use the new value without decoding again.
     */
    public static void setSettings(BottomRibbonSettings settings) {
        BottomRibbonCore.settings = settings;
        HashMap<String, String> prefs = new HashMap<>();
        prefs.put("ribbon", ToolsCore.jsonEncode(settings));
        G.savePreferences(prefs);
    }

    /**
     * Action codes matched against BottomRibbonOption.action. They are constants that fit in a
     * byte, which is why the switch on that byte field can use them as case labels.
     */
    static class BottomRibbonActions {

        static final int HOME = 1;
        static final int CATEGORIES = 2;
        static final int SEARCH = 3;
        static final int PROFILE = 4;
        static final int CART = 5;
    }

    /**
     * One ribbon button: label text and icon passed to setLabel, a numeric action code, and
     * background and foreground color strings parsed by ToolsCore.fromHtml.
     */
    static class BottomRibbonOption {
        String text;
        String icon;
        byte action;
        String color_bg;
        String color_fg;
    }

    /**
     * pages lists the page names that show the ribbon, height is in dp, and options gives the
     * buttons in order.
     */
    public static class BottomRibbonSettings {
        ArrayList<String> pages;
        int height;
        ArrayList<BottomRibbonOption> options;

        BottomRibbonSettings() {}
    }
}
