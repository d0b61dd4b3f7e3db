/*
 * Shows the app update prompt built from the version_info part of the stored shop info: app icon,
 * title, optional change log link and accept and reject buttons. Accept opens the download link.
 * Reject either closes the screen or continues to the same next screens the splash uses, in the
 * same order.
 */
package ir.torravel.prestashop.Activities;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import app.ui.StarterActivity;
import app.ui.UiHelper;

public class UpdateActivity extends StarterActivity {

    private void showChangeLog() {
        ToolsCore.showDialogOk(this, shopInfo.data.version_info.change_log);
    }

    /**
     * The icon is looked up by G.appId as a package name; if no such package is found, the image
     * is hidden.
     */
    private void loadAppIcon(ImageView imageView) {
        try {
            Drawable appIcon = this.getPackageManager().getApplicationIcon(G.appId);
            imageView.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            imageView.setVisibility(View.GONE);
        }
    }

    private void setupUpdateViews() {
        ImageView updateLogo = findViewById(R.id.updateLogo);
        loadAppIcon(updateLogo);
        TextView updatePrimaryTitle = findViewById(R.id.updatePrimaryTitle);
        UiHelper.setHeadingText(updatePrimaryTitle, shopInfo.data.version_info.primary_title);
        TextView updateSecondaryTitle = findViewById(R.id.updateSecondaryTitle);
        // With an empty change log the secondary title is hidden, even if secondary_title has
        // text, since there would be nothing to show on tap.
        if(ToolsCore.isNullOrEmpty(shopInfo.data.version_info.change_log)) {
            updateSecondaryTitle.setVisibility(View.GONE);
        }
        else {
            UiHelper.applyDefaultTextColor(updateSecondaryTitle);
            SpannableString content = new SpannableString(shopInfo.data.version_info.secondary_title);
            // The underline spans the whole title text so it reads as a link.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            updateSecondaryTitle.setText(content);
            updateSecondaryTitle.setOnClickListener(this::onChangeLogClick);
        }
        CustomButton updateButtonAccept = findViewById(R.id.updateButtonAccept);
        updateButtonAccept.setLabel(shopInfo.data.version_info.accept_text, "\ue804");
        updateButtonAccept.setBackground(UiHelper.createDefaultCornerBackground(shopInfo.data.version_info.accept_bg));
        updateButtonAccept.setTextColor(ToolsCore.fromHtml(shopInfo.data.version_info.accept_fg));
        updateButtonAccept.setOnClickListener(this::onAcceptClick);
        // Values 1 to 4 set the minimum lines to value + 1, so 2 gives 3 lines; 0, negatives and 5
        // or more leave the button's own setting.
        if(shopInfo.data.version_info.accept_extra_ines > 0 && shopInfo.data.version_info.accept_extra_ines < 5)
            updateButtonAccept.setMinLines(shopInfo.data.version_info.accept_extra_ines + 1);
        CustomButton updateButtonReject = findViewById(R.id.updateButtonReject);
        // With force equal to 1 the reject button is hidden, so the only way forward is the
        // download link.
        if(shopInfo.data.version_info.force == 1) updateButtonReject.setVisibility(View.GONE);
        else {
            updateButtonReject.setText(shopInfo.data.version_info.reject_text);
            updateButtonReject.setBackground(UiHelper.createDefaultCornerBackground(shopInfo.data.version_info.reject_bg));
            updateButtonReject.setTextColor(ToolsCore.fromHtml(shopInfo.data.version_info.reject_fg));
            updateButtonReject.setOnClickListener(this::onRejectClick);
            if(shopInfo.data.version_info.reject_extra_ines > 0 && shopInfo.data.version_info.reject_extra_ines < 5)
                updateButtonReject.setMinLines(shopInfo.data.version_info.reject_extra_ines + 1);
        }
    }

    private void onChangeLogClick(View view) {
        showChangeLog();
    }

    private void onAcceptClick(View view) {
        openDownloadLink();
    }

    private void onRejectClick(View view) {
        // neutral_reject 1 just closes this screen. Otherwise the first match opens: welcome, then
        // forced login, else the main screen.
        if(shopInfo.data.version_info.neutral_reject == 1) finish();
        else if(shopInfo.data.welcome != null) openWelcomeScreen();
        else if(shopInfo.data.force_login == 1) openLoginScreen();
        else openMainScreen();
    }

    private void openDownloadLink() {
        ToolsCore.openLink(this, shopInfo.data.version_info.download_url ,0, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        UiHelper.styleToolbar(this);
        setContentView(R.layout.activity_update);
        setupUpdateViews();
    }
}
