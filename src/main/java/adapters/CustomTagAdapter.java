/*
 * Shows a list of tag strings as pill-shaped rows, with colours and an optional icon from the
 * global configuration, and opens the tag page for a tapped tag. onCreateViewHolder sets the text
 * colour and the shared icon once per holder. onBindViewHolder sets each row's text, background
 * and click target.
 */
package adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import app.ui.CartImageLoader;

public class CustomTagAdapter extends RecyclerView.Adapter<CustomTagAdapter.CustomTagViewHolder> {
    private Activity activity;
    private String shadowColor;
    private String iconName;
    private ArrayList<String> tags;

    /**
     * iconName names the custom icon shared by every row. shadowColor null or empty means no
     * shadow.
     */
    public CustomTagAdapter(Activity activity, ArrayList<String> tags, String iconName, String shadowColor) {
        this.activity = activity;
        this.tags = tags;
        this.iconName = iconName;
        this.shadowColor = shadowColor;
    }

    /**
     * Navigation is handed to ToolsCore.gotoTagPage with the host activity and the row's tag
     * string; the view argument is not used.
     */
    private void onTagClicked(String tag, View view) {
        ToolsCore.gotoTagPage(this.activity, tag);
    }

    @Override
    public void onBindViewHolder(CustomTagViewHolder customTagViewHolder, int position) {
        String tag = this.tags.get(position);
        customTagViewHolder.label.setText(tag);
        // A fresh background is built on every bind from the tag_bg colour, with a 64px corner
        // radius that gives the pill shape.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_bg));
        gradientDrawable.setCornerRadius(64.0f);
        // Without a shadow colour the plain pill is used. Otherwise the same pill is wrapped by
        // DrawableFactory.createShadowDrawable with that colour.
        if (ToolsCore.isNullOrEmpty(this.shadowColor)) {
            customTagViewHolder.root.setBackground(gradientDrawable);
        } else {
            customTagViewHolder.root.setBackground(DrawableFactory.createShadowDrawable(gradientDrawable, ToolsCore.fromHtml(this.shadowColor), 5, 64, 2, 2, 0, 0, true));
        }
        // The listener is set again on every bind because the lambda captures this row's tag.
        customTagViewHolder.root.setOnClickListener(view -> this.onTagClicked(tag, view));
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public CustomTagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CustomTagViewHolder customTagViewHolder = new CustomTagViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_item_custom, viewGroup, false));
        // The text colour comes from the configuration, not from the tag, so it is set once per
        // holder.
        customTagViewHolder.label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_fg));
        // The icon is the same for every row, so it is loaded or hidden once per holder. A null or
        // empty name hides the image.
        if (ToolsCore.isNullOrEmpty(this.iconName)) {
            customTagViewHolder.image.setVisibility(View.GONE);
        } else {
            CartImageLoader.loadCustomIcon(this.iconName, customTagViewHolder.image, G.getConfiguration().colors.tag_fg);
        }
        return customTagViewHolder;
    }

    /**
     * Holds the row root, label and icon image found in tag_item_custom.
     */
    class CustomTagViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;
        View root;

        CustomTagViewHolder(View view) {
            super(view);
            this.root = view;
            this.label = view.findViewById(R.id.tagItemCustomTextView);
            this.image = view.findViewById(R.id.tagItemCustomImageView);
        }
    }
}
