/*
 * Lists the values of one layered-navigation filter as check boxes or radio buttons, each
 * optionally with a colour swatch and a result count. Which values are checked is kept in
 * checkedStates, keyed by position. The constructor seeds that map from each value's checked
 * string, taps update it afterwards, and callers read it back through isItemChecked. Filter types
 * 1 and 2 run in single-choice mode, where selectedIndex tracks the one selected row and selecting
 * another row clears the old one. Every other type lets rows be checked independently.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered;

import java.util.ArrayList;

import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder>
{
    /**
     * Maps position to checked flag; a position never stored reads as false.
     */
    private SparseBooleanArray checkedStates;
    private Activity activity;
    private boolean showCounts;
    private Blocklayered.Filter filter;
    private ArrayList<Blocklayered.FilterValue> values;
    private Typeface typeface;
    private boolean singleChoice;
    /**
     * Used only in single-choice mode; -1 means no row has been selected yet.
     */
    private int selectedIndex = -1;

    public FilterListAdapter(Activity activity, Blocklayered.Filter filter, ArrayList<Blocklayered.FilterValue> values, boolean showCounts)
    {
        this.activity = activity;
        this.filter = filter;
        this.values = values;
        this.showCounts = showCounts;
        this.singleChoice = filter.filter_type == 1 || filter.filter_type == 2;
        this.checkedStates = new SparseBooleanArray();
        // Only the exact string "true" counts as checked, so null or any other value starts
        // unchecked. In single-choice mode with several "true" values, for example at 1 and 4,
        // both are marked checked, but selectedIndex ends at 4.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).checked != null && values.get(i).checked.equals("true")) {
                this.checkedStates.put(i, true);
                if (this.singleChoice) {
                    this.selectedIndex = i;
                }
            } else {
                this.checkedStates.put(i, false);
            }
        }
        // The typeface is fetched once here and applied to each holder in onCreateViewHolder.
        this.typeface = HomeLayoutBuilder.getIranSansFont(activity);
    }

    // In single-choice mode, selecting an item clears the previously selected one
    private void onItemToggled(CompoundButton compoundButton, int position) {
        // Example: with row 2 selected, tapping row 5 stores 5 as checked and 2 as false, redraws
        // row 2 so its button unchecks, and makes 5 the new selectedIndex.
        boolean checked = compoundButton.isChecked();
        this.checkedStates.put(position, checked);
        if (this.singleChoice) {
            int previousIndex = this.selectedIndex;
            if (previousIndex != position) {
                this.checkedStates.put(previousIndex, false);
                this.notifyItemChanged(this.selectedIndex);
            }
            this.selectedIndex = position;
        }
    }

    private static void onSwatchClicked(FilterViewHolder holder, View view) {
        // Forwards a swatch tap to the row's button, so it takes the same path as a tap on the
        // button: onRowClicked in single-choice mode, or a toggle that fires onCheckedChanged
        // otherwise.
        holder.checkBox.performClick();
    }

    private void onCheckedChanged(FilterViewHolder holder, CompoundButton button, boolean isChecked) {
        // Uses the holder's current adapter position rather than one captured at bind, so the
        // state lands on the row the holder now shows.
        this.checkedStates.put(holder.getAdapterPosition(), isChecked);
    }

    private void onRowClicked(int position, View view) {
        // The view is the row's CompoundButton, whose checked state has already toggled by the
        // time its click listener runs.
        this.onItemToggled((CompoundButton) view, position);
    }

    @Override
    public int getItemCount() {
        return this.values.size();
    }

    public boolean isItemChecked(int position) {
        return this.checkedStates.get(position, false);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        Blocklayered.FilterValue filterValue = this.values.get(position);
        // The swatch shows only when the filter's is_color_group is the exact string "true" and
        // this value's no_filters is null or empty. For example, a colour-group value with a
        // non-empty no_filters hides it.
        if (!(this.filter.is_color_group == null || !this.filter.is_color_group.equals("true") || !ToolsCore.isNullOrEmpty(filterValue.no_filters))) {
            holder.swatchContainer.setVisibility(View.VISIBLE);
            if (ToolsCore.isNullOrEmpty(filterValue.pattern)) {
                // An empty pattern clears any image left from a recycled holder, leaving just the
                // background colour.
                holder.colorSwatch.setImageResource(0);
            } else {
                CartImageLoader.loadImage(this.activity, filterValue.pattern, holder.colorSwatch);
            }
            holder.colorSwatch.setBackgroundColor(ToolsCore.fromHtml(filterValue.color));
            holder.colorSwatch.setOnClickListener(view -> FilterListAdapter.onSwatchClicked(holder, view));
        } else {
            holder.swatchContainer.setVisibility(View.GONE);
        }

        GradientDrawable badgeBackground;
        // The count badge needs showCounts on and an empty no_filters. Its colours are the reverse
        // of the label's: the background takes highlight_fg and the text takes highlight_bg.
        if (!this.showCounts || !ToolsCore.isNullOrEmpty(filterValue.no_filters)) {
            holder.countLabel.setVisibility(View.GONE);
        } else {
            badgeBackground = new GradientDrawable();
            badgeBackground.setShape(GradientDrawable.RECTANGLE);
            badgeBackground.setCornerRadius(ToolsCore.dpToPx(11));
            badgeBackground.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
            holder.countLabel.setBackground(badgeBackground);
            holder.countLabel.setText(ToolsCore.displayDigits(String.valueOf(filterValue.nbr)));
            holder.countLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_bg));
            holder.countLabel.setVisibility(View.VISIBLE);
        }
        holder.checkBox.setText(filterValue.name);
        // Multi-choice rows listen for checked changes, while single-choice rows listen for clicks
        // so that onItemToggled can clear the previous selection.
        if (!this.singleChoice) {
            holder.checkBox.setChecked(this.isItemChecked(position));
            holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> this.onCheckedChanged(holder, button, isChecked));
        } else {
            boolean checked = this.checkedStates.get(position, false);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setOnClickListener(view -> this.onRowClicked(position, view));
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater;
        int layoutId;
        // Only filter_type 0 gets the check-box layout; every other type, single-choice or not,
        // uses the radio-button layout.
        if (this.filter.filter_type == 0) {
            inflater = LayoutInflater.from(viewGroup.getContext());
            layoutId = R.layout.category_filters_check_box_item;
        } else {
            inflater = LayoutInflater.from(viewGroup.getContext());
            layoutId = R.layout.category_filters_radio_button_item;
        }
        View view = inflater.inflate(layoutId, viewGroup, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        // The swatch's own click sound is off, so a swatch tap plays only the sound of the
        // forwarded performClick on the button.
        holder.colorSwatch.setSoundEffectsEnabled(false);
        holder.checkBox.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        holder.checkBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        holder.checkBox.setTypeface(this.typeface);
        return holder;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        CompoundButton checkBox;
        TextView countLabel;
        ImageView colorSwatch;
        View swatchContainer;

        FilterViewHolder(View view) {
            super(view);
            this.countLabel = view.findViewById(R.id.categoryFiltersItemNbr);
            this.checkBox = view.findViewById(R.id.categoryFiltersItemButton);
            this.colorSwatch = view.findViewById(R.id.categoryFiltersItemImage);
            this.swatchContainer = view.findViewById(R.id.categoryFiltersItemImageContainer);
        }
    }
}
