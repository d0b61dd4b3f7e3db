/*
 * Shared base for the loyalty tabs: it keeps the host LoyaltyActivity and the latest loyalty
 * response. The response survives recreation as a JSON string under the "response" key.
 * setResponse also copies it into the arguments bundle when one exists. onCreate restores it from
 * saved state only if no response was set first.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ir.torravel.prestashop.Activities.LoyaltyActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class LoyaltyFragmentBase extends Fragment {

    protected LoyaltyActivity loyaltyActivity;
    protected LoyaltyCore.GetLoyaltyResponse response;

    public void setResponse(LoyaltyCore.GetLoyaltyResponse response) {
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.putString("response", ToolsCore.jsonEncode(response));
        this.response = response;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosting in any activity other than LoyaltyActivity throws ClassCastException here;
        // subclasses use loyaltyActivity right after calling super.
        this.loyaltyActivity = (LoyaltyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A response set before onCreate, for example by the activity right after it builds the
        // fragment, wins over the saved copy.
        if (this.response == null && savedInstanceState != null)
            this.response = ToolsCore.jsonDecode(savedInstanceState.getString("response", null), LoyaltyCore.GetLoyaltyResponse.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("response", ToolsCore.jsonEncode(response));
    }
}
