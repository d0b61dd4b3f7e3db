/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (the zoomable image view library), which
 * no registry here serves. The app uses it only as an ImageView (no zoom calls), so this is a
 * plain AppCompatImageView with the two constructors that code and layout inflation use.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
