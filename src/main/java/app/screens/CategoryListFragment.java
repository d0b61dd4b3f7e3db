/*
 * Shows a caller-supplied list of categories as a plain vertical list. setCategories must be
 * called before the view is created, because onCreateView hands the stored list straight to the
 * adapter. The context captured in onAttach is used both to build the list view and as the
 * adapter's context.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CategoryAdapter;

import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment {

    private Activity activity;

    private ArrayList<CategoryCore.Category> categories;

    public void setCategories(ArrayList<CategoryCore.Category> categories) {
        this.categories = categories;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here, before a view can be built.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code rather than inflated, so the inflater and container arguments
        // go unused.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setBackgroundColor(Color.WHITE);

        CategoryAdapter adapter = new CategoryAdapter(activity, categories);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        return recyclerView;
    }

}
