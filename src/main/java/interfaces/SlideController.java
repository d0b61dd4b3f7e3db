package interfaces;

import android.view.ViewGroup;

import app.ui.DotsIndicator;

/**
 * A slide block of the home layout (paged or free-scrolling), as the layout builder places it:
 * the view to add, its indicator and the height to reserve for it.
 */
public interface SlideController {
    ViewGroup getView();

    /**
     * May return null when the block shows no indicator.
     */
    DotsIndicator createIndicator();

    int getItemHeight();
}
