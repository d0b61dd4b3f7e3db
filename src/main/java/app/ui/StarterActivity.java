/*
 * Base launcher activity that keeps the shop info in a static field and offers the four screens a
 * start flow can open: login, main, update and welcome.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.UpdateActivity;
import ir.torravel.prestashop.Activities.WelcomeActivity;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;

public class StarterActivity extends BaseActivity {
    public static WebServiceCore.GetShopInfoResponse shopInfo;

    protected void openLoginScreen() {
        Intent i = new Intent(StarterActivity.this, LoginActivity.class);
        // Request code 1 comes back to onActivityResult of this activity, with noGuest set to true
        // for the login screen.
        i.putExtra("noGuest", true);
        startActivityForResult(i, 1);
    }

    protected void openMainScreen() {
        // The shop info reaches MainActivity through its static field, not through the intent.
        MainActivity.shopInfo = shopInfo;
        Intent i = new Intent(StarterActivity.this, MainActivity.class);

        DeepLinkIntentHelper deepLinkIntentHelper = new DeepLinkIntentHelper(i);

        // The handler reads this activity's incoming extras. handleWithHandler is tried first
        // through the helper that wraps the outgoing intent, and handle() only if that returns
        // false; MainActivity starts in every case, and the logs only record which path applied.
        DeepLinkHandler handler = new DeepLinkHandler(StarterActivity.this, getIntent().getExtras());
        handler.setHandler(deepLinkIntentHelper);
        if (handler.handleWithHandler()) {
            Log.d("Handle Bundle", "StarterActivity: Extra data found");
        } else {
            Log.d("Handle Bundle", "StarterActivity: No extra data");
            if (handler.handle()) {
                Log.d("Handle Bundle", "StarterActivity: Custom data found");
            } else {
                Log.d("Handle Bundle", "StarterActivity: No custom data");
            }
        }
        startActivity(i);
    }

    protected void openUpdateScreen() {
        Intent intent = new Intent(StarterActivity.this, UpdateActivity.class);
        startActivity(intent);
    }

    protected void openWelcomeScreen() {
        startActivity(new Intent(StarterActivity.this, WelcomeActivity.class));
    }
}
