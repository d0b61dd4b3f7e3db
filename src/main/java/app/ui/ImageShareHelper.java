/*
 * Shares the picture currently shown in a ViewPager through the system share chooser.
 * shareCurrentImage looks up the visible page's drawable in the adapter's drawableCache and stores
 * it in currentDrawable, which shareImage later reads, so that call must come first. On Android M
 * and above without write-storage permission, a dialog's confirm action requests it with code 128,
 * and the hosting activity must pass the result to onRequestPermissionsResult, which then shares
 * or reports the denial. shareImage saves the bitmap as a JPEG in MediaStore and sends that
 * content Uri, with an optional subject and text built from configured templates.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.io.OutputStream;

public class ImageShareHelper {
    private Activity activity;
    private ImagePagerAdapter pictureHolder;
    private ViewPager viewPager;
    private String productName;
    private String productLink;
    private Drawable currentDrawable;

    public ImageShareHelper(Activity activity, ViewPager viewPager, ImagePagerAdapter pictureHolder, String productName, String productLink) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.pictureHolder = pictureHolder;
        this.productName = productName;
        this.productLink = productLink;
    }

    /**
     * Below API 23 permissions are granted at install time, so the runtime check only applies from
     * M upward; every other case goes straight to sharing.
     */
    private void checkPermissionThenShare() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToolsCore.showDialogOk(activity, Tr.trans("Before sharing image, in order to save it on storage we need write permission. Please grant required permission.")
                    , this::requestStoragePermission, null);
        } else {
            shareImage();
        }
    }

    /**
     * The signature matches a dialog click listener so it can be passed as a method reference;
     * both arguments are ignored. Request code 128 must match the case handled in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission(final DialogInterface dialogInterface, int i) {
        // request permissions
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 128);
    }

    private void shareImage() {
        // The cast requires the cached drawable to be a BitmapDrawable; currentDrawable is
        // whatever shareCurrentImage last stored.
        final Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
        if (bitmap == null) {
            ToolsCore.operationFailed();
            return;
        }

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // insert creates a new MediaStore image row and returns its content Uri, which is then
        // both the write target and the shared stream; null means no row was created.
        final Uri imgPath = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (imgPath == null) {
            ToolsCore.operationFailed();
            return;
        }

        try {
            final OutputStream outs = activity.getContentResolver().openOutputStream(imgPath);
            // Quality 100 is the highest JPEG quality setting, trading file size for fidelity.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outs);
            //noinspection ConstantConditions
            if (outs != null)
                outs.close();
        } catch (Exception e) {
            ToolsCore.operationFailed();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // Receiving apps get the MediaStore content Uri, not a file path, and read the image
        // through their own content resolver.
        intent.putExtra(Intent.EXTRA_STREAM, imgPath);
        // Placeholder example: the template "Look at {product_name}" with productName "Mug"
        // becomes "Look at Mug"; a null or empty name is replaced by "", leaving "Look at ".
        if (!ToolsCore.isNullOrEmpty(G.getConfiguration().share_image_subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    G.getConfiguration().share_image_subject
                            .replace("{product_name}", ToolsCore.isNullOrEmpty(productName) ? "" : productName));

        }

        // Same substitution as the subject, plus {product_link}; either placeholder becomes ""
        // when its value is null or empty.
        if (!ToolsCore.isNullOrEmpty(G.getConfiguration().share_image_text)) {
            intent.putExtra(Intent.EXTRA_TEXT,
                    G.getConfiguration().share_image_text
                            .replace("{product_name}", ToolsCore.isNullOrEmpty(productName) ? "" : productName)
                            .replace("{product_link}", ToolsCore.isNullOrEmpty(productLink) ? "" : productLink)
            );

        }

        activity.startActivity(Intent.createChooser(intent, Tr.trans("Share using...")));
    }

    /**
     * Only request code 128 is handled; any other code does nothing. An empty grantResults array
     * counts as a denial.
     */
    public void onRequestPermissionsResult(final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            case 128: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else {
                    ToolsCore.displayInfo(Tr.trans("Permission was not granted."));
                }
                break;
            }
        }
    }

    public void shareCurrentImage() {
        final int currentIndex = viewPager.getCurrentItem();
        // indexOfKey tells an uncached page apart from a cached null, and the assignment inside
        // the condition sets currentDrawable as a side effect that shareImage depends on.
        if (pictureHolder.drawableCache.indexOfKey(currentIndex) >= 0 && (currentDrawable = pictureHolder.drawableCache.get(currentIndex)) != null) {
            checkPermissionThenShare();
        } else {
            ToolsCore.displayInfo(Tr.trans("Please wait until the picture is fully loaded."));
        }
    }


}
