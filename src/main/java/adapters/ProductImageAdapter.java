/*
 * Supplies one full-size ImageView per product image URL to a pager, and opens the activity's
 * gallery when any image is tapped. Each page loads its URL through CartImageLoader. setImages
 * replaces the inherited items list and asks the pager to refresh.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.torravel.prestashop.Activities.ProductPageActivity;

import java.util.ArrayList;

import app.ui.CartImageLoader;
import app.ui.ImagePagerAdapter;
import com.squareup.picasso.Callback;

public class ProductImageAdapter extends ImagePagerAdapter {
    private ProductPageActivity activity;

    public ProductImageAdapter(ProductPageActivity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.items = imageUrls;
    }

    private void onImageClick(View view) {
        this.activity.openImageGallery();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(this.activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each URL is loaded into its own new view, and the view is added to the container before
        // it is returned.
        CartImageLoader.loadImageWithCallback(this.items.get(position), imageView, new Callback() {
            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void onSuccess() {
                // Only a successful load stores the drawable in the inherited drawableCache under
                // this page's position; a failed load leaves no entry.
                drawableCache.put(position, imageView.getDrawable());
            }
        });
        container.addView(imageView);
        imageView.setOnClickListener(view -> this.onImageClick(view));
        return imageView;
    }

    public void setImages(ArrayList<String> imageUrls) {
        this.items = imageUrls;
        notifyDataSetChanged();
    }
}
