/*
 * Shows a swipeable full-screen gallery of the images in the static imageGallery, starting at
 * startPosition, with an optional horizontal thumbnail strip, a close button and an optional share
 * button. The static fields must be set before launch, and a null gallery closes the activity. In
 * right-to-left locales the lists and the start index are reversed before any view is built.
 * Swiping the pager scrolls the strip to match, and onImageSelected moves the pager to a chosen
 * position, which then scrolls the strip through the same listener.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.HackyViewPager;
import ir.torravel.prestashop.G;

import java.util.Collections;

import adapters.FullScreenImageAdapter;
import adapters.ImageStripAdapter;

import app.ui.ImagePageTransformer;
import app.ui.ImageShareHelper;
import app.ui.StringLists;
import app.ui.UiHelper;

import gallery.GalleryHost;

public class FullScreenImageActivity extends AppCompatActivity implements GalleryHost {
    static int startPosition;
    static StringLists imageGallery;
    static String shareTitle;
    static String shareMessage;
    static boolean showShareButton;
    private HackyViewPager viewPager;
    private FullScreenImageAdapter pagerAdapter;
    private RecyclerView thumbnailList;
    private LinearLayout thumbnailContainer;
    private Button shareButton;
    private Button closeButton;
    private ImageShareHelper shareHelper;

    private void initViews() {
        viewPager = findViewById(R.id.activityFullScreenImageViewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // thumbnailList is assigned just below, before setupAdapters changes the page, so
                // it is set by the time this fires.
                thumbnailList.scrollToPosition(position);
            }
        });

        thumbnailList = findViewById(R.id.activityFullScreenImageRecyclerView);
        thumbnailContainer = findViewById(R.id.activityFullScreenImageRecyclerViewContainer);
        shareButton = findViewById(R.id.activityFullScreenImageButtonShare);
        // The click listener is attached only when sharing is enabled; the button's visibility is
        // set separately in setupShareHelper.
        if (showShareButton)
            shareButton.setOnClickListener(this::onShareClicked);
        closeButton = findViewById(R.id.activityFullScreenImageButtonClose);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onShareClicked(View v) {
        shareImage();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void setupAdapters() {
        // The pager uses values while the strip uses names, and reverseImages reverses both
        // together so their indices stay aligned.
        pagerAdapter = new FullScreenImageAdapter(this, imageGallery.values);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.setPageTransformer(true, new ImagePageTransformer());
        // With a single image the strip is hidden, and toggleControls repeats the same size check
        // to keep it hidden.
        if (imageGallery.names.size() > 1) {
            ImageStripAdapter thumbnailAdapter = new ImageStripAdapter(this, imageGallery.names);
            thumbnailList.setAdapter(thumbnailAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            thumbnailList.setLayoutManager(layoutManager);
            thumbnailList.setHasFixedSize(true);
            thumbnailList.scrollToPosition(startPosition);
        } else {
            thumbnailContainer.setVisibility(View.GONE);
        }
    }

    private void setupShareHelper() {
        shareButton.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
        shareHelper = new ImageShareHelper(this, viewPager, pagerAdapter, shareTitle, shareMessage);
    }

    private void reverseImages() {
        Collections.reverse(imageGallery.names);
        Collections.reverse(imageGallery.values);
        // Maps the index into the reversed lists: with 5 images and startPosition 1, the new start
        // is 5 - 1 - 1 = 3, which is the same image.
        startPosition = imageGallery.names.size() - startPosition - 1;
    }

    private void shareImage() {
        shareHelper.shareCurrentImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (imageGallery == null) {
            finish();
            return;
        }

        // If the window-feature request throws, the exception is ignored and the screen opens
        // without the full-screen flags.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_full_screen_image);
        UiHelper.styleToolbar(this);
        // Reversal must happen before initViews and setupAdapters so the adapters and the start
        // index see the reversed order.
        if (G.getLocalization().is_rtl == 1)
            reverseImages();
        initViews();
        setupAdapters();
        setupShareHelper();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // shareHelper is still null when onCreate closed early on a missing gallery, hence the
        // check.
        if (shareHelper != null) shareHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onImageSelected(int position) {
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position);
    }

    @Override
    public Activity getHostContext() {
        return this;
    }

    public void toggleControls() {
        // hidden is true when the controls are visible now and are about to be hidden. The share
        // button reappears only if sharing is enabled.
        boolean hidden = closeButton.getVisibility() == View.VISIBLE;
        if (hidden) {
            closeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            if (showShareButton) shareButton.setVisibility(View.VISIBLE);
        }

        // With fewer than two images the strip stays hidden whatever the state of the other
        // controls.
        if (imageGallery.names.size() < 2) return;
        if (hidden) {
            thumbnailContainer.setVisibility(View.GONE);
        } else {
            thumbnailContainer.setVisibility(View.VISIBLE);
        }
    }
}
