/*
 * Same pattern for the referral screens: it holds the ReferralbyphoneActivity host and the
 * referral response. The response is saved as JSON under "response" in the saved state and copied
 * into the arguments by setResponse when the fragment has them. Subclasses read response and
 * referralActivity after onAttach and onCreate have run.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ir.torravel.prestashop.Activities.ReferralbyphoneActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

public class ReferralFragmentBase extends Fragment {

    protected ReferralbyphoneActivity referralActivity;
    protected ReferralbyphoneCore.GetReferralbyphoneResponse response;

    public void setResponse(ReferralbyphoneCore.GetReferralbyphoneResponse response) {
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.putString("response", ToolsCore.jsonEncode(response));
        this.response = response;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host other than ReferralbyphoneActivity throws ClassCastException; subclasses call
        // super first because they use referralActivity right after.
        this.referralActivity = (ReferralbyphoneActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This path runs only when the fragment is recreated from saved state; a new fragment
        // depends on setResponse having been called.
        if (this.response == null && savedInstanceState != null)
            this.response = ToolsCore.jsonDecode(savedInstanceState.getString("response", null), ReferralbyphoneCore.GetReferralbyphoneResponse.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("response", ToolsCore.jsonEncode(response));
    }
}
