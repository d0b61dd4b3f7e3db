/*
 * Renders a category path as rounded chips that open the matching category page on tap. All
 * styling is fixed once per holder in onCreateViewHolder: a corner background from
 * backgroundColor, the text color, an optional arrow chosen by layout direction, and a shared
 * typeface in bold or normal weight. Binding only sets the name and the click listener, since
 * every row looks the same.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder>
{
    private Activity activity;
    private ArrayList<CategoryCore.Category> categories;
    private boolean showArrow;
    private final String backgroundColor;
    private final String textColor;
    private boolean bold;
    /**
     * Loaded once in the constructor and shared by every holder.
     */
    private Typeface typeface;
    public PathAdapter(@NonNull Activity activity, ArrayList<CategoryCore.Category> categories, boolean showArrow, String backgroundColor,String textColor,boolean bold)
    {
        this.typeface=HomeLayoutBuilder.getIranSansFont(activity);
        this.activity=activity;
        this.categories=categories;
        this.showArrow=showArrow;
        this.backgroundColor=backgroundColor;
        this.textColor=textColor;
        this.bold=bold;
    }
    private void onCategoryClick(CategoryCore.Category category, View v)
    {
        // Navigates by the category's id and name; the view is not used.
        ToolsCore.gotoCategoryPage(activity, category.id_category, category.name);
    }
    @Override
    public void onBindViewHolder(PathViewHolder holder, int position)
    {
        CategoryCore.Category category= categories.get(position);
        holder.contentView.setText(category.name);
        // Replaced on each bind so a recycled view opens the category it now shows.
        holder.itemView.setOnClickListener((v)->onCategoryClick(category,v));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.path_item, parent, false);
        PathViewHolder holder=new PathViewHolder(view);
        // Built once per holder, since the background color is the same for every row.
        holder.itemView.setBackground(HomeLayoutBuilder.createCornerBackground(backgroundColor, 10));
        holder.contentView.setTextColor(ToolsCore.fromHtml(textColor));
        // One of two glyphs is chosen from the localization's is_rtl flag; without showArrow the
        // view is GONE and takes no space.
        if (showArrow)
        {
            holder.arrowView.setText(G.getLocalization().is_rtl==1?"\uf104":"\uf105");
            holder.arrowView.setTextColor(ToolsCore.fromHtml(textColor));
        }
        else
            holder.arrowView.setVisibility(View.GONE);
        // Both branches set the typeface, so the loaded font applies whether or not the text is
        // bold.
        if (bold)
        {
            holder.contentView.setTypeface(typeface,Typeface.BOLD);
        }
        else
        {
            holder.contentView.setTypeface(typeface,Typeface.NORMAL);
        }
        return holder;
    }
    /**
     * Static holder that keeps its own itemView reference and finds the name and arrow views once.
     */
    static class PathViewHolder extends RecyclerView.ViewHolder
    {
        TextView contentView,arrowView;
        View itemView;
        PathViewHolder(View itemView)
        {
            super(itemView);
            this.itemView=itemView;
            contentView=itemView.findViewById(R.id.pathItemContent);
            arrowView=itemView.findViewById(R.id.pathItemArrow);
        }
    }
}
