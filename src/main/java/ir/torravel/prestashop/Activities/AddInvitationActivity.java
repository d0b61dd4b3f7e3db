/*
 * Collects a friend's first name, last name and email-or-mobile and posts them to the web service
 * as an "add_referralbyphone" request. The static referralData must be set before this screen
 * starts, because titles, button text and one label come from it. onCreate builds the layout and
 * the button click calls sendInvitation. The reply comes back through handleResponse to
 * processInvitationResponse, which returns the decoded data to the caller as JSON in the "data"
 * extra with RESULT_OK.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

import java.util.HashMap;

public class AddInvitationActivity extends BaseActivity {

	private TextView firstNameLabel;
	private TextView lastNameLabel;
	private TextView identityLabel;
	private EditText firstNameBox;
	private EditText lastNameBox;
	private EditText identityBox;

	private void sendInvitation() {
		HashMap<String, String> parameters = new HashMap<>();

		parameters.put("firstname", firstNameBox.getText().toString());
		parameters.put("lastname", lastNameBox.getText().toString());
		parameters.put("email_or_mobile", identityBox.getText().toString());

		// The request name must match the one checked in handleResponse, or the reply is never
		// routed to processInvitationResponse.
		currentRequest = WebServiceClient.requestWithProgress(this, "add_referralbyphone", parameters);
	}

	private void initViews() {
		firstNameLabel = findViewById(R.id.addInvitationLabelFirstName);
		lastNameLabel = findViewById(R.id.addInvitationLabelLastName);
		identityLabel = findViewById(R.id.addInvitationLabelIdentity);
		firstNameBox = findViewById(R.id.addInvitationTextBoxFirstName);
		lastNameBox = findViewById(R.id.addInvitationTextBoxLastName);
		identityBox = findViewById(R.id.addInvitationTextBoxIdentity);

		Button button = findViewById(R.id.addInvitationButtonAdvance);
		button.setText(referralData.translate("Send invitation"));
		button.setOnClickListener(this::onSendClick);
		
		ViewStyler.styleButton(button, true);
	}

	private void onSendClick(View v) {
		sendInvitation();
	}

	private void setLabels() {
		UiHelper.setTextWithDefaultColor(firstNameLabel, Tr.trans("First name"));
		UiHelper.setTextWithDefaultColor(lastNameLabel, Tr.trans("Last name"));
		// The identity label is taken from the server data rather than Tr, since the same box
		// accepts either an email or a mobile number.
		UiHelper.setTextWithDefaultColor(identityLabel, referralData.email_or_mobile_label);
	}

	/**
	 * Errors are checked at two levels: the top-level hasError and then data.hasError. Either one
	 * shows its own error list and stops. operationFailed is reached only when decoding yields
	 * null, or when there is no top-level error but data is null.
	 */
	private void processInvitationResponse(String responseBody) {
		ReferralbyphoneCore.AddReferralbyphoneResponse response = ToolsCore.jsonDecode(responseBody, ReferralbyphoneCore.AddReferralbyphoneResponse.class);
		if (response != null) {
			if (response.hasError) {
				ToolsCore.displayErrors(this, response.errors);
				return; // Add invitation failed
			} else if (response.data != null) {
				if (!response.data.hasError) {
					Intent intent = new Intent();
					intent.putExtra("data", ToolsCore.jsonEncode(response.data));

					setResult(RESULT_OK, intent);
					finish();
					return; // Add invitation was successful
				} else {
					ToolsCore.displayErrors(this, response.data.errors);
					return; // Add invitation failed
				}
			}
		}

		ToolsCore.operationFailed();
	}

	/**
	 * Static handoff set by whoever launches this screen; it stays set across instances until
	 * reassigned.
	 */
	static ReferralbyphoneCore.GetReferralbyphoneData referralData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without referralData the translations and labels below cannot be built, so the screen
		// closes before any layout is set.
		if (referralData == null) {
			finish();
			return;
		}
		
		UiHelper.applyRtlLocale(this);

		String pageTitle = referralData.translate("Invite a friend");

		if (G.isCustomApp()) {
			setContentView(R.layout.activity_add_invitation_custom);
			applyPageHeader(ThemedActivity.PageType.Other, pageTitle);
		} else {
			setContentView(R.layout.activity_add_invitation);
			UiHelper.setupToolbar(this, pageTitle);
		}

		initViews();
		setLabels();
	}

	@Override
	public boolean handleResponse(boolean success, String requestId, String requestName, String responseBody) {
		// When the base class rejects the response, this screen does no processing and passes
		// false on.
		if (!super.handleResponse(success, requestId, requestName, responseBody)) {
			return false;
		}

		if ("add_referralbyphone".equals(requestName)) {
			processInvitationResponse(responseBody);
		}

		return true;
	}

}
