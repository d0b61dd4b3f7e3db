/*
 * Binds a cart product into the standard row layout using the configuration's colors palette, and
 * builds its customization panel and its quantity and total section. bindProductRow fills cover
 * and details through the inherited bindCover and bindDetails, then shows availability, price, old
 * price and discount, hiding each section whose data is missing. Unlike the customized row, the
 * old price and discount do not depend on price_display_is_special: each appears whenever its text
 * is non-empty, while the flag only picks the price colours.
 */
package app.ui;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomizationCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

public class StandardCartProductRow extends ProductRowBinder {

    StandardCartProductRow(SavedCartsActivity activity, OrderCore.GetCartResponse orderCartResponse) {
        super(activity, orderCartResponse);
    }

    /**
     * Unlike the customized row, the panel gets a rounded cart_customization_bg background with
     * radius 5; picture fields come before text fields, and a null list is skipped.
     */
    ViewGroup createCustomizationViews(ProductCore.CartProduct cartProduct) {
        LinearLayout customization = new LinearLayout(activity);
        customization.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        layoutParams.setMargins(0, DEFAULT_PADDING, 0, 0);
        customization.setLayoutParams(layoutParams);
        customization.setBackground(HomeLayoutBuilder.createCornerBackground(G.getConfiguration().colors.cart_customization_bg, 5));
        customization.setPadding(INNER_PADDING, INNER_PADDING, INNER_PADDING, INNER_PADDING);

        if (cartProduct.picture != null) {
            for (CustomizationCore.CustomizationField cf : cartProduct.picture) {
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_width),
                        ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_height)));
                // The ImageView is added even for an empty url, leaving a blank slot of the
                // configured size.
                if (!ToolsCore.isNullOrEmpty(cf.url))
                    CartImageLoader.loadImage(activity, cf.url, imageView);
                customization.addView(imageView);
            }
        }
        if (cartProduct.text != null) {
            for (CustomizationCore.CustomizationField cf : cartProduct.text) {
                TextView lblText = new TextView(activity);
                String str = ToolsCore.buildCustomizationFieldLabel(cf.name, cf.value);
                HomeLayoutBuilder.setTextWithDefaultColor(lblText, str);
                lblText.setTypeface(typeface);
                customization.addView(lblText);
            }
        }

        return customization;
    }

    /**
     * The quantity shows only when it is above zero and cart.data.hide_qty is 0; for example
     * quantity 3 with hide_qty 0 is shown, while quantity 0 or hide_qty 1 hides both label and
     * value.
     */
    void bindQuantityAndTotal(View container, int quantity, String total) {
        TextView quantityLabel = container.findViewById(R.id.cartProductLabelQuantityLabel);
        TextView lblQuantity = container.findViewById(R.id.cartProductLabelQuantity);
        if (quantity > 0 && cart.data.hide_qty == 0) {
            HomeLayoutBuilder.setTextWithDefaultColor(quantityLabel, Tr.trans("Quantity"));
            HomeLayoutBuilder.setTextWithDefaultColor(lblQuantity,
                    ToolsCore.displayDigits(String.valueOf(quantity)));
        } else {
            quantityLabel.setVisibility(View.GONE);
            lblQuantity.setVisibility(View.GONE);
        }

        // The total is always shown, as the caller's already formatted string, in the normal price
        // colours.
        TextView lblTotalLabel = container.findViewById(R.id.cartProductLabelTotalLabel);
        lblTotalLabel.setText(Tr.trans("Total"));
        lblTotalLabel.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.price_bg));
        lblTotalLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.price_fg));
        TextView lblTotal = container.findViewById(R.id.cartProductLabelTotal);
        lblTotal.setText(total);
        lblTotal.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.price_bg));
        lblTotal.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.price_fg));
    }

    /**
     * Relies on the container holding the cartProduct* views of the standard layout.
     */
    void bindProductRow(ProductCore.CartProduct cartProduct, View container) {
        ImageView cover = container.findViewById(R.id.cartProductCover);
        bindCover(cartProduct, cover);

        TextView lblName = container.findViewById(R.id.cartProductLabelName);
        TextView lblReference = container.findViewById(R.id.cartProductLabelReference);
        TextView lblISBN = container.findViewById(R.id.cartProductLabelISBN);
        TextView lblEAN = container.findViewById(R.id.cartProductLabelEAN);
        TextView lblUPC = container.findViewById(R.id.cartProductLabelUPC);
        TextView lblAttributes = container.findViewById(R.id.cartProductLabelAttributes);
        bindDetails(cartProduct, lblName, lblReference, lblISBN, lblEAN, lblUPC, lblAttributes);

        TextView lblAvailability = container.findViewById(R.id.cartProductLabelAvailability);
        // ok is set only for the statuses "in", "out" and "oos"; an empty display text or any
        // other status hides the availability container, and a non-empty text with a null status
        // throws NullPointerException in the switch.
        boolean ok = false;
        if (!ToolsCore.isNullOrEmpty(cartProduct.availability_display)) {
            lblAvailability.setText(cartProduct.availability_display);
            String fg;
            switch (cartProduct.availability_status) {
                case "in":
                    ok = true;
                    // The background keeps the default corner shape, and only the colours change
                    // per status.
                    lblAvailability.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.success_bg));
                    fg = G.getConfiguration().colors.success_fg;
                    lblAvailability.setTextColor(ToolsCore.fromHtml(fg));
                    break;
                case "out":
                    ok = true;
                    lblAvailability.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.danger_bg));
                    fg = G.getConfiguration().colors.danger_fg;
                    lblAvailability.setTextColor(ToolsCore.fromHtml(fg));
                    break;
                case "oos":
                    ok = true;
                    lblAvailability.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.prebuy_bg));
                    fg = G.getConfiguration().colors.prebuy_fg;
                    lblAvailability.setTextColor(ToolsCore.fromHtml(fg));
                    break;
            }
        }

        if (ok) {
            HomeLayoutBuilder.setTextWithDefaultColor(container.findViewById(R.id.cartProductLabelAvailabilityLabel),
                Tr.trans("Availability"));
        } else {
            container.findViewById(R.id.cartProductAvailabilityContainer).setVisibility(View.GONE);
        }

        // The price label is always set; only the value's colours depend on the special flag.
        HomeLayoutBuilder.setTextWithDefaultColor(container.findViewById(R.id.cartProductLabelPriceLabel),
                Tr.trans("Price"));

        TextView lblPrice = container.findViewById(R.id.cartProductLabelPriceDisplay);
        lblPrice.setText(cartProduct.price_display);
        String fg;
        // A value of 1 uses the reduced_price colours, and any other value uses the normal price
        // colours.
        if (cartProduct.price_display_is_special == 1) {
            lblPrice.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.reduced_price_bg));
            fg = G.getConfiguration().colors.reduced_price_fg;
        } else {
            lblPrice.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.price_bg));
            fg = G.getConfiguration().colors.price_fg;
        }
        lblPrice.setTextColor(ToolsCore.fromHtml(fg));

        // An empty old price hides its container; otherwise the text is struck through, and the
        // flag is OR-ed in so the view's other paint flags stay set.
        if (ToolsCore.isNullOrEmpty(cartProduct.old_price_display)) {
            container.findViewById(R.id.cartProductOldPriceContainer).setVisibility(View.GONE);
        } else {
            TextView lblOldPrice = container.findViewById(R.id.cartProductLabelOldPriceDisplay);
            lblOldPrice.setText(cartProduct.old_price_display);
            lblOldPrice.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.old_price_bg));
            lblOldPrice.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.old_price_fg));
            lblOldPrice.setPaintFlags(lblOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The discount section follows the same rule and is shown whenever reduction_display is
        // non-empty.
        if (ToolsCore.isNullOrEmpty(cartProduct.reduction_display)) {
            container.findViewById(R.id.cartProductReductionContainer).setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextWithDefaultColor(container.findViewById(R.id.cartProductLabelReductionLabel),
                    Tr.trans("Discount"));
            TextView lblReduction = container.findViewById(R.id.cartProductLabelReductionDisplay);
            lblReduction.setText(cartProduct.reduction_display);
            lblReduction.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(G.getConfiguration().colors.reduction_bg));
            lblReduction.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.reduction_fg));
        }

    }

}
