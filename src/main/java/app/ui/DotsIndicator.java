/*
 * Draws one oval child view per page as a row or column of dots and marks the current page with
 * the selected drawable, colour and animator. The dot count comes from setCount or else from an
 * attached ViewPager's adapter. rebuildDots recreates every child with the current page already
 * selected, and setPosition then moves the selection by running the unselected animator on the old
 * dot and the selected animator on the new one. Page changes reach setPosition through
 * pageChangeListener, and adapter changes trigger a rebuild through dataObserver. currentPosition
 * ties these paths together: it is the child index of the selected dot, already mirrored when
 * G.isRtl() is true.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.Objects;

public class DotsIndicator extends LinearLayout {
    /**
     * A negative size means unset, and applyDefaults turns it into 5dp; a colour of 0 falls back
     * to the default colours. currentPosition is a child index, not a page index, and -1 means no
     * dot is marked selected yet, so setPosition has nothing to unselect.
     */
    private int count, dotSpacing = -1, dotWidth = -1, dotHeight = -1, animatorRes = R.animator.scale_with_alpha, inAnimatorRes = 0, selectedColor = 0, unselectedColor = 0, currentPosition = -1;
    private Animator unselectedAnimator;
    private Animator selectedAnimator;
    private Animator selectedResetAnimator;
    private Animator unselectedResetAnimator;
    /**
     * All dots of one state share a single drawable instance, so a recolour through getLargeCircle
     * or getSmallCircle reaches every dot that uses it.
     */
    GradientDrawable unselectedDot = null, selectedDot = null;
    private int defaultSelectedColor = ToolsCore.fromAHtml("#000000", (byte)25);
    private int defaultUnselectedColor = ToolsCore.fromAHtml("#000000",(byte) 50);
    private ViewPager pager;
    /**
     * limited hides the first two and the last two dots; hasCount makes the count given to
     * setCount take precedence over the pager's adapter.
     */
    private boolean limited = false, hasCount = false;
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setPosition(position);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * No attributes are passed, so readAttributes returns at once and orientation and gravity stay
     * at the LinearLayout defaults. The default colours are set before init so that applyDefaults
     * picks them up.
     */
    public DotsIndicator(Context context, boolean limited, int defaultUnselectedColor, int defaultSelectedColor) {
        super(context);
        this.limited = limited;
        this.defaultSelectedColor = defaultSelectedColor;
        this.defaultUnselectedColor = defaultUnselectedColor;
        init(context, null);
    }

    /**
     * Only rebuilds when the item count differs from the number of dot views; the owner has to
     * register it on the adapter through getDataSetObserver.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (pager == null) {
                return;
            }

            int itemCount = getPagerAdapterCount();
            if (itemCount == getChildCount()) {
                return;
            }

            // rebuildDots draws the pager's current page large (mirrored under RTL), so that dot
            // is the one the next setPosition shrinks.
            currentPosition = G.isRtl() ? itemCount - pager.getCurrentItem() - 1 : pager.getCurrentItem();
            rebuildDots();
        }
    };

    /**
     * The same animator instance is retargeted for every dot, so a running one is ended first to
     * leave the previous dot in its final state. Spacing goes on both sides along the axis, so
     * with 5dp spacing two neighbouring dots sit 10dp apart; the cross axis always gets 4dp.
     */
    private void addDot(int orientation, GradientDrawable drawable, Animator animator, boolean visible) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View dot = new View(getContext());
        dot.setVisibility(visible ? VISIBLE : GONE);
        dot.setBackground(drawable);
        addView(dot, dotWidth, dotHeight);
        LayoutParams lp = (LayoutParams) dot.getLayoutParams();
        if (orientation == LinearLayout.HORIZONTAL) {
            lp.leftMargin = dotSpacing;
            lp.rightMargin = dotSpacing;
            lp.topMargin = dpToPx(4);
            lp.bottomMargin = dpToPx(4);
        } else {
            lp.leftMargin = dpToPx(4);
            lp.rightMargin = dpToPx(4);
            lp.topMargin = dotSpacing;
            lp.bottomMargin = dotSpacing;
        }
        dot.setLayoutParams(lp);
        animator.setTarget(dot);
        animator.start();
    }

    /**
     * Inflates fresh animators on every call so that configure can switch resources. The reset
     * copies have zero duration, which lets rebuildDots snap each new dot straight to its end
     * state.
     */
    private void applyDefaults(Context context) {
        dotWidth = dotWidth < 0 ? dpToPx(5) : dotWidth;
        dotHeight = dotHeight < 0 ? dpToPx(5) : dotHeight;
        dotSpacing = dotSpacing < 0 ? dpToPx(5) : dotSpacing;
        animatorRes = animatorRes == 0 ? R.animator.scale_with_alpha : animatorRes;

        selectedAnimator = createDefaultAnimator(context);
        selectedResetAnimator = createDefaultAnimator(context);
        selectedResetAnimator.setDuration(0);

        unselectedAnimator = createInterpolatedAnimator(context);
        unselectedResetAnimator = createInterpolatedAnimator(context);
        unselectedResetAnimator.setDuration(0);

        selectedColor = selectedColor == 0 ? defaultSelectedColor : selectedColor;
        unselectedColor = unselectedColor == 0 ? defaultUnselectedColor : unselectedColor;
    }

    /**
     * Creates the shared drawable on first use and recolours it on every call.
     */
    private GradientDrawable getLargeCircle() {
        if (selectedDot == null) {
            selectedDot = new GradientDrawable();
            selectedDot.setShape(GradientDrawable.OVAL);
        }
        selectedDot.setColor(selectedColor);
        return selectedDot;
    }

    /**
     * Without setCount, the pager must already be set; a missing adapter counts as 0, and a
     * negative adapter count is clamped to 0.
     */
    private int getPagerAdapterCount() {
        if(hasCount){
            return count;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getCount();
        return count > 0 ? count : 0;
    }

    private GradientDrawable getSmallCircle() {
        if (unselectedDot == null) {
            unselectedDot = new GradientDrawable();
            unselectedDot.setShape(GradientDrawable.OVAL);
        }
        unselectedDot.setColor(unselectedColor);
        return unselectedDot;
    }

    /**
     * With no separate in-animator, the main animator is played backwards through
     * ReverseInterpolator, so an unselected dot reverses the selected animation.
     */
    private Animator createInterpolatedAnimator(Context context) {
        Animator animator;
        if (inAnimatorRes == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorRes);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, inAnimatorRes);
        }

        return animator;
    }

    private Animator createDefaultAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorRes);
    }

    /**
     * Returns with no children when the count is 0. In setCount mode, where there is no pager,
     * page 0 is selected.
     */
    private void rebuildDots() {
        removeAllViews();

        int itemCount = getPagerAdapterCount();
        if (itemCount <= 0) {
            return;
        }

        int currentItem = pager == null ? 0 : pager.getCurrentItem();

        if (G.isRtl()) {
            // Example: with 5 pages and current item 1, dot 3 is drawn as selected.
            currentItem = getPagerAdapterCount() - currentItem - 1;
        }

        int orientation = getOrientation();
        for (int i = 0; i < itemCount; i++) {
            // Example: with limited and 6 items, only dots 2 and 3 are visible.
            boolean visible = !limited || (i > 1 && i < itemCount - 2);
            GradientDrawable drawable;
            Animator animator;

            if (currentItem == i) {
                drawable = getLargeCircle();
                animator = selectedResetAnimator;
            } else {
                drawable = getSmallCircle();
                animator = unselectedResetAnimator;
            }

            addDot(orientation, drawable, animator, visible);
        }
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 2.625 is 13.125, plus 0.5 gives 13.625,
     * truncated to 13.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // The numeric arguments below are index positions into R.styleable.BaseCircleIndicator.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseCircleIndicator);
        // Missing dimensions read as -1 and are replaced by the defaults in applyDefaults.
        dotWidth = typedArray.getDimensionPixelSize(8, -1);
        dotHeight = typedArray.getDimensionPixelSize(5, -1);
        dotSpacing = typedArray.getDimensionPixelSize(6, -1);
        animatorRes = typedArray.getResourceId(0, R.animator.scale_with_alpha);
        inAnimatorRes = typedArray.getResourceId(1, 0);
        // An orientation value of 1 gives VERTICAL, and anything else, including a missing value,
        // gives HORIZONTAL. A missing gravity gives CENTER.
        int orientation = typedArray.getInt(7, -1) == 1 ? VERTICAL : HORIZONTAL;
        setOrientation(orientation);
        int gravity = typedArray.getInt(4, -1);
        gravity = gravity < 0 ? Gravity.CENTER : gravity;
        setGravity(gravity);
        typedArray.recycle();
    }

    /**
     * Attributes must be read before applyDefaults, which fills in only what they left unset.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        applyDefaults(context);
    }

    /**
     * @return a DataSetObserver for automatic dots change
     */
    public DataSetObserver getDataSetObserver() {
        return dataObserver;
    }

    /**
     * Also resets both animators to the default resource and the colours to the defaults.
     */
    public void setDotDimensions(int dot_width, int dot_height, int dot_space) {
        configure(dot_width, dot_height, dot_space, R.animator.scale_with_alpha, 0, defaultSelectedColor, defaultUnselectedColor);
    }

    /**
     * Zero or negative arguments fall back as described in applyDefaults. The dots already present
     * are not rebuilt, so the new sizes apply from the next rebuild.
     */
    public void configure(int dot_width, int dot_height, int dot_space, int anim, int anim_in, int primaryColor, int secondaryColor) {
        dotWidth = dot_width;
        dotHeight = dot_height;
        dotSpacing = dot_space;
        animatorRes = anim;
        inAnimatorRes = anim_in;
        selectedColor = primaryColor;
        unselectedColor = secondaryColor;
        applyDefaults(getContext());
    }

    /**
     * For an indicator without a pager: the dots are rebuilt for the new count with the first
     * page selected, and the owner moves the selection with setPosition.
     */
    public void setCount(int count) {
        this.count = count;
        hasCount = true;
        // Cleared so that setPosition(0) does not unselect an index left over from the old dots.
        // When G.isRtl() is true, page 0 maps to the last dot.
        currentPosition = -1;
        rebuildDots();
        setPosition(0);
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // Throws unless setViewPager has run first; removing before adding keeps the listener from
        // being registered twice.
        Objects.requireNonNull(pager, "can not find Viewpager , setViewPager first");
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Takes a page index and mirrors it when G.isRtl() is true. Running animators are ended so
     * their targets reach a final state before being retargeted. An index with no child selects
     * nothing, yet it is still stored as currentPosition.
     */
    public void setPosition(int position) {
        int dotCount = getPagerAdapterCount();
        if (dotCount <= 0) {
            return;
        }

        if (G.isRtl()) {
            position = getPagerAdapterCount() - position - 1;
        }

        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
            unselectedAnimator.cancel();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
            selectedAnimator.cancel();
        }

        if (currentPosition >= 0) {
            View currentDot = getChildAt(currentPosition);
            if (currentDot != null) {
                currentDot.setBackground(getSmallCircle());
                unselectedAnimator.setTarget(currentDot);
                unselectedAnimator.start();
            }
        }

        View selectedDot = getChildAt(position);
        if (selectedDot != null) {
            selectedDot.setBackground(getLargeCircle());
            selectedAnimator.setTarget(selectedDot);
            selectedAnimator.start();
        }
        currentPosition = position;
    }

    /**
     * The pager is stored even when it is null or has no adapter, but dots are built only when it
     * has an adapter. Calling onPageSelected right away marks the current page without waiting for
     * a scroll.
     */
    public void setViewPager(ViewPager pager) {
        DotsIndicator.this.pager = pager;
        if (pager == null) {
            return;
        }

        if (pager.getAdapter() == null) {
            return;
        }

        currentPosition = -1;
        rebuildDots();

        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(pager.getCurrentItem());
    }
    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Reverses progress: 0 becomes 1, 0.25 becomes 0.75, and 1 becomes 0.
            return Math.abs(1.0f - value);
        }
    }
}
