/*
 * RecyclerView adapter that lists account options as rows, each with a title, an optional tinted
 * icon and a click that opens the option through AccountOptionCore.gotoOption. The constructor
 * starts image preloading for the options, so icons may already be cached when rows bind.
 * onCreateViewHolder styles each newly inflated row once, using colors from the global
 * configuration, while onBindViewHolder fills only the content that changes per position. The list
 * is kept by reference, so any change to it needs a matching notify call before the view reads it
 * again.
 */
package adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Classes.DrawableFactory;

import java.util.ArrayList;

public class AccountOptionAdapter extends RecyclerView.Adapter<AccountOptionAdapter.AccountOptionViewHolder> {


    private final BaseActivity context;
    private final ArrayList<AccountOptionCore.AccountOption> options;

    public AccountOptionAdapter(BaseActivity context, ArrayList<AccountOptionCore.AccountOption> options) {
        this.context = context;
        this.options = options;

        preloadImages();
    }

    /**
     * Skips options whose image object is null so that the url field is never read from null.
     * Unlike binding, a blank url is still passed to the loader.
     */
    private void preloadImages() {
        for (AccountOptionCore.AccountOption option : options) {
            if (option.image == null)
                continue;

            CartImageLoader.preloadImage(option.image.url);
        }
    }

    /**
     * Navigation is handed off entirely: the option's action picks the destination and its title
     * is passed along with it.
     */
    private void onOptionClick(AccountOptionCore.AccountOption option, View view) {
        AccountOptionCore.gotoOption(context, option.action, option.title);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id belongs to a slot in the list, not to a
        // particular option.
        return position;
    }

    @Override
    public void onBindViewHolder(final AccountOptionViewHolder holder, int position) {
        AccountOptionCore.AccountOption option = options.get(position);

        // The listener is set again on every bind because holders are recycled and must point to
        // the option now at this position.
        holder.backgroundView.setOnClickListener(view -> onOptionClick(option, view));
        holder.titleView.setText(option.title);

        // An icon loads only when there is an image with a non-blank url. Otherwise resource 0
        // clears whatever icon a recycled row still showed.
        if (option.image != null && !ToolsCore.isNullOrWhiteSpace(option.image.url))
            CartImageLoader.loadImageWithTint(context, option.image.url, holder.iconView, G.getConfiguration().custom_colors.account_cf);
        else
            holder.iconView.setImageResource(0);


    }

    @Override
    public AccountOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_option_item_custom, parent, false);
        AccountOptionViewHolder viewHolder = new AccountOptionViewHolder(convertView);

        // The configured color strings are parsed here, once per inflated row, rather than on
        // every bind.
        int backgroundColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_bg);
        int accountForegroundColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_fg);
        int backgroundBorderColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_sh);


        int height = ToolsCore.getListItemHeight(context);
        int TOP = 1;
        int RIGHT = 2;

        // Background Gradient
        GradientDrawable backgroundDrawable = DrawableFactory.createGradient(backgroundColor, height);

        // Bordered Background
        viewHolder.backgroundView.setBackground(
                DrawableFactory.createBorderedBackground(backgroundDrawable, backgroundBorderColor, 8, height, TOP, RIGHT)
        );

        // Icon Background (if exists)
        if (!ToolsCore.isNullOrWhiteSpace(G.getConfiguration().custom_colors.account_icon_bg)) {
            // The icon gets its own background only when account_icon_bg is set, and it shares the
            // row's border color and height.
            int accountIconBgColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_icon_bg);
            GradientDrawable iconBackgroundDrawable = DrawableFactory.createGradient(accountIconBgColor, height);

            int LEFT = 3;
            viewHolder.iconView.setBackground(
                    DrawableFactory.createIconBackground(iconBackgroundDrawable, backgroundBorderColor, 8, height, TOP, RIGHT, RIGHT, LEFT)
            );
        }

        // Set Text Color
        viewHolder.titleView.setTextColor(accountForegroundColor);

        return viewHolder;
    }

    /**
     * Holds the three views found once per inflated row, so binding needs no further lookups.
     */
    static class AccountOptionViewHolder extends RecyclerView.ViewHolder {


        final ImageView iconView;
        final TextView titleView;
        final View backgroundView;

        AccountOptionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.accountOptionItemCustomImageView);
            titleView = itemView.findViewById(R.id.accountOptionItemCustomTextView);
            backgroundView = itemView.findViewById(R.id.accountOptionItemCustomBackgroundView);
        }


    }

}
