/*
 * Search page with an optional instant search. Typing is debounced through a Handler, and then a
 * silent "search" request fills a result list in place. An explicit search, from the button or the
 * keyboard's search action, saves the query as the last search in the cookie and opens
 * SearchResultActivity. setupViews chooses one of two layout variants from the configured
 * search_style, and only wires the text watcher and result list when instant_search_limit is above
 * zero. handleResponse passes "search" answers to handleSearchResponse, which hides the spinner
 * and shows the products.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;
import java.util.HashMap;

import adapters.InstantSearchAdapter;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class SearchActivity extends BaseActivity {

    private EditText searchBox;
    private InstantSearchAdapter resultsAdapter;
    private ImageView loadingImage;

    /**
     * Debounce delay in milliseconds between the last keystroke and the instant request.
     */
    long instantSearchDelay = 500;
    /**
     * Set by the text watcher each time a qualifying edit is made, and read by the runnable.
     */
    long lastInputTime = 0;
    /**
     * Created with the constructing thread's looper, so the posted runnable runs on the UI thread
     * and can touch views.
     */
    Handler handler = new Handler();
    /**
     * Instant search runnable.
     */
    private final Runnable instantSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // With the 500 ms delay this reduces to "now > lastInputTime". For example, input at
            // t=1000 posts the runnable for about t=1500, and 1500 > 1000 + 500 - 500 passes.
            if (System.currentTimeMillis() > lastInputTime + instantSearchDelay - 500) {
                // Send instant search request to server...
                final HashMap<String, String> data = new HashMap<>();
                data.put("search_query", searchBox.getText().toString());
                data.put("instant", "1");

                currentRequest = WebServiceClient.requestSilently(SearchActivity.this, "search", data);

                // Display loading icon and hide current content.
                resultsAdapter.setItems(null);
                loadingImage.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setupViews() {
        CustomButton button;
        // Style 2 hides the style-1 container and uses its own box and button. Any other value
        // uses style 1, and only value 1 also makes the box background transparent.
        if (G.getConfiguration().search_style == 2) {
            findViewById(R.id.activitySearchStyle1InnerContainer).setVisibility(View.GONE);
            searchBox = findViewById(R.id.activitySearchStyle2EditText);
            button = findViewById(R.id.activitySearchStyle2Button);
            button.setBackgroundColor(Color.TRANSPARENT);
        } else {
            findViewById(R.id.activitySearchStyle2InnerContainer).setVisibility(View.GONE);
            searchBox = findViewById(R.id.activitySearchStyle1EditText);
            if (G.getConfiguration().search_style == 1)
                searchBox.setBackgroundColor(Color.TRANSPARENT);
            button = findViewById(R.id.activitySearchStyle1Button);
            button.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.search_button_bg));
        }
        button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.search_button_fg));
        button.setOnClickListener(this::onSearchClicked);
        searchBox.setHint(Tr.trans("Search"));
        searchBox.setOnEditorActionListener(this::onEditorAction);

        // The result list, adapter and loading image are assigned only in this branch, so the
        // instant-search path depends on it having run.
        if (G.getConfiguration().instant_search_limit > 0) {
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Shorter text posts nothing, but onTextChanged has already removed any
                    // pending post, so deleting below the minimum cancels a pending search.
                    if (s.length() >= G.getConfiguration().search_min_len) {
                        // We should send a request...
                        lastInputTime = System.currentTimeMillis();
                        handler.postDelayed(instantSearchRunnable, instantSearchDelay);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs before afterTextChanged on every edit. Removing the pending post here
                    // means only the last keystroke within the delay triggers a request.
                    handler.removeCallbacks(instantSearchRunnable);
                }
            });

            RecyclerView instantSearchRecycler = findViewById(R.id.activitySearchRecyclerView);
            instantSearchRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            instantSearchRecycler.setAdapter(resultsAdapter = new InstantSearchAdapter(this));
            loadingImage = findViewById(R.id.activitySearchLoadingImageView);
        }

        // Apply style on linear layout...
        ViewGroup linearLayout = findViewById(R.id.activitySearchTopContainer);
        Drawable drawable = DrawableFactory.createShadowDrawable(DrawableFactory.createRoundedRect(Color.WHITE, 0),
                0x88000000, 8, 0, 1, 2, 0, 2, true);
        linearLayout.setBackground(drawable);

    }

    private void onSearchClicked(View view) {
        performSearch();
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    /**
     * Blank or whitespace-only input just puts focus back on the box. Otherwise the query is saved
     * before the result page is opened.
     */
    private void performSearch() {
        String query = searchBox.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(query)) {
            searchBox.requestFocus();
        } else {
            // Save last search to user preferences...
            saveLastSearch(query);

            // Go to search result page...
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("query", query);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);

        setContentView(R.layout.activity_search);

        UiHelper.setupToolbar(this, Tr.trans("Search"));

        // Setup views...
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the box and asks for the soft keyboard so the user can type as soon as the page
        // shows.
        Window window = getWindow();
        if (window != null) {
            searchBox.requestFocus();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Save last search by user.
     *
     * @param query search query.
     */
    private void saveLastSearch(String query) {
        // Save last search to user preferences...
        G.getCookie().user_preferences.last_search = query;
        G.getCookie().write();
    }

    /**
     * A null decode reports failure and clears the list. A response with no data or no layout also
     * clears the list, but without an error.
     */
    private void handleSearchResponse(String response) {
        loadingImage.setVisibility(View.GONE);
        ProductCore.GetProductListResponse searchResponse = ToolsCore.jsonDecode(response, ProductCore.GetProductListResponse.class);
        ArrayList<ProductCore.ProductItem> items = null;
        if (searchResponse == null)
            ToolsCore.operationFailed();
        else if (searchResponse.data != null && searchResponse.data.layout != null)
            items = searchResponse.data.layout.products;

        resultsAdapter.setItems(items);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // Responses the base class rejects are not processed, and false is passed on.
        if (!super.handleResponse(success, requestId, action, response))
            return false;
        if (action.equals("search"))
            handleSearchResponse(response);
        return true;
    }
}
