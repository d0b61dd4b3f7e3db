/*
 * Base pager adapter over a list of strings: the page count is the list size, or 0 while the list
 * is unset. Each page's key object must be its own View, since the views are matched by identity
 * and destroyItem casts the key to View and removes it.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    protected ArrayList<String> items;
    public final SparseArray<Drawable> drawableCache = new SparseArray<>();

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
