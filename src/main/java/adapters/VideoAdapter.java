/*
 * Shows video thumbnails as fixed-width cards, with an optional name label. Width, scale mode and
 * label visibility are fixed in the constructor and applied on create and bind. A tap on a card
 * starts VideoViewActivity with the video's url as an extra.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;
import com.squareup.picasso.Picasso;

import app.ui.CartActivity;
import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;
import ir.torravel.prestashop.Activities.VideoViewActivity;
import ir.torravel.prestashop.Modules.ProductVideoCore;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    /**
     * Used both as the context for image loading and to start the video screen.
     */
    private CartActivity activity;
    private ArrayList<ProductVideoCore.Video> videos;
    private boolean showLabel;
    private int itemWidth;
    /**
     * When true, loaded thumbnails use FIT_CENTER; otherwise they use CENTER_INSIDE.
     */
    private boolean fitCenter;

    public VideoAdapter(CartActivity activity, ArrayList<ProductVideoCore.Video> videos, int itemWidth, boolean fitCenter, boolean showLabel) {
        this.activity = activity;
        this.videos = videos;
        this.showLabel = showLabel;
        this.itemWidth = itemWidth;
        this.fitCenter = fitCenter;
    }

    private void openVideo(ProductVideoCore.Video video, View v) {
        Intent intent = new Intent(activity, VideoViewActivity.class);
        // Only the url is passed; the video's name and image are not sent.
        intent.putExtra("url", video.url);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        ProductVideoCore.Video video = videos.get(position);
        if (showLabel){
            HomeLayoutBuilder.setTextWithDefaultColor(holder.label, video.name);
            // Visibility is set in both branches, so a recycled holder never keeps a stale label
            // state.
            holder.label.setVisibility(View.VISIBLE);
        }else {
            holder.label.setVisibility(View.GONE);
        }
        // Scale type is set only when an image URL exists; with a null image, Picasso loads the
        // placeholder and the holder keeps whatever scale type it had before.
        if (video.image!=null){
            CartImageLoader.loadImageWithPlaceholder(activity, video.image, holder.image, R.drawable.placeholder);
            if (fitCenter)holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        else Picasso.get().load(R.drawable.placeholder).into(holder.image);
        // Each bind replaces the listener, so a tap opens the video currently bound to the card.
        holder.card.setOnClickListener(v -> openVideo(video, v));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.product_video_item, parent, false);
        // Every item gets the same width from the constructor, and these layout params exist
        // because inflate was given the parent.
        view.getLayoutParams().width = itemWidth;
        return new VideoHolder(view);
    }

    /**
     * As a non-static inner class, each holder keeps an implicit reference to its adapter.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView image;
        CardView card;
        VideoHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.productVideoItemLabel);
            image = itemView.findViewById(R.id.productVideoItemImageView);
            card = itemView.findViewById(R.id.productVideoItemCardView);
        }
    }
}
