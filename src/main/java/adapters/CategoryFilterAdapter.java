/*
 * Shows a row of filter labels and swaps the matching panel into a shared container when a label
 * is tapped. The adapter keeps one selected index. Selecting a label rebinds the old and new rows
 * so that only the selected one carries the highlight colours, then replaces whatever the
 * container held with the view from tabViews at the same index. Positions index both lists, so
 * tabViews needs a view for every filter position.
 */
package adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered;

import java.util.ArrayList;

public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.FilterViewHolder> {

    private final ArrayList<Blocklayered.Filter> filters;
    /**
     * Starts at 0 so the first label is highlighted in step with the constructor showing panel 0.
     */
    private int selectedIndex = 0;
    private ArrayList<View> tabViews;
    private LinearLayout container;

    public CategoryFilterAdapter(ArrayList<Blocklayered.Filter> filters, ArrayList<View> tabViews, LinearLayout container){
        this.filters = filters;
        this.tabViews = tabViews;
        this.container = container;

        // Shows the first panel at once; tabViews must hold at least one view, or get(0) throws.
        showTabView(0);
    }

    private void onFilterClick(int position,View v){
        selectFilter(position);
    }

    private void selectFilter(int index){
        // A tap on the label that is already selected does nothing, so its panel is not removed
        // and re-added.
        if(index == selectedIndex)
            return;

        int oldIndex = selectedIndex;
        selectedIndex = index;
        // Both rows are rebound, so the old one drops its highlight and the new one gains it;
        // moving from 0 to 2 refreshes rows 0 and 2 only.
        notifyItemChanged(oldIndex);
        notifyItemChanged(index);

        showTabView(index);
    }

    private void showTabView(int index){
        View tabView = tabViews.get(index);
        // The container holds one panel at a time; clearing it first stops panels from stacking
        // up.
        container.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        tabView.setLayoutParams(layoutParams);
        container.addView(tabView);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        Blocklayered.Filter filter = filters.get(position);
        holder.label.setText(filter.name);
        if(position == selectedIndex){
            holder.label.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_bg));
            holder.label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        } else {
            // Transparent clears any highlight left from earlier use of this recycled row.
            holder.label.setBackgroundColor(Color.TRANSPARENT);
            holder.label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_fg));
        }
        // The listener captures the bound position and replaces any listener this holder received
        // in an earlier bind.
        holder.label.setOnClickListener(v->onFilterClick(position, v));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_filters_item, parent, false);
        FilterViewHolder filterViewHolder = new FilterViewHolder(view);
        // Text direction is right-to-left only when is_rtl equals 1; any other value gives
        // left-to-right.
        filterViewHolder.label.setTextDirection(G.getLocalization().is_rtl == 1?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
        return filterViewHolder;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder{
        TextView label;

        FilterViewHolder(View v){
            super(v);
            label = v.findViewById(R.id.categoryFilterItemLabel);
        }
    }
}
