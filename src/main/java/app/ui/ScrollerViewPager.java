package app.ui;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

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
            Field scroller = ViewPager.class.getDeclaredField("k");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("i0");
            interpolator.setAccessible(true);

            // Passing null to get means the interpolator field is static.
            this.scroller = new ScaledScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception ignored) {
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // Throws NullPointerException if initScroller could not install the scaled scroller.
        scroller.setScale(scrollFactor);
    }
}
