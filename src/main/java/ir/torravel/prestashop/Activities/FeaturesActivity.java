/*
 * Renders a read-only table of product features from the static featureGroups list, which must be
 * filled before this activity starts; if it is null the activity closes at once. onCreate picks
 * one of two layouts and header styles, loads an icon font and a text font, then defers rendering
 * to the container's message queue. Each group with at least one feature gets a header, a
 * separator and one row per feature. The name and value columns are split by a configurable
 * percentage, and every color comes from the configuration.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.FeatureCore;

import java.util.ArrayList;

import app.ui.BaseActivity;
import app.ui.UiHelper;

import androidx.core.content.res.ResourcesCompat;

public class FeaturesActivity extends BaseActivity {
    /**
     * Set by the caller before launching. Being static, it is shared by all instances, so each
     * launch sees whatever list was last assigned.
     */
    static ArrayList<FeatureCore.FeatureGroup> featureGroups;
    /**
     * Computed once when the class loads and used as padding on all four sides of every value
     * cell.
     */
    private static final int valuePadding = ToolsCore.dpToPx(8);
    private Typeface iconTypeface;
    private Typeface textTypeface;
    private LinearLayout featuresContainer;
    private String title;

    @Override
    protected void setPage(ThemedActivity.PageType type) {
        // Uses the title read from the intent, so readIntentTitle must run before this is called,
        // as onCreate does.
        super.applyPageHeader(type, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        // Read before the null check and the layout choice because both header paths need the
        // title.
        readIntentTitle();
        if (featureGroups == null) {
            finish();
            return;
        }

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_features_custom);
            setPage(ThemedActivity.PageType.Other);
        } else {
            setContentView(R.layout.activity_features);
            UiHelper.setupToolbar(this, title);
        }

        // Both typefaces must be set before rendering, since each value cell picks one of them by
        // its type.
        iconTypeface = ResourcesCompat.getFont(this, R.font.appsys3_fontello);
        textTypeface = UiHelper.getIranSansFont(this);
        setupFeaturesContainer();
    }

    private void readIntentTitle() {
        Intent activityIntent = getIntent();
        if (activityIntent == null) {
            return;
        }
        title = activityIntent.getStringExtra("title");
    }

    private void setupFeaturesContainer() {
        featuresContainer = findViewById(R.id.featuresContainer);
        // Posting defers rendering until after onCreate returns, by which point both typefaces are
        // assigned.
        featuresContainer.post(this::renderFeatureGroups);
    }

    private void renderFeatureGroups() {
        for (FeatureCore.FeatureGroup featureGroup : featureGroups) {
            // Groups with a null or empty feature list are skipped entirely, so they get neither a
            // header nor a separator.
            if (featureGroup.features != null && !(featureGroup.features.size() == 0)) {
                addFeatureGroup(featureGroup);
            }
        }
    }

    private void addFeatureGroup(FeatureCore.FeatureGroup featureGroup) {
        TextView groupView = createGroupHeader(featureGroup);
        featuresContainer.addView(groupView);

        // Inflated against the container so its layout params apply, but not attached; it is added
        // explicitly on the next lines.
        ImageView separator = (ImageView) getLayoutInflater().inflate(R.layout.separator_h, featuresContainer, false);
        separator.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_separator));
        featuresContainer.addView(separator);

        // Width of the name column in percent; falls back to 35 when out of range
        final int nameWeight = G.getConfiguration().feature_name_width < 1
                || G.getConfiguration().feature_name_width > 99
                ? 35
                : G.getConfiguration().feature_name_width;

        for (FeatureCore.Feature feature : featureGroup.features) {
            addFeatureRow(feature, nameWeight);
        }
    }

    private TextView createGroupHeader(FeatureCore.FeatureGroup featureGroup) {
        TextView groupView = (TextView) getLayoutInflater().inflate(R.layout.feature_group, featuresContainer, false);
        // A hidden group still returns its view, which addFeatureGroup adds as a GONE child, and
        // the separator under it is still shown.
        if (featureGroup.hide_group_name == 1) {
            groupView.setVisibility(View.GONE);
            return groupView;
        }

        groupView.setText(featureGroup.name);
        groupView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_group_fg));
        groupView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_group_bg));
        // Direction is forced only for right-to-left locales; otherwise the layout's default stays
        // in effect.
        if (G.getLocalization().is_rtl == 1) groupView.setTextDirection(View.TEXT_DIRECTION_RTL);
        return groupView;
    }

    private void addFeatureRow(FeatureCore.Feature feature, int nameWeight) {
        LinearLayout featureLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.feature, featuresContainer, false);
        // The two weights add up to 100, so a nameWeight of 40 gives the name column 40% of the
        // row width and the values column 60%.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, nameWeight);
        LinearLayout.LayoutParams valuesParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - nameWeight);
        // Each value cell has zero height and weight 1, so the values of one feature share the
        // column's height equally; three values get a third each.
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);

        TextView nameView = featureLayout.findViewById(R.id.featureLabelName);
        nameView.setLayoutParams(nameParams);
        nameView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_name_fg));
        nameView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_name_bg));
        nameView.setText(feature.name);
        if (G.getLocalization().is_rtl == 1) nameView.setTextDirection(View.TEXT_DIRECTION_RTL);

        LinearLayout valuesContainer = featureLayout.findViewById(R.id.featureValuesContainer);
        valuesContainer.setLayoutParams(valuesParams);

        for (FeatureCore.FeatureValue featureValue : feature.values) {
            TextView valueView = new TextView(this);
            valueView.setGravity(Gravity.CENTER_VERTICAL);
            valueView.setLayoutParams(valueParams);
            valueView.setPadding(valuePadding, valuePadding, valuePadding, valuePadding);
            // -1 and 1 are shown as icon-font glyphs, anything else as plain text
            switch (featureValue.value_type) {
                case -1: {
                    valueView.setTypeface(iconTypeface);
                    valueView.setText("\ue80d");
                    valueView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_no_fg));
                    valueView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_no_bg));
                    // Icon cells get an explicit direction in both locales, while the default case
                    // sets none.
                    valueView.setTextDirection(G.getLocalization().is_rtl == 1
                            ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                    break;
                }
                case 1: {
                    valueView.setTypeface(iconTypeface);
                    valueView.setText("\ue804");
                    valueView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_yes_fg));
                    valueView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_yes_bg));
                    valueView.setTextDirection(G.getLocalization().is_rtl == 1
                            ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
                    break;
                }
                default: {
                    valueView.setTypeface(textTypeface);
                    // Any value_type other than -1 and 1, including 0, shows the raw value text in
                    // the text font.
                    valueView.setText(featureValue.value);
                    valueView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_normal_fg));
                    valueView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_normal_bg));
                    break;
                }
            }
            valuesContainer.addView(valueView);
        }

        // The row's own separator uses the same configured color as the separator under the group
        // header.
        ImageView separator = featureLayout.findViewById(R.id.feature_separator);
        separator.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_separator));
        // Rows are appended only after all their values are built, so they appear in the order of
        // the group's features.
        featuresContainer.addView(featureLayout);
    }
}
