/*
 * Supplies a ViewPager of slide images for one slide group, creating the pager lazily and giving
 * every page one height computed at construction. When the group auto-scrolls and has at least two
 * slides, the slide list is padded with copies at both ends; the pager starts on the first real
 * slide and then begins delayed scrolling. In right-to-left locales the list is reversed.
 * createIndicator attaches a dots indicator to the same pager.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;
import java.util.Collections;

import enums.ScreenSize;
import interfaces.SlideController;

public class SlideGroupAdapter extends PagerAdapter implements SlideController
{
    private LayoutCore.SlideGroup slideGroup;
    private CartActivity context;
    private int pageHeight;
    private ArrayList<LayoutCore.ImageBase> slides = new ArrayList<>();
    private ScrollerViewPager pager = null;
    private boolean fullWidth;

    SlideGroupAdapter(CartActivity context, LayoutCore.SlideGroup slideGroup, int pageWidth)
    {
        this.slideGroup = slideGroup;
        this.context = context;
        slides.addAll(slideGroup.slides);
        int slideCount = slideGroup.slides.size();
        // extra copies at both ends let an auto-scrolling pager wrap around
        if (this.slideGroup.delay > 0 && slideCount > 1)
        {
            // Slides A, B, C become B, C, A, B, C, A, B (7 items), so index 2 is A; reversed for
            // RTL this gives B, A, C, B, A, C, B, where index size-3 = 4 is A.
            this.slides.add(slideGroup.slides.get(0));
            this.slides.add(slideGroup.slides.get(1));
            this.slides.add(0, slideGroup.slides.get(slideCount - 1));
            this.slides.add(0, slideGroup.slides.get(slideCount - 2));
        }
        if (G.isRtl()) Collections.reverse(this.slides);
        ScreenSize screenSize = ToolsCore.detectScreenSize(context);
        int height = 0;
        switch (screenSize)
        {
            case Phablet:
                height = slideGroup.height_in_phablet;
                break;
            case Mobile:
                height = slideGroup.height_in_mobile;
                break;
            default:
                height = slideGroup.height_in_tablet;
                break;
        }
        // A height of 0 means it is derived from the images: the tallest image sets the aspect
        // ratio (an earlier one wins ties), and fullWidth stays true only if all slides share one
        // size. This path needs at least one slide.
        if (height == 0)
        {
            int maxWidth = slideGroup.slides.get(0).image.width;
            int maxHeight = slideGroup.slides.get(0).image.height;
            this.fullWidth = true;
            for (int i = 1; i < slideGroup.slides.size(); i++)
            {
                ImageCore.Image currentImage = slideGroup.slides.get(i).image;
                if (currentImage.width != maxWidth || currentImage.height != maxHeight) fullWidth = false;
                if (currentImage.height > maxHeight)
                {
                    maxWidth = currentImage.width;
                    maxHeight = currentImage.height;
                }
            }
            // A 1080px page width less 80px of padding, gaps and previews leaves 1000px; a tallest
            // image of 1200x400 gives 400*1000/1200 = 333px after integer division. A zero-width
            // image gives height 0 instead of dividing by zero.
            pageWidth -= ToolsCore.dpToPx(slideGroup.padding_start + slideGroup.padding_end + (slideGroup.gap * 2) + slideGroup.preview_start + slideGroup.preview_end);
            this.pageHeight = maxWidth < 1 ? 0 : maxHeight * pageWidth / maxWidth;
        }
        else
        {
            this.fullWidth = false;
            // Configured heights are in dp.
            this.pageHeight = ToolsCore.dpToPx(height);
        }
    }

    private void startAutoScroll()
    {
        this.pager.scrollAfterDelay(this.slideGroup.delay);
    }

    @Override
    public int getItemHeight()
    {
        return this.pageHeight;
    }

    @Override
    public int getCount()
    {
        return this.slides.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((ImageView)object);
    }

    @Override
    public ViewGroup getView()
    {
        // The pager is built once and reused; createIndicator relies on getting this same pager
        // back.
        if (this.pager == null)
        {
            this.pager = new ScrollerViewPager(this.context);
            this.pager.setScrollDurationFactor(this.slideGroup.animation_time);
            this.pager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    this.pageHeight
            );
            this.pager.setLayoutParams(layoutParams);
            this.pager.setAdapter(this);
            this.pager.setPageMargin(ToolsCore.dpToPx(this.slideGroup.gap));
            // Each side's padding is outer padding plus gap plus preview. Clipping is off when a
            // preview is set, so neighbouring slides show in the padding.
            this.pager.setPaddingRelative(
                ToolsCore.dpToPx(this.slideGroup.padding_start + this.slideGroup.gap + this.slideGroup.preview_start),
                0,
                ToolsCore.dpToPx(this.slideGroup.padding_end + this.slideGroup.gap + this.slideGroup.preview_end),
                0
            );
            this.pager.setClipToPadding(this.slideGroup.preview_start == 0 && this.slideGroup.preview_end == 0);
            if (slideGroup.delay > 0)
            {
                // Auto-scrolling pagers skip the two leading copies (index 2, or size-3 after RTL
                // reversal); scrolling is posted, so it starts after getView returns.
                this.pager.setCurrentItem(G.isRtl() ? this.slides.size() - 3 : 2);
                this.pager.post(this::startAutoScroll);
            }
            else this.pager.setCurrentItem(G.isRtl() ? this.slides.size() - 1 : 0);
        }
        return this.pager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(this.context);
        LayoutCore.ImageBase imageBase = this.slides.get(position);
        // Slides of mixed sizes pass CENTER_INSIDE to the slide's own setScaleType and get its
        // background color; same-size slides are stretched with FIT_XY on a transparent
        // background.
        if (!this.fullWidth) imageBase.setScaleType(imageView, ImageView.ScaleType.CENTER_INSIDE);
        else imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        CartImageLoader.loadImage(this.context, imageBase.image.url, imageView);
        imageView.setBackgroundColor(fullWidth ? Color.TRANSPARENT : ToolsCore.fromHtml(imageBase.color_bg));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                this.pageHeight
        );
        imageView.setLayoutParams(layoutParams);
        imageBase.setOnClick(this.context, imageView);
        container.addView(imageView, 0);
        // Returning the view itself matches the identity check in isViewFromObject and the cast in
        // destroyItem.
        return imageView;
    }

    @Override
    public DotsIndicator createIndicator()
    {
        // Counts the real slides, not the padded copies: no indicator when it is disabled or there
        // are fewer than two slides.
        if (this.slideGroup.show_indicator == 0 || this.slideGroup.slides.size() < 2) return null;
        DotsIndicator dotsIndicator = new DotsIndicator(
                this.context,
                this.slideGroup.delay > 0,
                ToolsCore.fromAHtml(this.slideGroup.indicator_fg1, this.slideGroup.indicator_fg1_opacity),
                ToolsCore.fromAHtml(this.slideGroup.indicator_fg2, this.slideGroup.indicator_fg2_opacity)
        );
        dotsIndicator.setViewPager((ViewPager) this.getView());
        return dotsIndicator;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
