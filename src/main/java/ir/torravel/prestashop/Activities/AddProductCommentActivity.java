/*
 * Screen for writing a product review, driven by the static productData that the launching code
 * must set. need_title and logged decide which text fields are shown in setLabels and, in matching
 * form, which parameters sendComment includes. Each entry in criterions gets an inflated row with
 * a rating bar stored by criterion id in criterionRatingBars. On submit, those ratings are
 * rounded, filtered and JSON-encoded. The "add_product_comments" reply is handled as in the
 * invitation screen, returning the decoded data in the "data" extra on success.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.HashMap;

public class AddProductCommentActivity extends BaseActivity {

	private LinearLayout criterionContainer;
	private CardView rewardContainer;
	private TextView rewardMessageLabel;
	private TextView rewardSymbolLabel;
	private TextView titleLabel;
	private TextView contentLabel;
	private TextView customerNameLabel;
	private EditText titleBox;
	private EditText contentBox;
	private EditText customerNameBox;
	/**
	 * Keyed by id_product_comment_criterion. It is filled while setLabels builds the rows and is
	 * read back in sendComment.
	 */
	private SparseArray<SimpleRatingBar> criterionRatingBars = new SparseArray<>();

	private void sendComment() {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("id_product", String.valueOf(productData.id_product));
		// Matches setLabels, which hides the title field when need_title is 0.
		if (productData.need_title == 1) {
			parameters.put("title", titleBox.getText().toString());
		}
		// The name box is hidden for logged-in customers (logged == 1), so only guests send
		// customer_name.
		if (productData.logged != 1) {
			parameters.put("customer_name", customerNameBox.getText().toString());
		}
		parameters.put("content", contentBox.getText().toString());
		HashMap<Integer, Integer> criterion = new HashMap<>();
		for (int i = 0; i < criterionRatingBars.size(); i++) {
			int criterionId = criterionRatingBars.keyAt(i);
			// getRating is a float, so it is rounded: 3.5 becomes 4 and 0.4 becomes 0. Only
			// results from 1 to 5 are kept, so an unrated criterion is left out.
			int criterionValue = Math.round(criterionRatingBars.valueAt(i).getRating());
			if (criterionValue > 0 && criterionValue <= 5) {
				criterion.put(criterionId, criterionValue);
			}
		}
		// For example, bars {3: 4.0, 7: 0.0} produce the map {3=4}. When no criterion qualifies,
		// an empty map is still encoded and sent.
		parameters.put("criterion", ToolsCore.jsonEncode(criterion));

		currentRequest = WebServiceClient.requestWithProgress(this, "add_product_comments", parameters);
	}

	private void initViews() {
		criterionContainer = findViewById(R.id.addProductCommentCriterionContainer);
		rewardContainer = findViewById(R.id.productCommentsRewardContainer);
		rewardMessageLabel = findViewById(R.id.productCommentsLabelRewardMessage);
		rewardSymbolLabel = findViewById(R.id.productCommentsLabelRewardSymbol);
		ViewStyler.styleCard(rewardContainer);
		titleLabel = findViewById(R.id.addProductCommentLabelTitle);
		contentLabel = findViewById(R.id.addProductCommentLabelContent);
		customerNameLabel = findViewById(R.id.addProductCommentLabelCustomerName);
		titleBox = findViewById(R.id.addProductCommentTextBoxTitle);
		contentBox = findViewById(R.id.addProductCommentTextBoxContent);
		customerNameBox = findViewById(R.id.addProductCommentTextBoxCustomerName);

		Button button = findViewById(R.id.addProductCommentButtonAdvance);
		button.setText(productData.translate("Post comment"));
		ViewStyler.styleButton(button, true);
		button.setOnClickListener(this::onSubmitClick);
	}

	private void onSubmitClick(View v) {
		sendComment();
	}

	private void setLabels() {
		// With no reward message the whole reward card is hidden; otherwise the message and symbol
		// take the default text color.
		if (ToolsCore.isNullOrEmpty(productData.reward_message)) {
			rewardContainer.setVisibility(View.GONE);
		} else {
			UiHelper.setTextWithDefaultColor(rewardMessageLabel, productData.reward_message);
			UiHelper.applyDefaultTextColor(rewardSymbolLabel);
			rewardContainer.setVisibility(View.VISIBLE);
		}
		UiHelper.setTextWithDefaultColor(titleLabel, productData.translate("Comment title"));
		UiHelper.setTextWithDefaultColor(contentLabel, productData.translate("Comment content"));
		if (productData.need_title == 0) {
			titleLabel.setVisibility(View.GONE);
			titleBox.setVisibility(View.GONE);
		}
		if (productData.logged == 1) {
			customerNameLabel.setVisibility(View.GONE);
			customerNameBox.setVisibility(View.GONE);
		} else {
			UiHelper.setTextWithDefaultColor(customerNameLabel, productData.translate("Your name"));
		}

		// When criterions is null or empty, no rows are built and criterionRatingBars stays empty,
		// so sendComment sends an empty criterion map.
		if (productData.criterions != null && productData.criterions.size() > 0) {
			LayoutInflater inflater = getLayoutInflater();

			for (Productcomments.Criterion item : this.productData.criterions) {
				// Passing false for attachToRoot lets the row take the container's layout params
				// without being attached yet. The row is added explicitly after it is set up.
				View itemView = inflater.inflate(R.layout.add_product_comment_criterion, criterionContainer, false);
				TextView label = itemView.findViewById(R.id.addProductCommentCriterionLabel);
				UiHelper.setTextWithDefaultColor(label, item.name);
				// The label's direction follows the app localization's is_rtl flag rather than the
				// system locale.
				label.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
				SimpleRatingBar ratingBar = itemView.findViewById(R.id.addProductCommentCriterionRatingBar);

				// Each bar starts at default_criterion_value. A starting value from 1 to 5 is
				// therefore sent even if the user never touches the bar.
				ViewStyler.setupRatingBar(ratingBar, productData, productData.default_criterion_value);

				criterionContainer.addView(itemView);
				// A repeated criterion id replaces the earlier bar in the SparseArray, so only the
				// last row with that id is sent.
				criterionRatingBars.put(item.id_product_comment_criterion, ratingBar);
			}
		}
	}

	/**
	 * Uses the same two-level error check as the invitation screen. Either a top-level error or a
	 * data-level error shows its list. A null decode or a missing data object falls through to
	 * operationFailed.
	 */
	private void processCommentResponse(String responseBody) {
		Productcomments.AddProductCommentsResponse response = ToolsCore.jsonDecode(responseBody, Productcomments.AddProductCommentsResponse.class);
		if (response != null) {
			if (response.hasError) {
				ToolsCore.displayErrors(this, response.errors); // Add product comment failed
				return;
			} else if (response.data != null) {
				if (!response.data.hasError) {
					Intent intent = new Intent();
					intent.putExtra("data", ToolsCore.jsonEncode(response.data));

					setResult(RESULT_OK, intent);
					finish();
					return; // Add product comment was successful
				} else {
					ToolsCore.displayErrors(this, response.data.errors);
					return; // Add product comment failed
				}
			}
		}

		ToolsCore.operationFailed();
	}

	/**
	 * Static handoff from the launching screen. Both layout setup and request parameters read it,
	 * so onCreate closes the screen when it is null.
	 */
	static Productcomments.GetProductCommentsData productData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (productData == null) {
			finish();
			return;
		}
		
		UiHelper.applyRtlLocale(this);

		if (G.isCustomApp()) {
			setContentView(R.layout.activity_add_product_comment_custom);
			setPageHeader(ThemedActivity.PageType.Other, productData.translate("Write a review"), "product_comments");
		} else {
			setContentView(R.layout.activity_add_product_comment);
			UiHelper.setupToolbar(this, productData.translate("Write a review"));
		}

		// initViews must run before setLabels, because setLabels fills and hides the views it
		// looks up.
		initViews();
		setLabels();
	}

	@Override
	public boolean handleResponse(boolean success, String requestId, String requestName, String responseBody) {
		if (!super.handleResponse(success, requestId, requestName, responseBody)) {
			return false;
		}

		// Replies for other request names are accepted but ignored here.
		if ("add_product_comments".equals(requestName)) {
			processCommentResponse(responseBody);
		}

		return true;
	}

}
