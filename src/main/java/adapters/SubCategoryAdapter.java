/*
 * Shows subcategory rows, each with a label, an optional image and a separator. A click on a row
 * starts CategoryActivity with the subcategory's id and name. Binding also sets the text direction
 * from the global localization and uses its own configuration flag, subcategories_without_image,
 * to hide images.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryHolder> {

    private Activity activity;
    /**
     * The reference is final and must be non-null, because getItemCount reads it without a check.
     */
    private final ArrayList<CategoryCore.Category> categories;

    public SubCategoryAdapter(Activity activity, ArrayList<CategoryCore.Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    private void openSubcategory(int id_category, String name) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The id is sent as a String extra; for id 7 the extra holds "7".
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void onSubcategoryClick(CategoryCore.Category category,View v) {
        openSubcategory(category.id_category, category.name);
    }

    @Override
    public int getItemCount() {

        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed before them.
        return position;
    }

    @Override
    public void onBindViewHolder(SubCategoryHolder holder, int position) {
        CategoryCore.Category category = categories.get(position);
        // Each bind replaces the listener, so a recycled row opens the subcategory it currently
        // shows.
        holder.container.setOnClickListener(v -> onSubcategoryClick(category, v));
        HomeLayoutBuilder.setTextWithDefaultColor(holder.label, category.name);
        // An is_rtl value of 1 sets right-to-left; any other value sets left-to-right.
        holder.label.setTextDirection(G.getLocalization().is_rtl==1?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
        // A configuration value of 1 hides the image. Otherwise a non-empty URL loads with a
        // placeholder, and a null or empty one resets the view to transparent to clear a recycled
        // picture.
        if (G.getConfiguration().subcategories_without_image == 1)holder.image.setVisibility(View.GONE);
        else if (!ToolsCore.isNullOrEmpty(category.image)) {
            CartImageLoader.loadImageWithPlaceholder(activity, category.image, holder.image, R.drawable.placeholder);
        } else holder.image.setImageResource(android.R.color.transparent);
        // The separator is hidden only on the first row, so with 3 rows it appears above rows 1
        // and 2. It is set back to VISIBLE explicitly because a recycled holder may have been the
        // first row before.
        if (position==0)holder.separator.setVisibility(View.GONE);
        else holder.separator.setVisibility(View.VISIBLE);
    }

    @Override
    public SubCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.subcategory_item, parent, false);
        return new SubCategoryHolder(view);
    }

    static class SubCategoryHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView image;
        ConstraintLayout container;
        ImageView separator;
        SubCategoryHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.subCategoryItemTextView);
            image = itemView.findViewById(R.id.subCategoryItemImageView);
            container = itemView.findViewById(R.id.subCategoryItemContainer);
            separator = itemView.findViewById(R.id.subCategoryItemSeparator);
        }
    }
}
