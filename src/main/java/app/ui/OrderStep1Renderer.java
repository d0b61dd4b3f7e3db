package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

/**
 * Responsible for rendering the cart page (Step 1).
 * Extends {@link StandardCartProductRow} to leverage shared cart row binding
 * and customization logic, while implementing cart-specific quantity controls
 * and discount interactions.
 */
public class OrderStep1Renderer extends StandardCartProductRow {
    private OrderStep1Activity orderActivity;

    /**
     * Initializes the renderer with the host activity and current cart data.
     *
     * @param activity Host {@link OrderStep1Activity}.
     * @param cart     Loaded cart data.
     */
    public OrderStep1Renderer(OrderStep1Activity activity, OrderCore.GetCartResponse cart) {
        super(activity, cart);
        this.orderActivity = activity;
    }

    /**
     * Creates the quantity-control or delete-only row for a product.
     * <p>
     * Depending on flags:
     * <ul>
     *   <li>Shows full quantity controls (minus, quantity, plus, delete)</li>
     *   <li>OR shows only a delete button (if quantities are hidden)</li>
     * </ul>
     * The controls are inflated against the provided container.
     *
     * @param containerLayout Container layout to inflate the controls against.
     * @param product         Cart product data.
     * @return Quantity/delete row, or {@code null} if quantities are hidden and the product is not deletable.
     */
    private View createProductView(LinearLayout containerLayout, ProductCore.CartProduct product) {
        View customized_product;
        CustomButton btnProductDelete;
        // There is nothing to show when quantities are hidden and the line cannot be removed.
        // Callers check for null before adding the view.
        if (cart.data.hide_qty == 1 && product.deletable == 0) {
            return null;
        }
        // Delete-only mode shows a MATCH_PARENT by WRAP_CONTENT icon button. Because of the return
        // above, the product in this branch is always deletable.
        if (cart.data.hide_qty == 1) {
            btnProductDelete = new CustomButton(this.orderActivity);
            btnProductDelete.setLabel(null, "\ue807");
            btnProductDelete.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            customized_product = btnProductDelete;
        } else {
            // attachToRoot is false, so layout params come from containerLayout but the caller
            // adds the view.
            customized_product = this.orderActivity.getLayoutInflater().inflate(R.layout.cart_product_quantity, containerLayout, false);
            TextView lbl_sub_quantity = customized_product.findViewById(R.id.cartProductLabelSubQuantityLabel);
            TextView lbl_sub_q = customized_product.findViewById(R.id.cartProductLabelSubQuantity);
            CustomButton btnProductMinus = customized_product.findViewById(R.id.cartProductButtonMinus);
            CustomButton btnProductPlus = customized_product.findViewById(R.id.cartProductButtonPlus);
            btnProductDelete = customized_product.findViewById(R.id.cartProductButtonDelete);
            UiHelper.setTextWithDefaultColor(lbl_sub_quantity, Tr.trans("Quantity"));
            UiHelper.styleButton(btnProductPlus, true);
            btnProductPlus.setOnClickListener(v -> OrderStep1Renderer.this.onIncreaseClicked(product, v));
            UiHelper.setTextWithDefaultColor(lbl_sub_q, ToolsCore.displayDigits(String.valueOf(product.quantity)));
            lbl_sub_q.setOnClickListener(v -> OrderStep1Renderer.this.onQuantityClicked(product, v));
            // No listener is attached when the quantity cannot be reduced, so the disabled minus
            // never calls addToCart.
            if (product.quantity_reducible == 0) {
                UiHelper.styleButton(btnProductMinus, false);
                btnProductMinus.setEnabled(false);
            } else {
                UiHelper.styleButton(btnProductMinus, true);
                btnProductMinus.setOnClickListener(v -> OrderStep1Renderer.this.onDecreaseClicked(product, v));
            }
        }
        if (product.deletable == 0) {
            UiHelper.styleButton(btnProductDelete, false);
            btnProductDelete.setEnabled(false);
        } else {
            UiHelper.styleButton(btnProductDelete, true);
            btnProductDelete.setOnClickListener(v -> OrderStep1Renderer.this.onDeleteProductClicked(product, v));
        }
        // getLayoutParams() is non-null in both branches: either set explicitly above, or
        // generated from containerLayout by inflate. Text replaces the icon, so the width shrinks
        // to WRAP_CONTENT with 4dp of side padding.
        if (cart.data.use_delete_text == 1) {
            btnProductDelete.setLabel(Tr.trans("Delete"), null);
            btnProductDelete.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            btnProductDelete.setPadding(ToolsCore.dpToPx(4), 0, ToolsCore.dpToPx(4), 0);
        }
        return customized_product;
    }

