/*
 * Builds the welcome screen from the shop info's welcome title, text and button label, hiding each
 * text view that has no value, and sends the accept button to the login screen or the main screen.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

import app.ui.StarterActivity;
import app.ui.UiHelper;

public class WelcomeActivity extends StarterActivity {
    private void setupViews() {
        TextView welcomePrimaryTitle = findViewById(R.id.welcomePrimaryTitle);
        // The title is hidden when null or only whitespace, whereas the body text is hidden only
        // when null or empty.
        if(ToolsCore.isNullOrWhiteSpace(shopInfo.data.welcome.title))
            welcomePrimaryTitle.setVisibility(View.GONE);
        else
        UiHelper.setHeadingText(welcomePrimaryTitle, shopInfo.data.welcome.title);

        TextView welcomePrimaryText = findViewById(R.id.welcomePrimaryText);
        if (ToolsCore.isNullOrEmpty(shopInfo.data.welcome.text))
            welcomePrimaryText.setVisibility(View.GONE);
        else
            UiHelper.setTextWithDefaultColor(welcomePrimaryText, shopInfo.data.welcome.text);

        CustomButton btn = findViewById(R.id.welcomeButtonAccept);
        // An empty button label falls back to the translated "OK".
        btn.setText(ToolsCore.isNullOrEmpty(shopInfo.data.welcome.button) ? Tr.trans("OK") : shopInfo.data.welcome.button);
        UiHelper.styleCustomButton(btn, true);
        btn.setOnClickListener(this::onAcceptClicked);
    }

    private void onAcceptClicked(View sender) {
        // A force_login of 1 sends the user to login first; any other value goes straight to the
        // main screen.
        if (shopInfo.data.force_login == 1)
            openLoginScreen();
        else
            openMainScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        UiHelper.styleToolbar(this);
        // The layout must be set before setupViews looks up its views.
        setContentView(R.layout.activity_welcome);
        setupViews();
    }
}
