/*
 * Builds the order-step-1 cart views from cart: product cards with their customization rows and
 * quantity controls, voucher rows, and gift cards, coloured from the configuration. Products are
 * walked in list order. Each row whose isProduct() is true opens a new card, and the following
 * non-product rows are added inside that card as customization views until the next product or the
 * end of the list. Click handlers only forward to the step-1 activity, which performs quantity
 * changes, shows the quantity dialog and asks for delete confirmation.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jamedad.R;

import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class CartProductsRenderer extends CustomizedCartProductRow {
    private OrderStep1Activity step1Activity;
    /**
     * The three control colours are parsed once in the constructor from custom_colors and reused
     * for every row.
     */
    private int incColor;
    private int decColor;
    private int deleteColor;
    private static final int TOP_PADDING = ToolsCore.dpToPx(8);

    public CartProductsRenderer(OrderStep1Activity step1Activity,
                                OrderCore.GetCartResponse cartResponse) {

        super(step1Activity, cartResponse);
        this.step1Activity = step1Activity;
        incColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_inc_fg);
        decColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_dec_fg);
        deleteColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_delete_fg);
    }

    // region Quantity

    private View buildQuantityView(LinearLayout parent, ProductCore.CartProduct cp, boolean isParent){
        // Returns null when the cart hides quantities, so every caller checks before adding the
        // row.
        if(cart.data.hide_qty==1)
            return null;

        View v = step1Activity.getLayoutInflater().inflate(R.layout.cart_product_quantity_custom,parent,false);
        v.setPadding(0, TOP_PADDING,0,0);
        TextView qtyTitle = v.findViewById(R.id.cartProductQuantityCustomQtyLabel);
        TextView qtyDisplay = v.findViewById(R.id.cartProductQuantityCustomQtyDisplay);
        CustomButton minus = v.findViewById(R.id.cartProductQuantityCustomMinus);
        CustomButton plus = v.findViewById(R.id.cartProductQuantityCustomPlus);
        CustomButton delete = v.findViewById(R.id.cartProductQuantityCustomDelete);

        UiHelper.setTextWithDefaultColor(qtyTitle, Tr.trans("Quantity"));
        plus.setTextColor(incColor);
        plus.setOnClickListener(b -> onIncrease(cp,b));

        UiHelper.setTextWithDefaultColor(qtyDisplay, ToolsCore.displayDigits(String.valueOf(cp.quantity)));
        qtyDisplay.setOnClickListener(t-> onQuantityClick(cp,t));

        // A line whose quantity cannot be reduced keeps a disabled minus button in its default
        // colour, with no listener.
        if(cp.quantity_reducible==0) {
            minus.setEnabled(false);
        } else {
            minus.setTextColor(decColor);
            minus.setOnClickListener(b -> onDecrease(cp, b));
        }

        // Delete shows here only when isParent is true and deletable is non-zero. renderProducts
        // passes true for customization rows and false for plain product rows. Otherwise the
        // button is removed from the layout with GONE.
        if(isParent && cp.deletable!=0) {
            delete.setTextColor(deleteColor);
            delete.setOnClickListener(b->onDeleteProduct(cp,b));
        } else
            delete.setVisibility(View.GONE);

        // With use_delete_text set to 1, the button shows a text label, its width follows the
        // text, and it gets 4dp side padding.
        if(cart.data.use_delete_text==1) {
            delete.setLabel(Tr.trans("Delete"),null);
            delete.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            delete.setPadding(ToolsCore.dpToPx(4),0,ToolsCore.dpToPx(4),0);
        }

        return v;
    }

    /**
     * Asks the activity for a one-step "up" change. Product, combination, delivery address and
     * customization ids together select the cart line, and onDecrease uses the same ids with
     * "down".
     */
    private void onIncrease(ProductCore.CartProduct cp, View view) {
        step1Activity.addToCart(cp.id_product, cp.id_product_attribute,
                cp.id_address_delivery, cp.id_customization, "up", 1);
    }

    private void onQuantityClick(ProductCore.CartProduct cp,View view) {
        step1Activity.showQuantityDialog(cp);
    }

    private void onDecrease(ProductCore.CartProduct cp, View view) {
        step1Activity.addToCart(cp.id_product, cp.id_product_attribute,
                cp.id_address_delivery, cp.id_customization, "down", 1);
    }

    /**
     * Deletion goes through the activity's confirmation rather than removing the line directly, as
     * does onDeleteClick.
     */
    private void onDeleteProduct(ProductCore.CartProduct cp, View view) {
        step1Activity.confirmDeleteProduct(cp.id_product, cp.id_product_attribute, cp.id_address_delivery,
                cp.id_customization);
    }

    //endregion

    //region Discounts

    private void onDiscountClick(OrderCore.CartRule discount, View view) {
        step1Activity.confirmDeleteDiscount(discount.id_cart_rule);
    }

    //endregion

    //region Delete

    private void onDeleteClick(ProductCore.CartProduct cp,View view) {
        step1Activity.confirmDeleteProduct(cp.id_product, cp.id_product_attribute, cp.id_address_delivery,
                cp.id_customization);
    }

    //endregion

    // region Renderer

    public void renderDiscounts(ViewGroup container) {

        // Old voucher rows are cleared first, so repeated calls do not stack them. With no
        // discounts, the whole container is hidden and the title is not set.
        ViewGroup parent = container.findViewById(R.id.orderStep1DiscountsInnerContainer);
        parent.removeAllViews();

        if(!cart.data.hasDiscount())
            { container.setVisibility(View.GONE); return; }

        int color = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg);
        for(OrderCore.CartRule discount : cart.data.discounts) {
            View v = step1Activity.getLayoutInflater().inflate(R.layout.cart_discount_custom,parent,false);
            TextView symbol = v.findViewById(R.id.cartDiscountCustomSymbol);
            symbol.setTextColor(color);
            TextView name = v.findViewById(R.id.cartDiscountCustomName);
            name.setText(discount.name);
            name.setTextColor(color);
            // Text direction follows the localization's is_rtl flag, so names and prices line up
            // with the language.
            name.setTextDirection(G.getLocalization().is_rtl==1?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
            TextView display = v.findViewById(R.id.cartDiscountCustomPrice);
            display.setText(discount.price_display);
            display.setTextColor(color);
            display.setTextDirection(G.getLocalization().is_rtl==1?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);

            // Only deletable vouchers get a click listener. Others hide the symbol while keeping
            // its space (INVISIBLE) and clear the row's foreground, which View.setForeground
            // supports from API 23 (M).
            if(discount.deletable==1)
                v.setOnClickListener(view->onDiscountClick(discount,view));
            else {
                symbol.setVisibility(View.INVISIBLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    v.setForeground(null);
            }

            parent.addView(v);
        }
        TextView title = container.findViewById(R.id.orderStep1LabelUsedVouchers);
        title.setText(Tr.trans("Your vouchers:"));
        title.setTextColor(color);

        container.setVisibility(View.VISIBLE);

    }

    /**
     * Appends cards to mainContainer without clearing it first.
     */
    public void renderProducts(ViewGroup mainContainer) {
        int border = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cards_border);

        int last = cart.data.products.size() - 1;
        ArrayList<ProductCore.CartProduct> gifts = cart.data.gifts;
        boolean giftsRegistered = (gifts!=null&&gifts.size()>0);
        LinearLayout container = null;
        MaterialCardView card = null;
        for (int i = 0; i < cart.data.products.size(); i++) {
            ProductCore.CartProduct cp = cart.data.products.get(i);
            // Marks the row that closes the current card: either the next row is a product, or
            // this is the last row and gifts follow. Example with rows [P, C, C, P] and no gifts:
            // i=0 and i=1 are false, i=2 is true, and i=3 closes as the last row, giving two
            // cards.
            boolean isBottomProduct = (i<last && cart.data.products.get(i+1).isProduct()) ||
                (i==last && giftsRegistered);
            boolean isProduct;

            if (cp.isProduct()) {
                card = (MaterialCardView) step1Activity.getLayoutInflater().inflate(R.layout.cart_product_main_custom, mainContainer, false);
                container = card.findViewById(R.id.cartProductCustomInnerContainer);
                bindCustomizedProduct(cp, card);
                isProduct = true;

            } else {
                // A customization row is attached only once a product card has been opened; a
                // leading non-product row is built and then not added. Its quantity row is built
                // with isParent true, so it can carry its own delete button.
                ViewGroup v = createCustomizationViews(cp);
                if (container != null){
                    container.addView(v);

                    View qtyRow = buildQuantityView(container,cp,true);
                    if(qtyRow!=null)
                        v.addView(qtyRow);
                }
                isProduct = false;
            }

            // The current card is finished when the next row starts a new product or the list ends
            if (isBottomProduct || i==last) {
                // card and container still refer to the most recently opened product card, which
                // is finished here with separator colours, card style and its delete button.
                View deleteSeparator = card.findViewById(R.id.cartProductCustomSeparatorBeforeDelete);
                View priceSeparator = card.findViewById(R.id.cartProductCustomSeparatorBeforePrice);

                priceSeparator.setBackgroundColor(border);
                deleteSeparator.setBackgroundColor(border);
                ViewStyler.styleCard(card);
                CustomButton delete = card.findViewById(R.id.cartProductCustomDelete);

                // isProduct describes the closing row. A card that ends on a customization row
                // gets no card-level delete button, because each deletable customization row shows
                // its own in its quantity row.
                if (isProduct && cp.deletable != 0) {
                    delete.setLabel(Tr.trans("Delete"), "\ue807");
                    delete.setTextColor(deleteColor);
                    delete.setOnClickListener(b -> onDeleteClick(cp, b));
                    delete.refresh();
                } else {
                    deleteSeparator.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                }

                // A product with no customization rows gets its quantity row at the card top,
                // built with isParent false, so that row never shows delete.
                if(isProduct){
                    View qtyRow = buildQuantityView(container,cp,false);
                    if(qtyRow!=null){
                        ViewGroup topContainer = card.findViewById(R.id.cartProductCustomTopContainer);
                        topContainer.addView(qtyRow);
                    }
                }

                mainContainer.addView(card);
            }
        }

        // Each gift gets its own card, added after all products, with no quantity row, delete
        // button or ViewStyler styling.
        if(giftsRegistered){
            for(ProductCore.CartProduct cp : cart.data.gifts) {
                MaterialCardView v = (MaterialCardView) step1Activity.getLayoutInflater().inflate(R.layout.cart_product_main_custom,mainContainer,false);
                bindCustomizedProduct(cp,v);
                mainContainer.addView(v);
            }
        }

    }

    // endregion

}
