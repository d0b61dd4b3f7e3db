/*
 * Lists loyalty order data from the shared loyalty response. On attach it stores itself in the
 * loyalty activity's pointsFragment field, so the activity can push newer responses through
 * updateResponse. That call stores the response through the base class and refreshes the adapter
 * only once a view has been built.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.LoyaltyCore;

import adapters.LoyaltyOrderAdapter;

public class HistoryFragment extends LoyaltyFragmentBase {

    private LoyaltyOrderAdapter adapter;

    public void updateResponse(LoyaltyCore.GetLoyaltyResponse response) {
        setResponse(response);
        // Before onCreateView has run the adapter is null, so the response is only stored and is
        // read when the view is created.
        if(adapter != null)
            adapter.setLoyaltyData(response.data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loyaltyActivity.pointsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null gives the fragment no view and no adapter, so a later updateResponse only
        // stores the response.
        if (this.response == null || this.response.data == null)
            return null;

        adapter = new LoyaltyOrderAdapter(this.response.data);
        RecyclerView recyclerView = new RecyclerView(loyaltyActivity);
        recyclerView.setPadding(0, ToolsCore.dpToPx(4), 0, ToolsCore.dpToPx(4));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        return recyclerView;
    }

}
