package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Simple pager adapter used to display a fixed list of tab fragments.
 * <p>
 * Each tab is backed by one {@link Fragment} of the list passed to the constructor.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    /**
     * Creates a new adapter object
     * @param fragmentManager manager that hosts the fragments
     * @param fragments fragments shown as tabs
     */
    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is kept by reference, so later changes to it change the tab count.
        this.fragments = fragments;
    }

    // Number of tabs.
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Fragment shown at the given tab position.
    @Override
    public Fragment getItem(int position) {
        // position must be between 0 and size - 1; otherwise get throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

}
