/*
 * Entry point that receives an incoming intent, routes it, and always finishes itself. An intent
 * carrying a data URI only starts `SplashActivity`, and only when `MainActivity` is not visible.
 * An intent whose action ends in "launchfrombrowser" and that has extras goes to `handleBundle`.
 * There a `DeepLinkHandler` either handles the bundle directly or, when `G` reports a missing
 * cookie, prepares a splash intent and forwards the bundle.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ir.torravel.prestashop.G;

import app.ui.DeepLinkHandler;
import app.ui.DeepLinkIntentHelper;

public class LauncherActivity extends AppCompatActivity {
    private void handleUri(@NonNull Uri uri) {
        uri.getScheme();
        uri.getHost();
        uri.getPathSegments();

        // check if main activity is alive
        if (!MainActivity.isActivityVisible) {
            Log.d("Handle Bundle", "LauncherActivity: MainActivity is not alive");
            final Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
    }

    private void handleBundle(@NonNull Bundle bundle) {
        final DeepLinkHandler deepLinkHandler = new DeepLinkHandler(this, bundle);

        if (G.isCookieMissing()) {
            Log.d("Handle Bundle", "LauncherActivity: Cookie is null");
            final Intent intent = new Intent(this, SplashActivity.class);
            // With no cookie, the link is attached to the splash intent through
            // `DeepLinkIntentHelper`, so it is applied after startup rather than immediately.
            deepLinkHandler.setHandler(new DeepLinkIntentHelper(intent));
            deepLinkHandler.handleWithHandler();
            // The bundle is passed as the options argument of `startActivity`.
            startActivity(intent, bundle);
            finish();
        } else {
            Log.d("Handle Bundle", "LauncherActivity: Cookie is not null");
            deepLinkHandler.handle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final Uri uri;

        if (intent == null) {
            finish();
            return;
        }

        if ((uri = intent.getData()) != null) {
            handleUri(uri);
        } else {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Intents with neither data nor a matching action and extras are ignored, and the
            // activity simply closes.
            if (action != null && action.endsWith("launchfrombrowser") && bundle != null) {
                handleBundle(bundle);
            }
        }

        // `finish()` runs on every path that gets this far, so this activity never stays on
        // screen.
        finish();
    }
}