    private void onIncreaseClicked(ProductCore.CartProduct product, View v) {
        // This sends a step of 1 in direction "up". The product, attribute, delivery address and
        // customization IDs together name the cart line, so each customization group changes on
        // its own.
        this.orderActivity.addToCart(product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization, "up", 1);
    }

    private void onQuantityClicked(ProductCore.CartProduct product, View v) {
        this.orderActivity.showQuantityDialog(product);
    }

    private void onDecreaseClicked(ProductCore.CartProduct product, View v) {
        // This is the same cart-line key as for increase, with direction "down".
        this.orderActivity.addToCart(product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization, "down", 1);
    }

    private void onDeleteProductClicked(ProductCore.CartProduct product, View v) {
        this.orderActivity.confirmDeleteProduct(product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization);
    }

    private void onDeleteDiscountClicked(OrderCore.CartRule rule, View v) {
        this.orderActivity.confirmDeleteDiscount(rule.id_cart_rule);
    }

    /**
     * Renders discounts inside the cart discounts container.
     * <p>
     * For each discount:
     * <ul>
     *   <li>Binds name and formatted price</li>
     *   <li>Shows a delete button if it is removable</li>
     * </ul>
     * Hides the entire discounts container if no active discounts exist.
     *
     * @param cartDiscounts Container for discount views.
     */
    public void renderDiscounts(ViewGroup cartDiscounts) {
        ViewGroup cart_discounts_inner_container = cartDiscounts.findViewById(R.id.orderStep1DiscountsInnerContainer);
        // The container is cleared before the empty check, so a re-render never keeps stale rows,
        // even when the section is then hidden.
        cart_discounts_inner_container.removeAllViews();
        if (!this.cart.data.hasDiscount()) {
            // Gone, so the section takes no space.
            cartDiscounts.setVisibility(View.GONE);
            return;
        }
        for (OrderCore.CartRule cart_discount : this.cart.data.discounts) {
            ViewGroup dataCartDiscount = (ConstraintLayout) this.orderActivity.getLayoutInflater().inflate(R.layout.cart_discount, cart_discounts_inner_container, false);
            TextView lbl_name = dataCartDiscount.findViewById(R.id.cartDiscountLabelName);
            UiHelper.setTextWithDefaultColor(lbl_name, cart_discount.name);
            // The text direction is chosen by the current language.
            lbl_name.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            TextView lbl_price = dataCartDiscount.findViewById(R.id.cartDiscountLabelPrice);
            UiHelper.setTextWithDefaultColor(lbl_price, cart_discount.price_display);
            CustomButton btn_delete = dataCartDiscount.findViewById(R.id.cartDiscountButtonDelete);
            if (cart_discount.deletable == 1) {
                btn_delete.setText(Tr.trans("Delete voucher"));
                UiHelper.styleButton(btn_delete, true);
                btn_delete.setOnClickListener(v -> onDeleteDiscountClicked(cart_discount, v));
            } else {
                // Invisible, so the button keeps its space in the layout.
                btn_delete.setVisibility(View.INVISIBLE);
            }
            cart_discounts_inner_container.addView(dataCartDiscount);
        }
        // This is needed when an earlier render hid the section.
        cartDiscounts.setVisibility(View.VISIBLE);
    }

