package gallery;

import android.content.Context;

/**
 * The screen that hosts the thumbnail strip of the full-screen gallery: the strip reports the
 * tapped thumbnail and loads its images with the host's context.
 */
public interface GalleryHost {
    void onImageSelected(int position);

    Context getHostContext();
}
