/*
 * A view that reserves its suggested minimum size but paints nothing. Each constructor passes on
 * to the three-argument one, which makes a visible instance invisible. onMeasure sizes each axis
 * through measureDimension from the suggested minimum and the parent's spec.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that takes up its suggested minimum size but draws nothing and starts out invisible.
 */
@Deprecated
public class PlaceholderView extends View {
    @Deprecated
    public PlaceholderView(Context context) {
        this(context, null);
    }

    @Deprecated
    public PlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Deprecated
    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        // Only VISIBLE is replaced, so a GONE set from XML attributes stays GONE and keeps the
        // view out of layout.
        if (getVisibility() == VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Deprecated
    @Override
    public void draw(Canvas canvas) {
        // Do nothing.
    }

    @Deprecated
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth =
                measureDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
        int desiredHeight =
                measureDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    private static int measureDimension(int desiredDimension, int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size; AT_MOST takes the smaller value, so a minimum of 48
        // with a limit of 30 gives 30, and with a limit of 100 gives 48.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(desiredDimension, specSize);
        } else {
            // Measure the suggested size if unspecified.
            result = desiredDimension;
        }
        return result;
    }
}
