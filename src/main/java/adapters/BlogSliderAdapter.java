/*
 * Shows a horizontal list of blog posts as fixed-width cards, each with a title and an image that
 * shows a placeholder while it loads. Each card is styled once when its holder is created, using
 * the layout's line count and foreground color, and is filled per position from layout.posts. The
 * layout's click_action decides what a tap does: open the post's HTML or its URL in
 * WebViewActivity, or pass the URL to ToolsCore.openLink.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.BlogPostCore;

public class BlogSliderAdapter extends RecyclerView.Adapter<BlogSliderAdapter.BlogSliderViewHolder>
{
    /**
     * Supplies both the post list and the display settings; getItemCount and onBindViewHolder read
     * layout.posts directly, so that list must be present.
     */
    private LayoutCore.Layout layout;
    private BaseActivity host;
    /**
     * Width in pixels forced onto every inflated card, so the caller decides how many cards fit
     * across the screen.
     */
    private int itemWidth;

    public BlogSliderAdapter(@NonNull BaseActivity host, LayoutCore.Layout layout, int itemWidth)
    {
        this.host=host;
        this.itemWidth=itemWidth;
        this.layout=layout;
    }

    /**
     * Sends the post's name and content to WebViewActivity as the extras "title" and "html"; the
     * view argument is not used.
     */
    private void onOpenHtmlClick(BlogPostCore.BlogPost blogPost,View view)
    {
        Intent intent = new Intent(host, WebViewActivity.class);
        intent.putExtra("title", blogPost.name);
        intent.putExtra("html", blogPost.content);
        host.startActivity(intent);
    }
    /**
     * Works like the HTML case but passes the post's url under "url" instead of its content.
     */
    private void onOpenUrlClick(BlogPostCore.BlogPost blogPost,View view)
    {
        Intent intent = new Intent(host, WebViewActivity.class);
        intent.putExtra("title", blogPost.name);
        intent.putExtra("url", blogPost.url);
        host.startActivity(intent);
    }
    /**
     * Delegates to ToolsCore.openLink with the post's url and name and a mode value of 0.
     */
    private void onOpenLinkClick(BlogPostCore.BlogPost blogPost,View view)
    {
        ToolsCore.openLink(host,blogPost.url,0,blogPost.name);
    }
    @Override
    public int getItemCount() {
        return layout.posts.size();
    }

    @Override
    public void onBindViewHolder(BlogSliderViewHolder holder, int position)
    {
        BlogPostCore.BlogPost blogPost=layout.posts.get(position);
        holder.titleView.setText(blogPost.name);
        CartImageLoader.loadImageWithPlaceholder(host,blogPost.image,holder.imageView,R.drawable.placeholder);
        // A value of 0 opens the HTML, 1 opens the URL in the web view and 2 uses openLink; any
        // other value sets no listener here, so a recycled card keeps whatever listener it already
        // had.
        switch (layout.click_action)
        {
            case 0:
                holder.cardView.setOnClickListener((v)->onOpenHtmlClick(blogPost,v));
                break;
            case 1:
                holder.cardView.setOnClickListener((v)->onOpenUrlClick(blogPost,v));
                break;
            case 2:
                holder.cardView.setOnClickListener((v)->onOpenLinkClick(blogPost,v));
                break;
        }
    }

    @Override
    public BlogSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.blog_slider_item,parent,false);
        // Replaces the width from the inflated layout params, which exist because inflate was
        // given the parent.
        view.getLayoutParams().width=itemWidth;
        BlogSliderViewHolder holder=new BlogSliderViewHolder(view);
        ViewStyler.styleCard(holder.cardView);
        // A name_lines of 0 or less keeps the line setting from the XML layout.
        if (layout.name_lines>0)
            holder.titleView.setLines(layout.name_lines);
        holder.titleView.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        return holder;
    }
    /**
     * Looks up the title, image and card views by id once for each inflated item, so binding does
     * no lookups.
     */
    class BlogSliderViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView imageView;
        CardView cardView;
        BlogSliderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.blogSliderItemLabel);
            imageView=itemView.findViewById(R.id.blogSliderItemImageView);
            cardView=itemView.findViewById(R.id.blogSliderItemCardView);
        }
    }
}
