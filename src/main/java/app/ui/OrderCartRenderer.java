/*
 * Renders a read-only order cart on top of StandardCartProductRow's row binding: renderDiscounts
 * fills the voucher section, and renderProducts turns the flat products and gifts lists into one
 * view per main product. In those lists, an entry for which isProduct() is true starts a new row,
 * and the entries that follow it up to the next such entry are its customizations, nested in that
 * row's inner container. A row is bound with its quantity and total and added once the entry that
 * ends it has been processed.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.OrderStep45Activity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

public class OrderCartRenderer extends StandardCartProductRow {
    public OrderCartRenderer(OrderStep45Activity activity, OrderCore.GetCartResponse response) {
        super(activity, response);
    }

    private View createQuantityView(LinearLayout innerContainer, ProductCore.CartProduct product) {
        // hide_qty of 1 hides the quantity block, and the caller skips a null result.
        if (cart.data.hide_qty == 1)
            return null;

        ViewGroup quantityLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.cart_product_quantity_read_only, innerContainer, false);
        // Full width, wrap-content height, zero weight and no margins inside innerContainer.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(0, 0, 0, 0);
        quantityLayout.setLayoutParams(params);

        TextView quantityLabel = quantityLayout.findViewById(R.id.cartProductReadOnlyLabelSubQuantityLabel);
        HomeLayoutBuilder.setTextWithDefaultColor(quantityLabel, Tr.trans("Quantity"));

        TextView quantity = quantityLayout.findViewById(R.id.cartProductReadOnlyLabelSubQuantity);
        HomeLayoutBuilder.setTextWithDefaultColor(quantity, ToolsCore.displayDigits(String.valueOf(product.quantity)));
        return quantityLayout;
    }

    public void renderDiscounts(ViewGroup container) {
        // Without discounts, the section is hidden; otherwise one read-only row is appended per
        // discount and the section is then shown.
        if (!cart.data.hasDiscount()) {
            container.setVisibility(View.GONE);
            return;
        }

        HomeLayoutBuilder.setTextWithDefaultColor(container.findViewById(R.id.orderStep45LabelVouchers), Tr.trans("Your vouchers:"));
        ViewGroup innerContainer = container.findViewById(R.id.orderStep45DiscountsInnerContainer);

        for (OrderCore.CartRule discount : cart.data.discounts) {
            ViewGroup discountLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.cart_discount_readonly, innerContainer, false);

            TextView discountName = discountLayout.findViewById(R.id.cartDiscountLabelName);
            HomeLayoutBuilder.setTextWithDefaultColor(discountName, discount.name);
            // The direction follows the localization's is_rtl flag, not the text of the name.
            discountName.setTextDirection(G.getLocalization().is_rtl == 1 ? TextView.TEXT_DIRECTION_RTL : TextView.TEXT_DIRECTION_LTR);
            HomeLayoutBuilder.setTextWithDefaultColor(discountLayout.findViewById(R.id.cartDiscountLabelPrice), discount.price_display);
            innerContainer.addView(discountLayout);
        }
        container.setVisibility(View.VISIBLE);
    }

    public void renderProducts(ViewGroup container) {
        // Index of the last product; an empty list gives -1 and the loop does not run.
        int products_count = cart.data.products.size() - 1;
        boolean hasGifts = cart.data.gifts != null && cart.data.gifts.size() > 0;

        LinearLayout innerContainer = null;
        View mainProductView = null;
        String mainProductTotalDisplay = null;
        int mainProductQuantity = 0;

        for (int i = 0; i < cart.data.products.size(); i++) {
            ProductCore.CartProduct product = cart.data.products.get(i);
            // A row ends when the next entry starts a new product or this is the last entry.
            // Example with [P1, C1, C2, P2]: C1 and C2 nest in P1's row, P1's row is added at i =
            // 2 because P2 follows, and P2's row is added at i = 3 as the last entry.
            boolean drawQuantityAndPrice = (i < products_count && cart.data.products.get(i + 1).isProduct()) || (i == products_count && hasGifts);
            drawQuantityAndPrice = drawQuantityAndPrice || i == products_count;

            boolean createCustomization = true;
            if (product.isProduct()) {
                createCustomization = false;
                mainProductQuantity = product.quantity;
                mainProductTotalDisplay = product.total_display;

                mainProductView = activity.getLayoutInflater().inflate(R.layout.cart_product_main, container, false);
                innerContainer = mainProductView.findViewById(R.id.cartProductInnerContainer);
                bindProductRow(product, mainProductView);
            } else if (innerContainer != null) {
                ViewGroup customizationsContainer = createCustomizationViews(product);
                innerContainer.addView(customizationsContainer);

                View quantity = createQuantityView(innerContainer, product);
                if (quantity != null)
                    customizationsContainer.addView(quantity);
            }

            if (drawQuantityAndPrice){
                // A customization ends the row, so the row takes the saved main product's quantity
                // and total; a product that ends its own row uses its own total, the same value
                // saved above.
                if (createCustomization) {
                    if (mainProductView != null)
                        bindQuantityAndTotal(mainProductView, mainProductQuantity, mainProductTotalDisplay);
                } else
                    bindQuantityAndTotal(mainProductView, mainProductQuantity, product.total_display);
                container.addView(mainProductView);
            }
        }

        // Each gift row is bound with quantity 0 and the total of the gift entry that ends it;
        // entries that are not products add no views of their own.
        if (hasGifts) {
            int giftsCount = cart.data.gifts.size() - 1;
            for (int i = 0; i < cart.data.gifts.size(); i++) {
                ProductCore.CartProduct gift = cart.data.gifts.get(i);
                boolean drawQuantityAndPrice = (i < giftsCount && cart.data.gifts.get(i + 1).isProduct());
                drawQuantityAndPrice = drawQuantityAndPrice || i == giftsCount;

                if (gift.isProduct()) {
                    mainProductView = activity.getLayoutInflater().inflate(R.layout.cart_product_main, container, false);
                    bindProductRow(gift, mainProductView);
                }
                if (drawQuantityAndPrice && mainProductView != null){
                    bindQuantityAndTotal(mainProductView, 0, gift.total_display);
                    container.addView(mainProductView);
                }
            }
        }
    }
}
