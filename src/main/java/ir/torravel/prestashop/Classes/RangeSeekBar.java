/*
 * Turns touches into a selected range and draws it. A touch picks a thumb in onTouchEvent,
 * moveThumb turns its x into a value through xToValue and snap and keeps it on its own side of the
 * other thumb, and onDraw maps both values back to x with valueToX. All of this shares the double
 * fields min, max, step and the two selected values. setRangeValues resets the selection to the
 * full range, so any setSelected call must come after it.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

/**
 * Two-thumb range slider of the category filters (price, weight ...). Values snap to the step
 * counted from the minimum, and the maximum stays reachable when the range is not a whole number
 * of steps; a thumb left at its end returns exactly the absolute bound, which is how the filter
 * screen tells an untouched range. The selected values are drawn above the thumbs, the min/max
 * labels below the ends.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The caller's own bound objects, handed back unchanged by the selected-value getters while a
     * thumb sits exactly on its end.
     */
    private T absoluteMinValue, absoluteMaxValue;
    /**
     * Doubles used for all position and snapping maths; a step of 0 or less turns snapping off.
     */
    private double min = 0, max = 0, step = 0;
    private double selectedMin = 0, selectedMax = 0;
    private String minLabel = "", maxLabel = "";
    /**
     * 1 = min thumb, 2 = max thumb, 0 = none dragged.
     */
    private int pressedThumb = 0;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(ToolsCore.spToPx(12, context));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(ToolsCore.dpToPx(3));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Arguments must be non-null, since doubleValue is called on each.
     */
    public void setRangeValues(T min, T max, T step) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        this.min = min.doubleValue();
        this.max = max.doubleValue();
        this.step = step.doubleValue();
        selectedMin = this.min;
        selectedMax = this.max;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        // The comparison is exact, which works because selectedMin is set to this very double by
        // setRangeValues, and snap and the clamps in moveThumb return min itself for values at or
        // below it.
        return selectedMin == min ? absoluteMinValue : toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return selectedMax == max ? absoluteMaxValue : toValue(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        // The snapped value is pinned so it never passes the max thumb; asking for a min above the
        // current max leaves both thumbs together.
        selectedMin = Math.min(snap(value.doubleValue()), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(snap(value.doubleValue()), selectedMin);
        invalidate();
    }

    public void setMinLabel(String label) {
        minLabel = label;
        invalidate();
    }

    public void setMaxLabel(String label) {
        maxLabel = label;
        invalidate();
    }

    public void setTextAboveThumbsColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Boxes a computed value as the same Number type the range was given in, so callers can cast
     * the selection to the type they passed.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        Number number;
        // The type is taken from the minimum bound; any type other than Integer, Long or Double
        // comes back as a Float.
        if (absoluteMinValue instanceof Integer)
            number = (int) Math.round(value);
        else if (absoluteMinValue instanceof Long)
            number = Math.round(value);
        else if (absoluteMinValue instanceof Double)
            number = value;
        else
            number = (float) value;
        return (T) number;
    }

    /**
     * Example: min 10, max 100, step 20 turns 63 into 10 + round(2.65) * 20 = 70, and 100 into 10
     * + round(4.5) * 20 = 110, which the final clamp brings back to 100.
     */
    private double snap(double value) {
        if (step > 0)
            value = min + Math.round((value - min) / step) * step;
        return Math.max(min, Math.min(max, value));
    }

    private float thumbRadius() {
        return ToolsCore.dpToPx(10);
    }

    /**
     * The track is inset by a full thumb diameter at each end, leaving room for the thumbs and the
     * centred labels at its ends.
     */
    private float lineStart() {
        return getPaddingLeft() + thumbRadius() * 2;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    private float valueToX(double value) {
        // With an empty or inverted range both thumbs are drawn at the track start instead of
        // dividing by zero.
        double fraction = max > min ? (value - min) / (max - min) : 0;
        return (float) (lineStart() + fraction * (lineEnd() - lineStart()));
    }

    private double xToValue(float x) {
        float width = lineEnd() - lineStart();
        // Touches beyond either end clamp to the bound; on a 200 px track, a touch 50 px past its
        // start gives a fraction of 0.25 before snapping.
        double fraction = width > 0 ? Math.max(0, Math.min(1, (x - lineStart()) / width)) : 0;
        return snap(min + fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for two text rows of 1.5 text sizes each, one for values above the thumbs
        // and one for labels below, plus the thumb diameter and padding; resolveSize still obeys
        // an exact or at-most spec.
        int textHeight = (int) (textPaint.getTextSize() * 1.5f);
        int wanted = textHeight * 2 + (int) thumbRadius() * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A result of 0 from the configured primary colour is replaced by dark gray.
        int highlight = ToolsCore.fromHtml(G.getConfiguration().colors.primary);
        if (highlight == 0)
            highlight = Color.DKGRAY;
        float centerY = getHeight() / 2f;
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(lineStart(), centerY, lineEnd(), centerY, linePaint);
        linePaint.setColor(highlight);
        canvas.drawLine(minX, centerY, maxX, centerY, linePaint);
        thumbPaint.setColor(highlight);
        canvas.drawCircle(minX, centerY, thumbRadius(), thumbPaint);
        canvas.drawCircle(maxX, centerY, thumbRadius(), thumbPaint);

        float aboveY = centerY - thumbRadius() - textPaint.descent() - ToolsCore.dpToPx(2);
        canvas.drawText(format(selectedMin), minX, aboveY, textPaint);
        // When both thumbs coincide only one value is drawn, so the two texts do not overprint.
        if (selectedMax != selectedMin)
            canvas.drawText(format(selectedMax), maxX, aboveY, textPaint);
        // ascent is negative, so subtracting it puts the label's top 2 dp below the thumb.
        float belowY = centerY + thumbRadius() - textPaint.ascent() + ToolsCore.dpToPx(2);
        canvas.drawText(minLabel, lineStart(), belowY, textPaint);
        canvas.drawText(maxLabel, lineEnd(), belowY, textPaint);
    }

    private static String format(double value) {
        // Whole numbers print without a decimal part, so 12.0 shows as 12 and 12.5 stays 12.5.
        String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf((float) value);
        return ToolsCore.displayDigits(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a disabled bar or an empty range leaves the gesture to the parent.
        if (!isEnabled() || max <= min)
            return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together the one with room to move wins.
                float toMin = Math.abs(x - valueToX(selectedMin)), toMax = Math.abs(x - valueToX(selectedMax));
                // A tie on the exact thumb position goes to the max thumb.
                if (toMin == toMax)
                    pressedThumb = x < valueToX(selectedMin) ? 1 : 2;
                else
                    pressedThumb = toMin < toMax ? 1 : 2;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touch point right away, so a tap on the track
                // moves it.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                // fall through: the drag ends either way
            case MotionEvent.ACTION_CANCEL:
                // With no thumb pressed, moveThumb changes nothing until the next ACTION_DOWN.
                pressedThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        // Each thumb is clamped against the other, so they may meet but never cross.
        double value = xToValue(x);
        if (pressedThumb == 1)
            selectedMin = Math.min(value, selectedMax);
        else if (pressedThumb == 2)
            selectedMax = Math.max(value, selectedMin);
        invalidate();
    }
}
