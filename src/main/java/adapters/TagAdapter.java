/*
 * Shows categories as tag chips that open the category page on tap. Colours and an optional
 * vertical padding come from the constructor and are applied once per created holder, so a bind
 * only sets the name and the click target.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private Activity activity;
    private ArrayList<CategoryCore.Category> tags;
    /**
     * The colours are colour ints, not resource ids, since they go straight to setTextColor and
     * setBackgroundColor; a verticalPadding of zero or less keeps the layout's own padding.
     */
    private int backgroundColor,textColor,verticalPadding;

    public TagAdapter(Activity activity,ArrayList<CategoryCore.Category> tags,int backgroundColor,int textColor,int verticalPadding){
        this.activity = activity;
        this.tags = tags;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.verticalPadding = verticalPadding;
    }

    private void onTagClick(CategoryCore.Category category,View v){
        ToolsCore.gotoCategoryPage(activity,category.id_category,category.name);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        CategoryCore.Category category = tags.get(position);
        holder.contentLabel.setText(category.name);
        // The listener captures this category and replaces any listener the holder received in an
        // earlier bind.
        holder.root.setOnClickListener(v->onTagClick(category,v));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tag_item, viewGroup, false);
        TagViewHolder tagViewHolder = new TagViewHolder(view);
        // Only the top and bottom padding change; start and end are read back and kept, so
        // direction-relative horizontal padding is preserved.
        if (verticalPadding > 0) {
            View tagItemBackground = view.findViewById(R.id.tagItemBackground);
            tagItemBackground.setPaddingRelative(tagItemBackground.getPaddingStart(),verticalPadding,tagItemBackground.getPaddingEnd(),verticalPadding);
        }
        // The arrow in the tag layout is hidden on every created holder.
        tagViewHolder.arrowLabel.setVisibility(View.GONE);
        tagViewHolder.contentLabel.setTextColor(textColor);
        tagViewHolder.backgroundLayout.setBackgroundColor(backgroundColor);
        return tagViewHolder;
    }

    class TagViewHolder extends RecyclerView.ViewHolder{
        View root;
        TextView contentLabel,arrowLabel;
        LinearLayout backgroundLayout;

        TagViewHolder(View root){
            super(root);
            this.root = root;
            contentLabel= root.findViewById(R.id.tagItemContent);
            arrowLabel = root.findViewById(R.id.tagItemArrow);
            backgroundLayout = root.findViewById(R.id.tagItemBackground);
        }
    }
}
