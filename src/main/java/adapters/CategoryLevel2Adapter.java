/*
 * Lists child categories as rounded cards, each with a name, an optional subtitle, an arrow glyph
 * and a framed picture, and opens the category screen on tap. Card colours and the shadowed
 * background come from the shared configuration when a holder is created, while per-item text and
 * images are set on bind. Each picture is either a bundled placeholder or a remote image, and both
 * go through setRoundedImage. That method centre-crops, rounds, frames and shadows the bitmap
 * before it replaces the ImageView's drawable.
 */
package adapters;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.CartImageLoader;

import com.squareup.picasso.Callback;

import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategoryLevel2Adapter extends RecyclerView.Adapter<CategoryLevel2Adapter.CategoryLevel2ViewHolder> {

    private Activity activity;
    private ArrayList<CategoryCore.Category> categories;
    /**
     * Corner radius in pixels, shared by the image, its border and the card background so that
     * their curves match.
     */
    int cornerRadius = ToolsCore.dpToPx(15);

    public CategoryLevel2Adapter(Activity activity,ArrayList<CategoryCore.Category> categories){
        this.activity = activity;
        this.categories = categories;
    }

    /**
     * Builds the image in stages: centre-crop to a square, scale into a fixed 96dp bitmap, round
     * the corners, layer a border on top, then wrap everything in a shadow.
     */
    private void setRoundedImage(ImageView imageView,Bitmap sourceBmp){
        // Crop the source bitmap to a square shape
        int croppedSize = Math.min(sourceBmp.getWidth(), sourceBmp.getHeight());
        // The offsets centre the square on the longer side; for a 200x100 bitmap croppedSize is
        // 100, left is 50 and top is 0, so columns 50 to 150 are kept.
        int left = (sourceBmp.getWidth() - croppedSize) / 2;
        int top = (sourceBmp.getHeight() - croppedSize) / 2;
        Rect cropSrcRect = new Rect(left, top, left + croppedSize, top + croppedSize);
        Rect cropDstRect = new Rect(0, 0, ToolsCore.dpToPx(96), ToolsCore.dpToPx(96));

        // Drawing the crop into a fixed 96dp bitmap gives every item the same size whatever the
        // source dimensions.
        Bitmap croppedSquareBmp = Bitmap.createBitmap(ToolsCore.dpToPx(96), ToolsCore.dpToPx(96), Bitmap.Config.ARGB_8888);
        Canvas cropCanvas = new Canvas(croppedSquareBmp);
        cropCanvas.drawBitmap(sourceBmp, cropSrcRect, cropDstRect, null);

        RoundedBitmapDrawable drawable =  RoundedBitmapDrawableFactory.create(activity.getResources(), croppedSquareBmp);
        drawable.setCornerRadius(cornerRadius);
        drawable.setAntiAlias(true);

        // Create a Drawable for the border
        GradientDrawable border = new GradientDrawable();
        // The stroke width is 15 raw pixels, not converted from dp, and uses the card background
        // colour.
        border.setStroke(15, ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_bg)); // Border size and color
        border.setCornerRadius(cornerRadius);

        // Combine the image and border into a LayerDrawable
        Drawable[] layers = new Drawable[]{drawable, border};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // Set the padding to leave space for the border
        int borderPadding = ToolsCore.dpToPx(2);
        // Only layer 0, the image, is inset by 2dp, so the border layer spans the full bounds
        // around it.
        layerDrawable.setLayerInset(0, borderPadding, borderPadding, borderPadding, borderPadding); // Adds padding to leave space for the border

        // Apply the combined drawable to the ImageView

        imageView.setImageDrawable(DrawableFactory.createShadowDrawable(layerDrawable, ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_sh),10, cornerRadius,1,2,0,0,true));
    }

    private void openCategory(int id_category,String name){
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The id is stored as a String extra, not an int, so it must be read back with the String
        // getter under this key.
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void onCategoryClick(CategoryCore.Category category, View view){
        openCategory(category.id_category, category.name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return categories == null?0:categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(CategoryLevel2ViewHolder holder, int position) {
        CategoryCore.Category category = categories.get(position);
        // The listener captures this item, so a recycled holder opens whichever category it was
        // last bound to.
        holder.root.setOnClickListener(v->onCategoryClick(category, v));
        holder.nameLabel.setText(category.name);
        // Whitespace-only subtitles count as absent; GONE frees the space, and the other branch
        // makes the label visible again because holders are reused.
        if(ToolsCore.isNullOrWhiteSpace(category.subtitle)) {
            holder.subtitleLabel.setVisibility(View.GONE);
        } else {
            holder.subtitleLabel.setVisibility(View.VISIBLE);
            holder.subtitleLabel.setText(category.subtitle);
        }
        holder.arrowLabel.setText(G.isRtl()?"\uf104":"\uf105");

        if(ToolsCore.isNullOrEmpty(category.image)){
            // The placeholder is decoded from resources on every bind and goes through the same
            // rounding as loaded images.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder);
            setRoundedImage(holder.imageView,bitmap);
        } else {
            CartImageLoader.loadImageWithCallback(category.image, holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Code to execute on image load success
                    Bitmap bitmap = ((BitmapDrawable)holder.imageView.getDrawable()).getBitmap();
                    setRoundedImage(holder.imageView,bitmap);
                }

                @Override
                public void onError(Exception e) {
                    // Load errors are ignored
                }
            });
        }
    }

    @Override
    public CategoryLevel2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_level2_item, parent, false);
        CategoryLevel2ViewHolder categoryLevel2ViewHolder =new CategoryLevel2ViewHolder(view);

        // Colours are applied once per holder rather than on every bind, since they come from
        // configuration and do not vary by item.
        categoryLevel2ViewHolder.nameLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_fg));
        categoryLevel2ViewHolder.arrowLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_fg));
        categoryLevel2ViewHolder.subtitleLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_fg2));

        // The card background is a rounded rectangle in the configured background colour, wrapped
        // in the same kind of shadow as the images.
        GradientDrawable bgDrawable = DrawableFactory.createRoundedRect(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_bg),cornerRadius);
        categoryLevel2ViewHolder.background.setBackground(DrawableFactory.createShadowDrawable(bgDrawable, ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_sh),10, cornerRadius,1,2,0,0,true));

        return categoryLevel2ViewHolder;
    }

    static class CategoryLevel2ViewHolder extends RecyclerView.ViewHolder{
        TextView nameLabel,subtitleLabel,arrowLabel;
        ImageView imageView;
        View background,root;

        CategoryLevel2ViewHolder(View v){
            super(v);
            nameLabel = v.findViewById(R.id.categoryLevel2ItemNameTextView);
            subtitleLabel = v.findViewById(R.id.categoryLevel2ItemSubtitleTextView);
            arrowLabel = v.findViewById(R.id.categoryLevel2ItemArrowTextView);
            imageView = v.findViewById(R.id.categoryLevel2ItemImageView);
            background = v.findViewById(R.id.categoryLevel2ItemBackgroundView);
            root = v;
        }
    }
}
