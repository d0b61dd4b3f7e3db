package ir.torravel.prestashop.Classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;

import app.ui.UiHelper;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

/**
 * Applies the configuration colours to the shared pieces of the order, account and comment
 * screens: cards, their separators, the advance button and the comment stars. Custom apps add
 * the cards_border stroke and the gradient advance button.
 */
public class ViewStyler {
    private static final int CARD_RADIUS_DP = 8;
    private static final int CARD_ELEVATION_DP = 2;
    private final Context context;

    public ViewStyler(Context context) {
        this.context = context;
    }

    public static void styleCard(CardView card) {
        card.setCardBackgroundColor(Color.WHITE);
        card.setRadius(ToolsCore.dpToPx(CARD_RADIUS_DP));
        card.setCardElevation(ToolsCore.dpToPx(CARD_ELEVATION_DP));
        String border = G.getConfiguration().custom_colors.cards_border;
        if (G.isCustomApp() && card instanceof MaterialCardView && !ToolsCore.isNullOrEmpty(border)) {
            ((MaterialCardView) card).setStrokeColor(ToolsCore.fromHtml(border));
            ((MaterialCardView) card).setStrokeWidth(ToolsCore.dpToPx(1));
        }
    }

    /**
     * Separators are optional in some item layouts, so a missing one is skipped. Standard apps
     * keep the colour the layout gives them.
     */
    public static void styleSeparator(View separator) {
        String border = G.getConfiguration().custom_colors.cards_border;
        if (separator == null || !G.isCustomApp() || ToolsCore.isNullOrEmpty(border))
            return;
        separator.setBackgroundColor(ToolsCore.fromHtml(border));
    }

    public static void styleSeparator(Activity activity, int id) {
        styleSeparator(activity.findViewById(id));
    }

    /**
     * Gives a plain container the look of styleCard: a CardView is styled as one, any other view
     * gets the same rounded white background (with the border stroke in custom apps).
     */
    public static void styleContainer(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof CardView) {
            styleCard((CardView) view);
            return;
        }
        GradientDrawable background = DrawableFactory.createRoundedRect(Color.WHITE, ToolsCore.dpToPx(CARD_RADIUS_DP));
        String border = G.getConfiguration().custom_colors.cards_border;
        if (G.isCustomApp() && !ToolsCore.isNullOrEmpty(border))
            background.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(border));
        view.setBackground(background);
        view.setElevation(ToolsCore.dpToPx(CARD_ELEVATION_DP));
    }

    /**
     * The advance (next step / submit) button: advance_button_* colours, the advanced_button_*
     * gradient in custom apps, their disabled variants while disabled.
     */
    public static void styleButton(Button button, boolean enabled) {
        button.setEnabled(enabled);
        ConfigurationCore.Configuration configuration = G.getConfiguration();
        String bg1, bg2 = null, fg;
        if (G.isCustomApp()) {
            ConfigurationCore.CustomColors colors = configuration.custom_colors;
            bg1 = enabled ? colors.advanced_button_bg1 : colors.advanced_button_disabled_bg;
            bg2 = enabled ? colors.advanced_button_bg2 : null;
            fg = enabled ? colors.advanced_button_fg : colors.advanced_button_disabled_fg;
        } else {
            ConfigurationCore.Colors colors = configuration.colors;
            bg1 = enabled ? colors.advance_button_bg : colors.advance_button_disabled_bg;
            fg = enabled ? colors.advance_button_fg : colors.advance_button_disabled_fg;
        }
        // A colour the configuration leaves out keeps what the layout gave the button.
        if (!ToolsCore.isNullOrEmpty(bg1)) {
            GradientDrawable background;
            if (ToolsCore.isNullOrEmpty(bg2)) {
                background = new GradientDrawable();
                background.setColor(ToolsCore.fromHtml(bg1));
            } else
                background = new GradientDrawable(G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{ToolsCore.fromHtml(bg1), ToolsCore.fromHtml(bg2)});
            background.setCornerRadius(ToolsCore.dpToPx(configuration.sticker_corner_radius));
            button.setBackground(background);
        }
        if (!ToolsCore.isNullOrEmpty(fg))
            button.setTextColor(ToolsCore.fromHtml(fg));
        button.setTypeface(UiHelper.getIranSansFont(button.getContext()));
    }

    /**
     * Background colour, and the stroke where the card is a MaterialCardView.
     */
    public static void applyCardColors(CardView card, String border, String bg) {
        if (!ToolsCore.isNullOrEmpty(bg))
            card.setCardBackgroundColor(ToolsCore.fromHtml(bg));
        if (card instanceof MaterialCardView && !ToolsCore.isNullOrEmpty(border)) {
            ((MaterialCardView) card).setStrokeColor(ToolsCore.fromHtml(border));
            ((MaterialCardView) card).setStrokeWidth(ToolsCore.dpToPx(1));
        }
    }

    /**
     * A delivery-time option: the card takes bg and every label inside it fg.
     */
    public static void applyOptionColors(CardView card, String fg, String bg) {
        card.setCardBackgroundColor(ToolsCore.fromHtml(bg));
        setTextColors(card, ToolsCore.fromHtml(fg));
    }

    private static void setTextColors(View view, int color) {
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                setTextColors(((ViewGroup) view).getChildAt(i), color);
    }

    /**
     * Read-only stars in the shop's primary colour; a negative rating leaves the value as it is
     * (the caller sets it).
     */
    public static void styleRatingBar(SimpleRatingBar ratingBar, Productcomments.GetProductCommentsData data, float rating) {
        applyStarColors(ratingBar);
        ratingBar.setEditable(false, 0f);
        if (rating >= 0)
            ratingBar.setRating(rating);
    }

    /**
     * A criterion of a new comment: editable in whole stars, starting at the shop's default value.
     */
    public static void setupRatingBar(SimpleRatingBar ratingBar, Productcomments.GetProductCommentsData data, float initial) {
        applyStarColors(ratingBar);
        ratingBar.setEditable(true, 1f);
        ratingBar.setRating(initial);
    }

    private static void applyStarColors(SimpleRatingBar ratingBar) {
        String primary = G.getConfiguration().colors.primary;
        if (!ToolsCore.isNullOrEmpty(primary))
            ratingBar.setStarColors(ToolsCore.fromHtml(primary), Color.parseColor("#DDDDDD"));
    }

    /**
     * A rounded badge (sticker corner radius) in bg with fg text.
     */
    public void applyBadgeColors(TextView label, String bg, String fg) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ToolsCore.fromHtml(bg));
        background.setCornerRadius(G.getConfiguration().sticker_corner_radius * context.getResources().getDisplayMetrics().density);
        label.setBackground(background);
        label.setTextColor(ToolsCore.fromHtml(fg));
    }
}
