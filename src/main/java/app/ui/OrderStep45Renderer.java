package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.jamedad.R;

import ir.torravel.prestashop.Activities.OrderStep45Activity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

/**
 * Responsible for rendering the checkout/confirmation page (Steps 4–5).
 * Extends {@link CustomizedCartProductRow} to reuse customization and binding logic,
 * while implementing checkout-specific read-only discount rows and grouped products.
 */
public class OrderStep45Renderer extends CustomizedCartProductRow {

    /**
     * Initializes the renderer with the host activity and current cart data.
     *
     * @param activity Host {@link OrderStep45Activity}.
     * @param cart     Loaded cart data.
     */
    public OrderStep45Renderer(OrderStep45Activity activity, OrderCore.GetCartResponse cart) {
        super(activity, cart);
    }

    /**
     * Renders read-only discounts into the provided container.
     * <p>
     * Unlike the cart page, these discounts cannot be deleted.
     * The entire section is hidden if no discounts are active.
     *
     * @param cartDiscounts Container for discount views.
     */
    public void renderDiscounts(ViewGroup cartDiscounts) {
        // Only the hidden state is set here. A section with discounts keeps whatever visibility it
        // already has.
        if(!this.cart.data.hasDiscount()){
            cartDiscounts.setVisibility(View.GONE);
            return;
        }
        TextView lbl_your_vouchers = cartDiscounts.findViewById(R.id.orderStep45LabelVouchers);
        // With custom colors the text is set directly and tinted with cart_vouchers_fg. Otherwise
        // UiHelper.setTextWithDefaultColor gives it the default text colour.
        if(G.isCustomApp()){
            lbl_your_vouchers.setText(Tr.trans("Your vouchers:"));
            lbl_your_vouchers.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg).intValue());
        } else {
            UiHelper.setTextWithDefaultColor(lbl_your_vouchers, Tr.trans("Your vouchers:"));
        }
        ViewGroup cart_discounts_inner_container = cartDiscounts.findViewById(R.id.orderStep45DiscountsInnerContainer);
        for (OrderCore.CartRule cart_discount : this.cart.data.discounts) {
            ViewGroup dataCartDiscount = (ConstraintLayout)
                    activity.getLayoutInflater().inflate(R.layout.cart_discount_readonly, cart_discounts_inner_container, false);
            TextView lbl_name = dataCartDiscount.findViewById(R.id.cartDiscountLabelName);
            lbl_name.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            TextView lbl_price = dataCartDiscount.findViewById(R.id.cartDiscountLabelPrice);
            if(G.isCustomApp()){
                lbl_name.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg).intValue());
                lbl_price.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg).intValue());
                lbl_name.setText(cart_discount.name);
                lbl_price.setText(cart_discount.price_display);
            } else {
                UiHelper.setTextWithDefaultColor(lbl_name, cart_discount.name);
                UiHelper.setTextWithDefaultColor(lbl_price, cart_discount.price_display);
            }
            cart_discounts_inner_container.addView(dataCartDiscount);
        }
    }

    /**
     * Renders read-only product rows into the container.
     * <p>
     * For each main product:
     * <ul>
     *   <li>Inflates a styled custom row</li>
     *   <li>Binds product data via {@code bindCustomizedProduct}</li>
     *   <li>Merges its customization rows into the same card</li>
     *   <li>Hides delete-related UI and applies card styling</li>
     * </ul>
     * Gifts are rendered at the end in a non-styled form if present.
     *
     * @param orderStep45Products Container for all product rows.
     */
    public void renderProducts(ViewGroup orderStep45Products) {
        MaterialCardView customized_product = null;
        LinearLayout layoutOfMergedCustomizedProduct = null;
        // The border color is read once per render and applied to the price separator of every
        // card.
        int cards_border = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cards_border);
        int i_last_position = this.cart.data.products.size() - 1;
        boolean has_gifts = this.cart.data.gifts != null && this.cart.data.gifts.size() > 0;
        for (int i = 0; i < this.cart.data.products.size() ; i++) {
            ProductCore.CartProduct customized_data = this.cart.data.products.get(i);
            ProductCore.CartProduct customized_data_i_plus_1 = null;
            if(i < i_last_position) customized_data_i_plus_1 = this.cart.data.products.get(i+1);
            // Rows end as on the cart page: when the next entry is a product, or this is the last
            // entry.
            boolean is_end_of_row = (i < i_last_position && customized_data_i_plus_1 != null  && customized_data_i_plus_1.isProduct()) || (i == i_last_position && has_gifts) || i == i_last_position;
            ViewGroup customized_product_group_to_add;
            if(customized_data.isProduct()){
                customized_product_group_to_add = customized_product =
                        (MaterialCardView) activity.getLayoutInflater().inflate(R.layout.cart_product_main_custom, orderStep45Products, false);
                layoutOfMergedCustomizedProduct = customized_product.findViewById(R.id.cartProductCustomInnerContainer);
                bindCustomizedProduct(customized_data, customized_product);
            } else {
                // Customization groups are merged into the current card. Groups that come before
                // any product are created but never attached.
                customized_product_group_to_add = createCustomizationViews(customized_data);
                if(layoutOfMergedCustomizedProduct != null) layoutOfMergedCustomizedProduct.addView(customized_product_group_to_add);
            }
            // A finished card is styled and added, and its delete UI is hidden because this step
            // is read-only.
            if(is_end_of_row){
                customized_product.findViewById(R.id.cartProductCustomSeparatorBeforePrice).setBackgroundColor(cards_border);
                ViewStyler.styleCard(customized_product);
                orderStep45Products.addView(customized_product);
                customized_product.findViewById(R.id.cartProductCustomSeparatorBeforeDelete).setVisibility(View.GONE);
                customized_product.findViewById(R.id.cartProductCustomDelete).setVisibility(View.GONE);
            }
        }
        if(has_gifts){
            for (ProductCore.CartProduct gift_data : this.cart.data.gifts) {
                // Each gift entry becomes its own card, with no grouping and no card styling. The
                // root of cart_product_main_custom must be a MaterialCardView for this cast.
                MaterialCardView gift_product = (MaterialCardView) activity.getLayoutInflater().inflate(R.layout.cart_product_main_custom, orderStep45Products, false);
                bindCustomizedProduct(gift_data, gift_product);
                orderStep45Products.addView(gift_product);
            }
        }
    }
}
