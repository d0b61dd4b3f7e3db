/*
 * Checks the screens the product page opens: features, attachments, the full-screen gallery and
 * the video player. Each test opens a product through ProductPageTest.open, clicks the part,
 * follows the started activity, and compares its text or the intent it starts with the shop's
 * product data. The gallery test also grants storage permission and stubs the content resolver, so
 * the share button can save the picture and pass a stream URI inside a chooser.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonNull;
import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import app.ui.TestShop;
import app.ui.ImagePagerAdapter;
import shopserver.Shop;

/** Jobs C23-C26: the parts the product page starts (features, attachments, gallery, video). */
@RunWith(RobolectricTestRunner.class)
public class ProductPartsTest {
    private Shop shop;
    private MainActivity main;

    @Before
    public void setUp() {
        shop = TestShop.start();
        main = TestShop.launchMain();
    }

    @Test
    public void featuresTable() {
        ProductPageActivity page = ProductPageTest.open(main, 1);
        page.findViewById(R.id.productPageFeatures).performClick();
        // The features screen fills asynchronously, so its text is read only after the container
        // shows some text.
        FeaturesActivity features = TestShop.follow(page, FeaturesActivity.class);
        TestShop.waitFor(() -> TestShop.texts(features.findViewById(R.id.featuresContainer)).length() > 0);
        String texts = TestShop.texts(features.findViewById(R.id.featuresContainer));
        // The texts come in screen order, a heading followed by each feature's name and value, and
        // end with one trailing character that is matched as it stands.
        assertEquals("Specifications\nComposition\nCotton\nWashable\n\ue804\n", texts);
        assertEquals(shop.products.get(1).features.size(), 2);
    }

    @Test
    public void attachmentDownloadOpensItsLink() {
        ProductPageActivity page = ProductPageTest.open(main, 1);
        page.findViewById(R.id.productPageAttachments).performClick();
        AttachmentsActivity attachments = TestShop.follow(page, AttachmentsActivity.class);
        View screen = attachments.findViewById(R.id.activityAttachmentsContainer);
        assertTrue(TestShop.texts(screen).contains("Size guide"));
        View download = screen.findViewById(R.id.attachmentItemButtonDownload);
        // The download button's label carries the attachment's size as well as its action.
        assertTrue(TestShop.texts(download).contains("Download (12 KB)"));
        download.performClick();
        // Download starts a view intent whose data is the attachment's link, so it opens in any
        // app that handles it.
        Intent view = shadowOf(attachments).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/files/size-guide.pdf"));
    }

    @Test
    public void galleryOpensAtThePageAndSharesTheImage() {
        ProductPageActivity page = ProductPageTest.open(main, 6);
        ViewPager pager = page.findViewById(R.id.productPageImages);
        // The pager is moved to the second image and given time to create that page before the
        // test clicks its child view.
        pager.setCurrentItem(1);
        TestShop.waitFor(() -> pager.getChildCount() > 1);
        pager.getChildAt(1).performClick();
        FullScreenImageActivity gallery = TestShop.follow(page, FullScreenImageActivity.class);
        ViewPager big = gallery.findViewById(R.id.activityFullScreenImageViewPager);
        // The gallery opens at the page clicked in the small pager, here index 1.
        assertEquals(1, big.getCurrentItem());
        RecyclerView strip = gallery.findViewById(R.id.activityFullScreenImageRecyclerView);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Tapping the first thumbnail in the strip moves the large pager to page 0.
        ProductPageTest.item(strip, 0).performClick();
        assertEquals(0, big.getCurrentItem());

        // Sharing writes the picture to the media store, so the write permission is granted before
        // the share button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Share is pressed only after the adapter has cached the image for page 0.
        TestShop.waitFor(() -> ((ImagePagerAdapter) big.getAdapter()).drawableCache.get(0) != null);
        // The media store the host provides: the next inserted image is number 1.
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(gallery.getContentResolver()).setNextDatabaseIdForInserts(0);
        // The output stream registered at the expected URI receives the written bytes, and the
        // test then checks that it is non-empty.
        shadowOf(gallery.getContentResolver()).registerOutputStream(saved, file);
        gallery.findViewById(R.id.activityFullScreenImageButtonShare).performClick();
        // Share starts a chooser, and the send intent sits inside it as its EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(file.size() > 0);
        // The shared text carries the product's name and its product link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(shop.products.get(6).name));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/product/6"));
    }

    @Test
    public void videoCardPlaysItsUrlAndAFailureCloses() {
        // The video has no picture, so a card recycled from another video drops that one.
        shop.products.get(1).videos.get(0).getAsJsonObject().add("image", JsonNull.INSTANCE);
        ProductPageActivity page = ProductPageTest.open(main, 1);
        RecyclerView videos = page.findViewById(R.id.productPageVideos);
        // TestShop checks that rebinding a card to this video clears the image view left from
        // another video.
        TestShop.rebindDropsTheOldImage(videos, R.id.productVideoItemImageView);
        ProductPageTest.item(videos, 0).findViewById(R.id.productVideoItemCardView).performClick();
        VideoViewActivity player = TestShop.follow(page, VideoViewActivity.class);
        VideoView video = player.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/video1.mp4"));

        // A playback error is raised on the video view's own error listener; the player shows a
        // dialog and finishes once that dialog is dismissed and the main looper has run.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
