/*
 * Supplies one page per image URL for a full-screen image pager. Each page inflates a PhotoView
 * and loads its image. On success the shown drawable is stored in the inherited drawableCache
 * under the page's position, and tapping the image toggles the activity's controls.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.jamedad.R;

import app.ui.CartImageLoader;
import app.ui.ImagePagerAdapter;
import com.squareup.picasso.Callback;
import ir.torravel.prestashop.Activities.FullScreenImageActivity;

import java.util.ArrayList;

public class FullScreenImageAdapter extends ImagePagerAdapter{
    private FullScreenImageActivity activity;

    public FullScreenImageAdapter(FullScreenImageActivity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        // items and drawableCache come from ImagePagerAdapter, and the URL list is stored as
        // items.
        items = imageUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.full_screen_image_item, container, false);
        PhotoView photoView = view.findViewById(R.id.fullScreenImagePanelImage);
        CartImageLoader.loadImageWithCallback(items.get(position), photoView, new Callback() {
            @Override
            public void onSuccess() {
                // The drawable is stored under this page's position once onSuccess runs.
                drawableCache.put(position, photoView.getDrawable());
            }

            // A failed load adds nothing to drawableCache, so that position has no cached
            // drawable.
            @Override
            public void onError(Exception exception) {

            }
        });
        // The page is added to the container here, and the returned view is what the pager uses as
        // the key for this page.
        container.addView(view);
        photoView.setOnClickListener(this::onImageClick);
        return view;
    }

    private void onImageClick(View view) {
        activity.toggleControls();
    }
}
