/*
 * Binds a cart product into the customized row layout, whose colours come from the configuration's
 * custom_colors, and builds the panel of customization pictures and texts. Cover and details go
 * through the inherited bindCover and bindDetails, after which availability, price, discount and
 * final price are filled here. Colours are read once: the sticker corner radius when the class is
 * loaded and the three price colours when each instance is built, so both need the configuration
 * already available and neither picks up later configuration changes.
 */
package app.ui;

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

public class CustomizedCartProductRow extends ProductRowBinder {
    private static final int stickerCornerRadiusPx = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);

    private int oldPriceColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_old_price_fg);
    private int discountColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_discount_fg);
    private int finalPriceColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_final_price_fg);

    CustomizedCartProductRow(SavedCartsActivity activity, OrderCore.GetCartResponse orderCartResponse) {
        super(activity, orderCartResponse);
    }

    /**
     * Builds a vertical panel with one ImageView per picture field at the configured dp size,
     * followed by one TextView per text field; a null list is skipped.
     */
    ViewGroup createCustomizationViews(ProductCore.CartProduct cartProduct) {
        LinearLayout customization = new LinearLayout(activity);
        customization.setOrientation(LinearLayout.VERTICAL);
        // A top margin of DEFAULT_PADDING separates the panel from the row content above it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        layoutParams.setMargins(0, DEFAULT_PADDING, 0, 0);
        customization.setLayoutParams(layoutParams);
        customization.setPadding(INNER_PADDING, INNER_PADDING, INNER_PADDING, INNER_PADDING);

        if (cartProduct.picture != null) {
            for (CustomizationCore.CustomizationField cf : cartProduct.picture) {
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_width),
                        ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_height)));
                // loadImage returns early on an empty url, so such a field still takes an empty
                // slot of the configured size.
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
     * Relies on the container holding the cartProductCustom* views; fills cover and details, then
     * the availability sticker, then the price block.
     */
    void bindCustomizedProduct(ProductCore.CartProduct cartProduct, View container) {
        ImageView cover = container.findViewById(R.id.cartProductCustomCover);
        bindCover(cartProduct, cover);

        TextView lblName = container.findViewById(R.id.cartProductCustomName);
        TextView lblReference = container.findViewById(R.id.cartProductCustomReference);
        TextView lblISBN = container.findViewById(R.id.cartProductCustomISBN);
        TextView lblEAN = container.findViewById(R.id.cartProductCustomEAN);
        TextView lblUPC = container.findViewById(R.id.cartProductCustomUPC);
        TextView lblAttributes = container.findViewById(R.id.cartProductCustomAttributes);
        bindDetails(cartProduct, lblName, lblReference, lblISBN, lblEAN, lblUPC, lblAttributes);

        TextView lblAvailability = container.findViewById(R.id.cartProductCustomAvailabilityDisplay);
        // ok stays false when the display text is empty or the status is not "in", "out" or "oos";
        // for example status "pending" sets the text but the whole availability container is
        // hidden below.
        boolean ok = false;
        if (!ToolsCore.isNullOrEmpty(cartProduct.availability_display)) {
            lblAvailability.setText(cartProduct.availability_display);
            // A non-empty display needs a non-null status, because a switch on a null String
            // throws NullPointerException.
            switch (cartProduct.availability_status) {
                case "in":
                    ok = true;
                    // Stickers use the configured corner radius converted from dp to px, with
                    // success, danger or prebuy colours per status.
                    lblAvailability.setBackground(HomeLayoutBuilder.createCornerBackground(G.getConfiguration().custom_colors.success_bg, stickerCornerRadiusPx));
                    lblAvailability.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.success_fg));
                    break;
                case "out":
                    ok = true;
                    lblAvailability.setBackground(HomeLayoutBuilder.createCornerBackground(G.getConfiguration().custom_colors.danger_bg, stickerCornerRadiusPx));
                    lblAvailability.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.danger_fg));
                    break;
                case "oos":
                    ok = true;
                    lblAvailability.setBackground(HomeLayoutBuilder.createCornerBackground(G.getConfiguration().custom_colors.prebuy_bg, stickerCornerRadiusPx));
                    lblAvailability.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.prebuy_fg));
                    break;
            }
        }

        if (ok) {
            HomeLayoutBuilder.setTextWithDefaultColor(container.findViewById(R.id.cartProductCustomAvailabilityLabel), Tr.trans("Availability"));
        } else {
            container.findViewById(R.id.cartProductCustomAvailabilityContainer).setVisibility(View.GONE);
        }

        TextView lblPriceLabel = container.findViewById(R.id.cartProductCustomPriceLabel);
        TextView lblPrice = container.findViewById(R.id.cartProductCustomPriceDisplay);
        TextView lblReductionLabel = container.findViewById(R.id.cartProductCustomReductionLabel);
        TextView lblReduction = container.findViewById(R.id.cartProductCustomReductionDisplay);
        TextView lblFinalPriceLabel = container.findViewById(R.id.cartProductCustomFinalPriceLabel);
        TextView lblFinalPrice = container.findViewById(R.id.cartProductCustomFinalPriceDisplay);
        // Only the value 1 shows the old price and discount in their own colours; any other value,
        // such as 0, hides all four views and leaves just the final price.
        if (cartProduct.price_display_is_special == 1) {
            lblPriceLabel.setText(Tr.trans("Price"));
            lblPrice.setText(cartProduct.old_price_display);
            lblReductionLabel.setText(Tr.trans("Discount"));
            lblReduction.setText(cartProduct.reduction_display);
            lblPriceLabel.setTextColor(oldPriceColor);
            lblPrice.setTextColor(oldPriceColor);
            lblReductionLabel.setTextColor(discountColor);
            lblReduction.setTextColor(discountColor);
        } else {
            lblPriceLabel.setVisibility(View.GONE);
            lblPrice.setVisibility(View.GONE);
            lblReductionLabel.setVisibility(View.GONE);
            lblReduction.setVisibility(View.GONE);
        }
        // The final price is always shown, whether or not a discount applies.
        lblFinalPriceLabel.setText(Tr.trans("Final price"));
        lblFinalPrice.setText(cartProduct.price_display);
        lblFinalPriceLabel.setTextColor(finalPriceColor);
        lblFinalPrice.setTextColor(finalPriceColor);
    }

}
