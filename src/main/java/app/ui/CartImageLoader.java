/*
 * Static helpers that start Picasso image loads into ImageViews, each first passing the url
 * through adjustImageUrl, which rewrites scheme and www prefix by G.buildFlavor. The variants
 * differ in what an empty url does (nothing, or the placeholder drawable scaled with fit), in the
 * placeholder, error drawable or rounded-border transformation they set, and in whether a colour
 * filter is applied from a success callback. loadCustomIcon looks an icon up in the
 * configuration's custom_icons map and hands it to loadImage or loadImageWithCallback. Several
 * methods wrap the request in a try block and drop any exception, so failures there are silent.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import com.jamedad.R;
import com.squareup.picasso.Picasso;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

public class CartImageLoader {

    // Rewrites scheme and "www." prefix of the url according to the configured mode (1..4)
    private static String adjustImageUrl(String url) {
        // A null url or a flavor of zero or below returns the input untouched.
        if (url == null ||
                G.buildFlavor <= 0)
            return url;
        String httpImageUrl = url.replace("https://", "http://").replace("://www.", "://");
        String httpsImageUrl = httpImageUrl.replace("http://", "https://");
        String wwwImageUrl = httpImageUrl.replace("http://", "http://www.");
        String httpsWwwImageUrl = httpImageUrl.replace("http://", "https://www.");
        int mode = G.buildFlavor;
        if (mode == 1)
            return httpImageUrl;
        if (mode == 2)
            return httpsImageUrl;
        if (mode == 3)
            return wwwImageUrl;
        if (mode == 4)
            return httpsWwwImageUrl;
        // Any other flavor, for example 5, leaves the url unchanged.
        return url;
    }

    public static void preloadImage(String imageUrl) {
        if (ToolsCore.isNullOrEmpty(imageUrl))
            return;
        // fetch() downloads into Picasso's cache without a target, so a later load of the same
        // adjusted url can be served from the cache.
        Picasso.get().load(adjustImageUrl(imageUrl)).fetch();
    }

    /**
     * Returns false when there is no custom_icons map, no entry under name, or a null entry, so
     * the caller can fall back; true only means a load was started, not that it succeeded.
     */
    public static boolean loadCustomIcon(String name, final ImageView imgImage,
                                         final String colorHex) {
        if (G.getConfiguration().custom_icons == null ||
                !G.getConfiguration().custom_icons.containsKey(name))
            return false;
        ImageCore.Image image = G.getConfiguration().custom_icons.get(name);
        if (image == null)
            return false;
        if (ToolsCore.isNullOrEmpty(colorHex)) {
            // loadImage ignores its Context argument, so null is passed here.
            CartImageLoader.loadImage(null, image.url, imgImage);
        } else {
            // The colour filter is set only once the image has loaded; on error no filter is set.
            CartImageLoader.loadImageWithCallback(image.url, imgImage, new Callback() {
                @Override
                public void onSuccess() {
                    imgImage.setColorFilter(ToolsCore.fromHtml(colorHex));
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
        return true;
    }

    public static void loadImageWithErrorResource(String imageUrl,
                                                  final ImageView imgImage, int errorResource) {
        // An empty url loads the placeholder drawable, scaled by fit() to the view's measured
        // size.
        if (ToolsCore.isNullOrEmpty(imageUrl)) {
            Picasso.get().load(R.drawable.placeholder).fit().into(imgImage);
            return;
        }
        try {
            // errorResource is shown while the download is pending; any exception while building
            // the request is dropped.
            Picasso.get().load(adjustImageUrl(imageUrl))
                    .placeholder(errorResource)
                    .into(imgImage);
        } catch (Exception ex) {
        }
    }

    public static void loadImage(Context context,
            String imageUrl, final ImageView imgImage) {
        // An empty url returns without touching the view, so whatever it already shows stays.
        if (ToolsCore.isNullOrEmpty(imageUrl))
            return;
        try {
            Picasso.get().load(adjustImageUrl(imageUrl)).into(imgImage);
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithPlaceholder(Context context,
                                                String imageUrl, final ImageView imgImage, int placeholderResource) {
        if (ToolsCore.isNullOrEmpty(imageUrl)) {
            Picasso.get().load(R.drawable.placeholder).fit().into(imgImage);
            return;
        }
        try {
            Picasso.get().load(adjustImageUrl(imageUrl))
                    .placeholder(placeholderResource)
                    .into(imgImage);
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithPlaceholderAndError(Context context,
        String imageUrl, final ImageView imgImage, int placeholderResource, int errorResource) {
        // Unlike the placeholder variants, an empty url leaves the view untouched; otherwise
        // placeholderResource shows while loading and errorResource if the load fails.
        if (ToolsCore.isNullOrEmpty(imageUrl))
            return;
        try {
            Picasso.get().load(adjustImageUrl(imageUrl)).placeholder(placeholderResource).error(errorResource).into(imgImage);
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithTransformation(Context context,
            String imageUrl, final ImageView imgImage, Transformation options) {
        // There is no empty-url check: the url reaches Picasso as adjusted, and any exception
        // Picasso throws for a bad path is dropped by the catch.
        try {
            Picasso.get().load(adjustImageUrl(imageUrl)).transform(options).into(imgImage);
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithTint(Context context,
        String imageUrl, final ImageView imgImage, final String colorHex) {
        // A parsed colour of 0 (transparent black as an ARGB int) counts as no tint and falls back
        // to loadImage, so an empty url then shows nothing; with a tint, an empty url shows the
        // placeholder, tinted.
        final int color = ToolsCore.fromHtml(colorHex);
        if (color == 0) {
            loadImage(context, imageUrl, imgImage);
            return;
        }
        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                imgImage.setColorFilter(color);
            }

            @Override
            public void onError(Exception e) {
            }
        };
        if (ToolsCore.isNullOrEmpty(imageUrl)) {
            Picasso.get().load(R.drawable.placeholder)
                    .fit().into(imgImage, callback);
            return;
        }
        try {
            Picasso.get().load(adjustImageUrl(imageUrl)).into(imgImage, callback);
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithBorder(
            String imageUrl, final ImageView imgImage,
            float borderWidthPx, String colorHex, int cornerRadius) {
        // The transformation with the given border colour, width, corner radius and centre-crop
        // scale is applied to both the placeholder and the downloaded image.
        Transformation options = new RoundedTransformationBuilder()
                .borderColor(ToolsCore.fromHtml(colorHex))
                .borderWidth(borderWidthPx)
                .cornerRadius(cornerRadius)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        try {
            if (ToolsCore.isNullOrEmpty(imageUrl)) {
                Picasso.get().load(R.drawable.placeholder)
                        .transform(options)
                        .fit().into(imgImage);
            } else {
                // The placeholder drawable covers both the pending and the failed download.
                Picasso.get().load(adjustImageUrl(imageUrl))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .transform(options)
                        .into(imgImage);
            }
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithBorderAndScale(
            String imageUrl, final ImageView imgImage,
            int borderWidth, String colorHex, int cornerRadius,
            ImageView.ScaleType scaleType) {
        // As in loadImageWithBorder, except the caller picks the scale type and an int border
        // width, and the url branch sets no error drawable.
        Transformation options = new RoundedTransformationBuilder()
                .borderColor(ToolsCore.fromHtml(colorHex))
                .borderWidth(borderWidth)
                .cornerRadius(cornerRadius)
                .scaleType(scaleType)
                .build();
        try {
            // As in loadImageWithBorder, an empty url shows the placeholder with the same options.
            if (ToolsCore.isNullOrEmpty(imageUrl)) {
                Picasso.get().load(R.drawable.placeholder).transform(options).fit().into(imgImage);
                return;
            }
            Picasso.get().load(adjustImageUrl(imageUrl))
                    .placeholder(R.drawable.placeholder)
                    .transform(options)
                    .into(imgImage);
        } catch (Exception ex) {
        }
    }

    public static void loadImageWithCallback(String imageUrl, ImageView into, Callback callback) {
        // No empty-url check and no try block: exceptions reach the caller, and the callback
        // reports the load's success or error, which loadCustomIcon uses to tint after success.
        Picasso.get().load(adjustImageUrl(imageUrl))
                .into(into, callback);
    }

}