    /**
     * Renders all products and gifts into an existing container.
     * <p>
     * For each product row:
     * <ul>
     *   <li>Inflates the main row for a product and binds it via {@code bindProductRow}</li>
     *   <li>Merges customization rows, each with its own quantity controls, into the main row</li>
     *   <li>At the end of a row, binds quantity and total and adds the row to the container;
     *       a product without customizations gets its quantity controls here</li>
     *   <li>Appends gifts at the end without quantity controls, if present</li>
     * </ul>
     * Product views are added to the provided {@code orderStep1Products} container.
     *
     * @param orderStep1Products Container for all product rows.
     */
    public void renderProducts(ViewGroup orderStep1Products) {
        // Tracks whether the current entry is a customization. At the end of a row this decides
        // where the quantity and total come from.
        boolean customized_product_item;
        LinearLayout layoutOfMergedCustomizedProduct = null;
        View customized_product_to_add_buttons = null;
        View main_product = null;
        int main_product_quantity = 0;
        String main_product_total = null;
        // With an empty product list this is -1, so the loop below never runs and only gifts, if
        // any, are rendered.
        int i_last_position = cart.data.products.size() - 1;
        boolean has_gifts = cart.data.gifts != null && cart.data.gifts.size() > 0;
        for (int i = 0; i < this.cart.data.products.size(); i++) {
            ProductCore.CartProduct customized_data = this.cart.data.products.get(i);
            ProductCore.CartProduct customized_data_i_plus_1 = null;
            if (i < i_last_position) {
                customized_data_i_plus_1 = this.cart.data.products.get(i + 1);
            }
            // The list is flat: each product entry is followed by its customization entries. A row
            // ends when the next entry is a product or this is the last entry. For example, [P1,
            // C1a, C1b, P2] closes rows at i = 2 (P1 with two customizations) and i = 3 (P2
            // alone).
            boolean is_end_of_row = (i < i_last_position && customized_data_i_plus_1 != null && customized_data_i_plus_1.isProduct()) || (i == i_last_position && has_gifts) || i == i_last_position;
            if (customized_data.isProduct()) {
                // Saved here because a row with customizations is closed on a later entry, when
                // customized_data no longer refers to the product.
                main_product_quantity = customized_data.quantity;
                main_product_total = customized_data.total_display;
                main_product = this.orderActivity.getLayoutInflater().inflate(R.layout.cart_product_main, orderStep1Products, false);
                layoutOfMergedCustomizedProduct = main_product.findViewById(R.id.cartProductInnerContainer);
                bindProductRow(customized_data, main_product);
                customized_product_item = false;
            } else {
                // A customization entry seen before any product has no row to merge into and is
                // dropped.
                if (layoutOfMergedCustomizedProduct != null) {
                    ViewGroup customized_product = createCustomizationViews(customized_data);
                    layoutOfMergedCustomizedProduct.addView(customized_product);
                    // Each customization gets its own quantity controls inside its own group, not
                    // in the main row.
                    customized_product_to_add_buttons = createProductView(layoutOfMergedCustomizedProduct, customized_data);
                    if (customized_product_to_add_buttons != null) {
                        customized_product.addView(customized_product_to_add_buttons);
                    }
                }
                customized_product_item = true;
            }
            if (is_end_of_row) {
                // The row ended on a customization, so the product's saved quantity and total are
                // bound.
                if (customized_product_item) {
                    if (main_product != null) {
                        bindQuantityAndTotal(main_product, main_product_quantity, main_product_total);
                    }
                } else {
                    // A product without customizations gets its controls directly in the main
                    // row's inner container. It is bound with quantity 0 and its own total.
                    customized_product_to_add_buttons = createProductView(layoutOfMergedCustomizedProduct, customized_data);
                    if (customized_product_to_add_buttons != null) {
                        layoutOfMergedCustomizedProduct.addView(customized_product_to_add_buttons);
                    }
                    bindQuantityAndTotal(main_product, 0, customized_data.total_display);
                }
                orderStep1Products.addView(main_product);
            }
        }
        if (has_gifts) {
            int i_last_gift_position = cart.data.gifts.size() - 1;
            for (int i_gifts = 0; i_gifts < cart.data.gifts.size(); i_gifts++) {
                ProductCore.CartProduct gift_data = this.cart.data.gifts.get(i_gifts);
                // Gifts use the same grouping, but their customization entries are not rendered.
                // The row total comes from the last entry of the group.
                boolean is_end_of_gift_row = (i_gifts < i_last_gift_position && this.cart.data.gifts.get(i_gifts + 1).isProduct()) || i_gifts == i_last_gift_position;
                if (gift_data.isProduct()) {
                    main_product = this.orderActivity.getLayoutInflater().inflate(R.layout.cart_product_main, orderStep1Products, false);
                    bindProductRow(gift_data, main_product);
                }
                if (is_end_of_gift_row && main_product != null) {
                    bindQuantityAndTotal(main_product, 0, gift_data.total_display);
                    orderStep1Products.addView(main_product);
                }
            }
        }
    }
}
