/*
 * Lists the customer's cart rules from a response held in a static field and lets one be applied
 * to the cart. onCreate picks a layout and title, then shows the list only when the response holds
 * at least one rule; otherwise it closes at once. applyCartRule sends the rule's code as an
 * add_discount request. handleResponse routes that reply to handleCartResponse, which opens the
 * first order step on success.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.DiscountAdapter;

import app.ui.CartActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.PrestaShopClasses.CartRuleCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

public class DiscountsActivity extends CartActivity {

	/**
	 * Both statics must be set before the activity starts; a null response or an empty rule list
	 * closes the screen.
	 */
	static CartRuleCore.GetCustomerCartRulesResponse cartRulesResponse;
	static String title;

	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HomeLayoutBuilder.applyRtlLocale(this);

		if (G.isCustomApp()) {
			setContentView(R.layout.common_recycler_view_custom);
			applyPageHeader(ThemedActivity.PageType.List, title);
			setBreadcrumbForAction("discount");

		} else {
			setContentView(R.layout.common_recycler_view);
			HomeLayoutBuilder.setupToolbar(this, title);
		}

		showCartRules();
	}

	/**
	 * A missing or empty rule list ends the activity before any view is bound.
	 */
	private void showCartRules() {
		if (cartRulesResponse == null || cartRulesResponse.data == null || cartRulesResponse.data.cart_rules == null ||
				cartRulesResponse.data.cart_rules.size() == 0) {
			finish();
			return;
		}
		bindViews();
		setupRecyclerView();
	}

	private void bindViews() {
		this.recyclerView = findViewById(R.id.commonRecyclerView);
	}

	private void setupRecyclerView() {

		DiscountAdapter adapter = new DiscountAdapter(this, cartRulesResponse.data.cart_rules);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
	}

	/**
	 * Only a decoded reply whose data reports no error moves on to openOrderStep1; errors are
	 * shown otherwise and the list stays open.
	 */
	private void handleCartResponse(String responseString) {
		OrderCore.GetCartResponse response = ToolsCore.jsonDecode(responseString, OrderCore.GetCartResponse.class);
		if (response != null) {
			if (response.hasError) {
				ToolsCore.displayErrors(this, response.errors);
			} else if (response.data != null && !response.data.hasError) {
				openOrderStep1(response);
			} else if (response.data != null && response.data.hasError) {
				ToolsCore.displayErrors(this, response.data.errors);
			} else {
				ToolsCore.operationFailed();
			}
		} else {
			ToolsCore.operationFailed();
		}
	}

	/**
	 * Only add_discount replies are handled here, after the base class accepts the response.
	 */
	@Override
	public boolean handleResponse(boolean success, String requestId, String webServiceName, String responseString) {
		if (!super.handleResponse(success, requestId, webServiceName, responseString))
			return false;

		if ("add_discount".equals(webServiceName))
			handleCartResponse(responseString);

		return true;
	}

	/**
	 * The rule's code is sent as discount_name, and the reply returns through handleResponse under
	 * the same service name.
	 */
	public void applyCartRule(CartRuleCore.CartRule rule) {

		HashMap<String, String> params = new HashMap<>();
		params.put("discount_name", rule.code);

		currentRequest = WebServiceClient.requestWithProgress(this, "add_discount", params);
	}
}
