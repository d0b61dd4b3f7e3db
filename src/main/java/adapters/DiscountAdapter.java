/*
 * Lists cart rules as cards showing code, name, quantity, value, minimum, expiration date and an
 * optional gift product. Each bind takes the label texts from Tr.trans and the values straight
 * from the rule. Tapping the gift product opens that product's page, and the Use button asks the
 * activity to apply the rule. Besides the list, the adapter holds only a padding size.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.UiHelper;
import ir.torravel.prestashop.Activities.DiscountsActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.PrestaShopClasses.CartRuleCore;

import java.util.ArrayList;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>{
    private DiscountsActivity activity;
    private final ArrayList<CartRuleCore.CartRule> rules;
    /**
     * Horizontal padding for the Use button, converted from 8 dp once per adapter.
     */
    private final int itemPadding = ToolsCore.dpToPx(8);


    public DiscountAdapter(DiscountsActivity activity, ArrayList<CartRuleCore.CartRule> rules) {
        this.activity = activity;
        this.rules = rules;
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountViewHolder holder, int position) {

        CartRuleCore.CartRule rule = rules.get(position);


        // Display strings such as quantity_display and date_to_display are shown exactly as stored
        // in the rule, with no formatting done here.
        UiHelper.setTextWithDefaultColor(holder.code, rule.code);
        UiHelper.setTextWithDefaultColor(holder.descriptionLabel, Tr.trans("Description"));
        UiHelper.setTextWithDefaultColor(holder.name, rule.name);

        UiHelper.setTextWithDefaultColor(holder.quantityLabel, Tr.trans("Quantity"));
        UiHelper.setTextWithDefaultColor(holder.quantity, rule.quantity_display);

        UiHelper.setTextWithDefaultColor(holder.valueLabel, Tr.trans("Value"));
        UiHelper.setTextWithDefaultColor(holder.value, rule.discount_value);

        UiHelper.setTextWithDefaultColor(holder.minimumLabel, Tr.trans("Minimum"));
        UiHelper.setTextWithDefaultColor(holder.minimum, rule.discount_minimum);

        UiHelper.setTextWithDefaultColor(holder.expirationLabel, Tr.trans("Expiration date"));
        UiHelper.setTextWithDefaultColor(holder.expiration, rule.date_to_display);


        // The gift row appears only when the id is above zero and the name is non-empty, so an id
        // of 12 with an empty name hides it. The else branch has to hide both views, because a
        // recycled holder may still show the previous rule's gift.
        if (rule.gift_product_id > 0 && !ToolsCore.isNullOrEmpty(rule.gift_product_name)){
            UiHelper.setTextWithDefaultColor(holder.giftLabel, Tr.trans("Gift product:"));

            UiHelper.setTextWithDefaultColor(holder.giftProduct, rule.gift_product_name);
            holder.giftProduct.setOnClickListener((view) -> onGiftClick(rule, view));

            holder.giftLabel.setVisibility(View.VISIBLE);
            holder.giftProduct.setVisibility(View.VISIBLE);

        } else {
            holder.giftLabel.setVisibility(View.GONE);
            holder.giftProduct.setVisibility(View.GONE);
        }

        // Padding is set after styleCustomButton, so these values are the ones that remain on the
        // button, whatever the styling set.
        holder.useButton.setText(Tr.trans("Use"));
        UiHelper.styleCustomButton(holder.useButton, true);
        holder.useButton.setPadding(itemPadding, 0, itemPadding, 0);
        holder.useButton.setOnClickListener((view) -> onUseClick(rule, view));
    }

    @NonNull
    @Override
    public DiscountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_item, parent, false);
        // The cast requires the root of discount_item to be a CardView.
        ViewStyler.styleCard((CardView) view);
        DiscountViewHolder holder = new DiscountViewHolder(view);
        ViewStyler.styleSeparator(holder.separator);
        return holder;
    }

    /**
     * Views come in label and value pairs: each label is filled with translated text on bind, and
     * each value with the rule's field.
     */
    class DiscountViewHolder extends RecyclerView.ViewHolder {
        CustomButton useButton;
        TextView code;
        TextView descriptionLabel, name;
        TextView quantityLabel, quantity;
        TextView valueLabel, value;
        TextView minimumLabel, minimum;
        TextView expirationLabel, expiration;
        TextView giftLabel, giftProduct;
        View separator;


        DiscountViewHolder(@NonNull View itemView) {
            super(itemView);
            useButton = itemView.findViewById(R.id.discountItemButtonUse);
            code = itemView.findViewById(R.id.discountItemLabelCode);
            descriptionLabel = itemView.findViewById(R.id.discountItemLabelNameLabel);
            name = itemView.findViewById(R.id.discountItemLabelName);
            quantityLabel = itemView.findViewById(R.id.discountItemLabelQuantityLabel);
            quantity = itemView.findViewById(R.id.discountItemLabelQuantity);
            valueLabel = itemView.findViewById(R.id.discountItemLabelValueLabel);
            value = itemView.findViewById(R.id.discountItemLabelValue);
            minimumLabel = itemView.findViewById(R.id.discountItemLabelMinimumLabel);
            minimum = itemView.findViewById(R.id.discountItemLabelMinimum);
            expirationLabel = itemView.findViewById(R.id.discountItemLabelDateToLabel);
            expiration = itemView.findViewById(R.id.discountItemLabelDateTo);
            giftLabel = itemView.findViewById(R.id.discountItemLabelGiftProductLabel);
            giftProduct = itemView.findViewById(R.id.discountItemLabelGiftProduct);
            separator = itemView.findViewById(R.id.discountItemSeparator);
        }
    }

    private void onGiftClick(CartRuleCore.CartRule rule, View view) {
        // Passes the gift's product id, attribute id and name rather than the whole rule.
        activity.openProductPage(rule.gift_product_id, rule.gift_product_id_attribute, rule.gift_product_name);
    }

    private void onUseClick(CartRuleCore.CartRule rule, View view) {
        // Passes the whole rule object, not only its code, to the activity.
        activity.applyCartRule(rule);
    }
}
