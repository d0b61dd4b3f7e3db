/*
 * Draws five stars whose filled part follows a rating held between 0 and 5. In editable mode it
 * turns the touch position into a rating. setRating clamps the value and triggers a redraw. onDraw
 * rebuilds one shared Path per star through buildStar, paints the whole star in the empty colour,
 * then clips to the rated fraction and paints it again in the fill colour. setEditable chooses
 * whether onTouchEvent changes the rating and sets the rounding step. onMeasure asks for five 20dp
 * squares plus padding.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

/**
 * Five drawn stars for a product-comment grade. Read-only by default (averages and comment rows);
 * ViewStyler makes the criterion bars of a new comment editable, where a tap or drag picks the
 * grade in whole steps. Stars run with the layout direction.
 */
public class SimpleRatingBar extends View {
    /**
     * STARS is also the upper clamp for the rating and the scale that turns a touch fraction into
     * a rating.
     */
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path is shared by every star and reset in buildStar, so it must be rebuilt right before
     * each drawPath.
     */
    private final Path star = new Path();
    private float rating = 0f;
    /**
     * A step of 0 means touches are not rounded. Otherwise the step is also the lowest rating a
     * touch can give.
     */
    private float stepSize = 0f;
    /**
     * While true, touches fall through to the default View handling and never change the rating.
     */
    private boolean indicator = true;
    private int fillColor = Color.parseColor("#FFC107");
    private int emptyColor = Color.parseColor("#DDDDDD");

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        // Values outside the range are clamped: setRating(7) stores 5 and setRating(-1) stores 0.
        this.rating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    void setStarColors(int fillColor, int emptyColor) {
        this.fillColor = fillColor;
        this.emptyColor = emptyColor;
        invalidate();
    }

    /**
     * A step of 0 keeps fractions (display only); an editable bar rounds up to the step.
     */
    void setEditable(boolean editable, float stepSize) {
        this.indicator = !editable;
        this.stepSize = stepSize;
        // The bar is clickable exactly when editable, so an editable bar calls performClick on
        // release.
        setClickable(editable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is five 20dp stars in a row. resolveSize still obeys an exact or
        // at-most size from the parent.
        int starSize = ToolsCore.dpToPx(20);
        int width = resolveSize(starSize * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars stay square, taking the smaller of a fifth of the inner width and the inner
        // height. For example, a 200x30 inner area gives min(40, 30) = 30, and top then centres
        // them vertically.
        float size = Math.min(width / STARS, height);
        if (size <= 0)
            return;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float top = getPaddingTop() + (height - size) / 2f;
        for (int i = 0; i < STARS; i++) {
            // In right-to-left layouts star 0 sits at the right edge: its left is the inner right
            // edge minus one star size.
            float left = rtl ? getWidth() - getPaddingRight() - (i + 1) * size : getPaddingLeft() + i * size;
            buildStar(left, top, size);
            paint.setColor(emptyColor);
            canvas.drawPath(star, paint);
            // The part of this star covered by the rating, filled from the reading start.
            float part = Math.max(0f, Math.min(1f, rating - i));
            // Example for a rating of 3.4: star 3 gets part 0.4, star 4 gets part 0 and stays
            // empty.
            if (part > 0f) {
                // Saving and restoring the canvas keeps the clip to this star's fill only.
                canvas.save();
                if (rtl)
                    canvas.clipRect(left + size * (1f - part), top, left + size, top + size);
                else
                    canvas.clipRect(left, top, left + size * part, top + size);
                paint.setColor(fillColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f, cy = top + size / 2f;
        // The outer radius of 0.48 of the size keeps the points inside the square, and the inner
        // radius is 0.4 of the outer one.
        float outer = size * 0.48f, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            // Ten points, 36 degrees apart, alternate outer and inner. They start at -90 degrees,
            // so the first point faces straight up.
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (p == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read-only or disabled bars use the default handling.
        if (indicator || !isEnabled())
            return super.onTouchEvent(event);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // With no inner width the event is consumed unchanged, avoiding a division by zero below.
        if (width <= 0)
            return true;
        float x = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() - getPaddingRight() - event.getX() : event.getX() - getPaddingLeft();
        // Example: inner width 200 and x 90 give 0.45 * 5 = 2.25. With step 1, ceil makes it 3.
        float value = Math.max(0f, Math.min(1f, x / width)) * STARS;
        if (stepSize > 0)
            value = (float) Math.ceil(value / stepSize) * stepSize;
        // A grade starts at one step: a tap on the very edge still selects the first star.
        setRating(Math.max(stepSize, value));
        // On press the parent is asked not to intercept, so a drag inside a scrolling parent keeps
        // reaching the bar.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);
        else if (event.getAction() == MotionEvent.ACTION_UP)
            performClick();
        return true;
    }
}
