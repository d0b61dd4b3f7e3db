/*
 * Runs the inherited intent-extras handling once on start, then finishes immediately without ever
 * setting a layout of its own.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.util.Log;

import app.ui.BaseActivity;

public class InternalLauncherActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Handle Bundle", "InternalLauncherActivity: checkNotificationBundle");
        handleIntentExtras();
        finish();
    }
}
