package app.ui;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF view's native decoder is a device library the JVM host lacks; here a resource given to a
 * GifImageView is shown as a plain image, as the device does for a resource that is not a GIF.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean source, int resId) {
        return false;
    }
}
