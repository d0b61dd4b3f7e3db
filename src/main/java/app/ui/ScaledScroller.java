package app.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Specialized {@link android.widget.Scroller} subclass that allows
 * scaling the scroll duration by a configurable factor.
 * <p>
 * Example:
 * <pre>{@code
 * ScaledScroller scroller = new ScaledScroller(context, null);
 * scroller.setScale(0.5); // animations will run 2x faster
 * }</pre>
 */
public class ScaledScroller extends Scroller {
    private double scale = 1;

    /**
     * Constructs a new scroller with the given context and interpolator.
     *
     * @param context the context
     * @param interpolator optional interpolator (may be {@code null})
     */
    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Sets the scale factor applied to scroll durations.
     *
     * @param scale multiplier for duration (1.0 = default, <1.0 = faster, >1.0 = slower)
     */
    public void setScale(double scale){
        this.scale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is truncated to int: 250 ms at scale 0.5 gives 125 ms, and 333 ms
        // gives 166 ms. Only durations passed here are scaled; fling is not overridden and keeps
        // its own duration.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scale));
    }
}
