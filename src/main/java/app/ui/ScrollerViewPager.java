package app.ui;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.G;

import java.lang.reflect.Field;

public class ScrollerViewPager extends ViewPager {
    private ScaledScroller scroller = null;

    public ScrollerViewPager(Context context) {
        super(context);
        initScroller();
    }

    // Replaces the pager's internal scroller with one whose duration can be scaled
    private void initScroller() {
        try {
            // Fields are looked up by name. If either is missing, the exception is swallowed, the
            // default scroller stays in place and this.scroller remains null.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // Passing null to get means the interpolator field is static.
            this.scroller = new ScaledScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception ignored) {
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // Without the scaled scroller (initScroller failed) the default duration stays.
        if (scroller != null) scroller.setScale(scrollFactor);
    }

    private Runnable autoScroll = null;

    /**
     * Advances one page every delay ms (backwards under RTL, where the pages are reversed) until
     * the pager leaves the window. With the two wrap-around copies at each end that
     * SlideGroupAdapter adds, a copy is silently swapped for the real page it repeats once the
     * scroll settles, so the slides loop.
     */
    public void scrollAfterDelay(final int delay) {
        if (autoScroll == null) {
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state != SCROLL_STATE_IDLE || getAdapter() == null)
                        return;
                    int count = getAdapter().getCount();
                    int realCount = count - 4;
                    if (realCount < 2)
                        return;
                    int position = getCurrentItem();
                    if (position < 2)
                        setCurrentItem(position + realCount, false);
                    else if (position >= count - 2)
                        setCurrentItem(position - realCount, false);
                }
            });
        } else {
            removeCallbacks(autoScroll);
        }
        autoScroll = new Runnable() {
            @Override
            public void run() {
                if (getAdapter() == null || !isAttachedToWindow())
                    return;
                setCurrentItem(getCurrentItem() + (G.isRtl() ? -1 : 1), true);
                postDelayed(this, delay);
            }
        };
        postDelayed(autoScroll, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoScroll != null)
            removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
