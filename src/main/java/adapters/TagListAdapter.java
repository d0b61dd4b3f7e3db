/*
 * Shows tag strings as plain rows coloured from the global configuration, with an optional
 * trailing arrow, and opens the tag page when a row is tapped. The colours and the arrow are fixed
 * for the whole adapter, so onCreateViewHolder applies them once per holder. onBindViewHolder only
 * sets the text and the click target.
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
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {
    private boolean showArrow;
    private Activity activity;
    private ArrayList<String> tags;

    public TagListAdapter(Activity activity, ArrayList<String> tags, boolean showArrow) {
        this.activity = activity;
        this.tags = tags;
        this.showArrow = showArrow;
    }

    private void onTagClicked(String tag, View view) {
        ToolsCore.gotoTagPage(this.activity, tag);
    }

    @Override
    public void onBindViewHolder(TagViewHolder tagViewHolder, int position) {
        String tag = this.tags.get(position);
        tagViewHolder.label.setText(tag);
        // The listener is set again on every bind because the lambda captures this row's tag.
        tagViewHolder.root.setOnClickListener(view -> this.onTagClicked(tag, view));
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TagViewHolder tagViewHolder = new TagViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_item, viewGroup, false));
        tagViewHolder.label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_fg));
        // With showArrow off, the arrow label is removed from the layout; otherwise it gets a
        // fixed glyph in the tag text colour.
        if (this.showArrow) {
            tagViewHolder.arrowLabel.setText("\ue814");
            tagViewHolder.arrowLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_fg));
        } else {
            tagViewHolder.arrowLabel.setVisibility(View.GONE);
        }
        // The tag_bg colour goes on the inner background layout rather than on the root view.
        tagViewHolder.background.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_bg));
        return tagViewHolder;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background;
        TextView arrowLabel;
        TextView label;
        View root;

        TagViewHolder(View view) {
            super(view);
            this.root = view;
            this.label = view.findViewById(R.id.tagItemContent);
            this.arrowLabel = view.findViewById(R.id.tagItemArrow);
            this.background = view.findViewById(R.id.tagItemBackground);
        }
    }
}
