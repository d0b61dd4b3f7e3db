/*
 * Shows a list of categories as RecyclerView rows, each with a name label and an optional image.
 * onCreateViewHolder inflates the row and caches its views in CategoryHolder, and onBindViewHolder
 * fills them and wires a click on the row container. A click starts CategoryActivity, passing the
 * category's id and name as intent extras.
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
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private Activity activity;
    /**
     * May be null, in which case getItemCount reports zero rows and onBindViewHolder is never
     * called for it.
     */
    private ArrayList<CategoryCore.Category> categories;

    public CategoryAdapter(Activity activity, ArrayList<CategoryCore.Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    private void openCategory(int id_category, String name) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The id is sent as a String extra, not an int; for id 12 the extra holds "12".
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    private void onCategoryClick(CategoryCore.Category category, View v) {
        openCategory(category.id_category, category.name);
    }

    @Override
    public int getItemCount() {
        if(categories == null)
            return 0;
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        CategoryCore.Category category = categories.get(position);
        // The lambda captures this position's category, and each bind replaces the listener, so a
        // recycled holder always opens the category it was last bound to.
        holder.container.setOnClickListener(v -> onCategoryClick(category, v));
        holder.label.setText(category.name);
        // A configuration value of 1 hides the image. Otherwise a non-empty image URL is loaded
        // with a placeholder, and a null or empty one resets the view to transparent so a recycled
        // row shows no stale picture.
        if (G.getConfiguration().categories_without_image == 1)holder.image.setVisibility(View.GONE);
        else if (!ToolsCore.isNullOrEmpty(category.image)) {
            CartImageLoader.loadImageWithPlaceholder(activity, category.image, holder.image, R.drawable.placeholder);
        } else holder.image.setImageResource(android.R.color.transparent);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // while leaving attachment to RecyclerView.
        View view = inflater.inflate(R.layout.category_item, parent, false);
        return new CategoryHolder(view);
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView image;
        ConstraintLayout container;
        /**
         * The child views are looked up once per inflated row, so binding does not repeat the
         * findViewById calls.
         */
        CategoryHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.categoryItemTextView);
            image = itemView.findViewById(R.id.categoryItemImageView);
            container = itemView.findViewById(R.id.categoryItemContainer);
        }
    }
}
