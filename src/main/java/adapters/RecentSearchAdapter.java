/*
 * Shows at most five recent search strings as rows. Tapping a row hands its text to
 * SearchActivityCustom.search. setRecentSearches swaps in a whole new list and redraws every row.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.SearchActivityCustom;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import app.ui.HomeLayoutBuilder;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.RecentSearchHolder> {

    private SearchActivityCustom activity;
    /**
     * Must be non-null; only the first five entries are ever shown.
     */
    private ArrayList<String> recentSearches;

    public RecentSearchAdapter(SearchActivityCustom activity, ArrayList<String> recentSearches) {
        this.activity = activity;
        this.recentSearches = recentSearches;
    }

    private void onSearchClick(String text, View v) {
        activity.search(text);
    }
    @Override
    public void onBindViewHolder(RecentSearchHolder holder, int position) {
        String recentSearch = recentSearches.get(position);
        // The listener captures this row's string, and each bind replaces it, so a recycled row
        // searches for its current text.
        holder.itemView.setOnClickListener(v -> onSearchClick(recentSearch, v));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.label, recentSearch);
        HomeLayoutBuilder.applyDefaultTextColor(holder.symbol);
        // A localization is_rtl value of 1 sets right-to-left; any other value sets left-to-right.
        holder.label.setTextDirection(G.getLocalization().is_rtl==1?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
    }

    @Override
    public int getItemCount() {
        // The count is capped at five: 3 entries give 3 rows, and 8 entries give 5 rows, so
        // onBindViewHolder only ever sees positions 0 to 4.
        return recentSearches.size()<=5?recentSearches.size():5;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecentSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recent_search_item, parent, false);
        return new RecentSearchHolder(view);
    }

    public void setRecentSearches(ArrayList<String> recentSearches) {
        this.recentSearches = recentSearches;
        // The count and every row's text may both change, so the whole list is rebound.
        notifyDataSetChanged();
    }

    class RecentSearchHolder extends RecyclerView.ViewHolder {
        /**
         * This field shadows ViewHolder.itemView, and the constructor sets it to the same root
         * view.
         */
        View itemView;
        TextView label,symbol;
        RecentSearchHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            label = itemView.findViewById(R.id.recentSearchItemTextView);
            symbol = itemView.findViewById(R.id.recentSearchItemSymbolView);
        }
    }
}
