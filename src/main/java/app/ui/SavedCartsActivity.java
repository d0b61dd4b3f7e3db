/*
 * Adds a toolbar button that sends a user-entered name with the "add_keyuppsavedcarts" request.
 * showAddButton shows and styles the button only when the cart data allows adding. A click opens a
 * dialog with a text field, and a non-blank entry sends the request with a progress display.
 * handleResponse routes the reply for that request type to handleAddResponse, which shows either
 * the returned message or the errors.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.SimpleResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CartCore;

import java.util.HashMap;

public class SavedCartsActivity extends BaseActivity {
	private void showIdentityDialog(String prompt) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View root = this.getLayoutInflater().inflate(R.layout.get_identity, null);
		TextView label = root.findViewById(R.id.getIdentityLabel);
		HomeLayoutBuilder.setTextWithDefaultColor(label, prompt);
		EditText identity = root.findViewById(R.id.getIdentityEditText);
		alert.setView(root);
		// OK hands the text field to onIdentityEntered; Cancel only cancels the dialog.
		alert.setPositiveButton(Tr.trans("OK"), (dialog, whichButton) -> onIdentityEntered(identity, dialog, whichButton));
		alert.setNegativeButton(Tr.trans("Cancel"), (dialog, whichButton) -> onIdentityCancel(dialog, whichButton));
		AlertDialog dialog = alert.create();
		HomeLayoutBuilder.showDialog(dialog, true);
	}

	private void onIdentityEntered(EditText identity, DialogInterface dialog, int whichButton) {
		String s = identity.getText().toString();

		// Blank or whitespace-only input sends nothing, but the dialog still closes, because
		// AlertDialog buttons dismiss it by default.
		if (!ToolsCore.isNullOrWhiteSpace(s))
			requestAdd(s);
	}

	private static void onIdentityCancel(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}

	/**
	 * Runs through post, after layout, when the header's measured height is known. It pads the
	 * main container by that height so the content starts below the header.
	 */
	private void applyHeaderPadding(View header) {
		int height = header.getMeasuredHeight();
		View root = findViewById(R.id.orderStepMainContainer);
		root.setPadding(0, height, 0, 0);
	}

	private void onAddClicked(String prompt, View view) {
		showIdentityDialog(prompt);
	}

	/**
	 * Outcomes: an unparseable reply gives the generic failure. A top-level hasError shows its
	 * errors. Otherwise, data.hasError chooses between showing its message and showing its errors,
	 * and a missing data object is also treated as a failure.
	 */
	private void handleAddResponse(String s) {
		SimpleResponseCore.SimpleResponse rsp = ToolsCore.jsonDecode(s, SimpleResponseCore.SimpleResponse.class);

		if (rsp == null) {
			ToolsCore.operationFailed();
			return;
		}

		if (rsp.hasError) {
			ToolsCore.displayErrors(this, rsp.errors);
			return;
		}

		DataCore data = rsp.data;

		if (data != null) {
			if (!data.hasError)
				ToolsCore.displayInfo(data.message);
			else
				ToolsCore.displayErrors(this, data.errors);
		} else
			ToolsCore.operationFailed();
	}

	private void requestAdd(String cartName) {
		HashMap<String, String> payload = new HashMap<>();
		payload.put("name", cartName);
		// The request is stored in currentRequest, and its reply comes back through handleResponse
		// with the same request type string.
		currentRequest = WebServiceClient.requestWithProgress(this, "add_keyuppsavedcarts", payload);
	}

	protected void showAddButton(CartCore.CommonGetCartData data) {
		// A keyuppsavedcarts_can_add value of 0 returns early and leaves the toolbar button in
		// whatever state it already had.
		if (data.keyuppsavedcarts_can_add == 0) return;
		String text = data.keyuppsavedcarts_add_text;
		String prompt = data.keyuppsavedcarts_add_prompt;
		CustomButton btn = findViewById(R.id.toolbarButton1);
		btn.setLabel(text, "\uF0F6");
		btn.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
		btn.setVisibility(View.VISIBLE);

		// For a custom app, the button keeps its existing styling and only the content is shifted
		// below the header. Otherwise, the button gets 8 dp margins and padding and a bordered
		// background in the primary and header-icon colors.
		if (G.isCustomApp()) {
			View header = findViewById(R.id.innerActivityCustomHeader);
			header.post(() -> applyHeaderPadding(header));
		} else {
			int padding = ToolsCore.dpToPx(8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(padding, padding, padding, padding);
			btn.setLayoutParams(params);
			btn.setPadding(padding, padding, padding, padding);
			btn.setBackground(HomeLayoutBuilder.createBorderedBackground(G.getConfiguration().colors.primary, 3, G.getConfiguration().colors.header_icons, 1));
		}

		btn.setOnClickListener(view -> onAddClicked(prompt, view));
	}

	@Override
	public boolean handleResponse(boolean success, String url, String requestType, String response) {
		// A false result from the base class stops handling here and is passed up unchanged.
		if (!super.handleResponse(success, url, requestType, response))
			return false;

		if ("add_keyuppsavedcarts".equals(requestType)) {
			handleAddResponse(response);
		}

		return true;
	}
}
