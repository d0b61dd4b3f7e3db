/*
 * Lists the user's saved carts and lets each one be deleted, loaded into the checkout or opened in
 * detail. The caller must set the static `title` and `response` before starting the activity,
 * because `onCreate` reads them rather than the intent. `confirmDelete`, `requestInvoice` and
 * `confirmLoad` each send a web request tagged with an action name. The reply comes back through
 * `handleResponse`, which routes it by that name. A successful invoice reply opens
 * `KeyuppsavedcartsDetailActivity` with request code 1. When that screen deletes a cart, it
 * returns the cart id, and `removeCart` drops the matching row from the shared carts list.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

import adapters.SavedCartsAdapter;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;
import app.ui.WebServiceClient;

public class KeyuppsavedcartsActivity extends BaseActivity {
    /**
     * Toolbar title, read once in `onCreate`; it must be assigned before the activity starts.
     */
    public static String title;
    /**
     * Server reply holding the carts and the messages for the screen. `removeCart` edits its carts
     * list in place, and the adapter was built from the same `response.data`.
     */
    public static KeyuppsavedcartsCore.KeyuppsavedcartsResponse response;

    private RecyclerView recyclerView;
    private LinearLayout emptyViewContainer;
    private SavedCartsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.common_recycler_view);
        HomeLayoutBuilder.setupToolbar(this, title);

        // Without a carts list there is nothing to show, so the activity closes before any views
        // are bound.
        if (response == null || response.data == null || response.data.carts == null) {
            finish();
            return;
        }

        // Views are bound in both branches, because a later `removeCart` can empty the list and
        // call `showEmptyState`, which needs both containers.
        setupViews();

        // An empty list shows the server's `empty_message` with a Back button instead of the
        // recycler, and no adapter is created.
        if (response.data.carts.size() == 0) {
            showEmptyState();
        } else {
            setupRecycler();
        }
    }

    private void setupViews() {
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);
        HomeLayoutBuilder.setTextWithDefaultColor(findViewById(R.id.emptyViewLabel), response.data.empty_message);
        CustomButton button = findViewById(R.id.emptyViewButton);
        button.setText(Tr.trans("Back"));
        HomeLayoutBuilder.styleCustomButton(button, true);
        // The Back button in the empty view only closes this screen.
        button.setOnClickListener(this::onBackClicked);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    private void setupRecycler() {
        adapter = new SavedCartsAdapter(this, response.data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void onBackClicked(View view) {
        finish();
    }

    public void confirmDelete(int id_keyuppsavedcarts, String name) {
        // The quoted template is translated first, then `String.format` puts the cart name into
        // its `%s`.
        ToolsCore.showDialogYesNo(this, String.format(Tr.trans("Delete \"%s\"?"), name),
                (dialog, which) -> sendDeleteRequest(id_keyuppsavedcarts, dialog, which));
    }

    private void sendDeleteRequest(int id_keyuppsavedcarts, DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_keyuppsavedcarts", String.valueOf(id_keyuppsavedcarts));
        // The reply arrives later in `handleResponse` under the action "delete_keyuppsavedcarts";
        // the dialog arguments are not used to build the request.
        currentRequest = WebServiceClient.requestWithProgress(this, "delete_keyuppsavedcarts", params);
    }

    public void requestInvoice(int id_keyuppsavedcarts) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_keyuppsavedcarts", String.valueOf(id_keyuppsavedcarts));
        // On success, this reply opens the detail screen rather than changing the list.
        currentRequest = WebServiceClient.requestWithProgress(this, "get_invoice_keyuppsavedcarts", params);
    }

    public void confirmLoad(int id_keyuppsavedcarts) {
        // The confirmation text is the server-supplied `load_warning`, not a local translation.
        ToolsCore.showDialogYesNo(this, response.data.load_warning,
                (dialog, which) -> sendLoadRequest(id_keyuppsavedcarts, dialog, which));
    }

    private void sendLoadRequest(int id_keyuppsavedcarts, DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_keyuppsavedcarts", String.valueOf(id_keyuppsavedcarts));
        currentRequest = WebServiceClient.requestWithProgress(this, "load_keyuppsavedcarts", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches `startActivityForResult` in `handleInvoiceResponse`, so only
        // results from the detail screen are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            int id_keyuppsavedcarts = data.getIntExtra("id_keyuppsavedcarts", 0);

            // 0 is the default when the extra is absent, and it is treated as nothing to remove.
            if (id_keyuppsavedcarts == 0) {
                return;
            }

            removeCart(id_keyuppsavedcarts);
        }
    }

    /**
     * Finds the first cart with this id, removes it and tells the adapter the same position. The
     * list order and the adapter positions must therefore line up. Example: with carts [7, 12, 30]
     * and id 12, idx becomes 1, the cart is removed and `notifyItemRemoved(1)` runs. An id of 99
     * leaves idx at -1 and nothing changes, so a repeated delete is harmless.
     */
    private void removeCart(int id_keyuppsavedcarts) {
        int idx = -1;

        for (int i = 0; i < response.data.carts.size(); i++) {
            if (response.data.carts.get(i).id_keyuppsavedcarts == id_keyuppsavedcarts) {
                idx = i;
                break;
            }
        }

        if (idx == -1) {
            return;
        }

        response.data.carts.remove(idx);
        adapter.notifyItemRemoved(idx);

        if (response.data.carts == null || response.data.carts.size() == 0) {
            showEmptyState();
        }
    }

    @Override
    public boolean handleResponse(boolean success, String tag, String action, String response) {
        // If the base class reports the reply as not handled, the action-specific parsing is
        // skipped and false is passed on.
        boolean handled = super.handleResponse(success, tag, action, response);

        if (!handled) {
            return false;
        }

        // Actions other than these three fall through and still return true.
        switch (action) {
            case "get_invoice_keyuppsavedcarts":
                handleInvoiceResponse(response);
                break;

            case "delete_keyuppsavedcarts":
                handleDeleteResponse(response);
                break;

            case "load_keyuppsavedcarts":
                handleCartResponse(response);
                break;
        }

        return true;
    }

    /**
     * Error reporting has two levels: top-level `errors` when `res.hasError` is set, and
     * `data.errors` when `data.hasError` is set. A null decode or missing data falls through to
     * `operationFailed`.
     */
    private void handleDeleteResponse(String webResponce) {
        KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse res = ToolsCore.jsonDecode(webResponce, KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse.class);

        if (res != null) {
            if (res.hasError) {
                ToolsCore.displayErrors(this, res.errors);
                return;
            }
            if (res.data != null) {
                if (!res.data.hasError) {
                    ToolsCore.displayInfo(res.data.message);
                    removeCart(res.data.id_keyuppsavedcarts);
                    return;
                } else {
                    ToolsCore.displayErrors(this, res.data.errors);
                    return;
                }
            }
        }

        ToolsCore.operationFailed();
    }

    private void handleInvoiceResponse(String webResponce) {
        KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceResponse res = ToolsCore.jsonDecode(webResponce, KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceResponse.class);

        if (res != null) {
            if (res.hasError) {
                ToolsCore.displayErrors(this, res.errors);
                return;
            }
            if (res.data != null) {
                if (!res.data.hasError) {
                    // The detail screen reads these static fields in its `onCreate`, so they must
                    // be set before the intent is started.
                    KeyuppsavedcartsDetailActivity.pendingTitle = res.data.title;
                    KeyuppsavedcartsDetailActivity.pendingResponse = res;
                    Intent intent = new Intent(this, KeyuppsavedcartsDetailActivity.class);
                    startActivityForResult(intent, 1);
                    return;
                } else {
                    ToolsCore.displayErrors(this, res.data.errors);
                    return;
                }
            }
        }

        ToolsCore.operationFailed();
    }

    /**
     * A successful load hands the decoded cart to the inherited `openOrderStep1`; errors follow
     * the same two-level pattern as the delete reply.
     */
    private void handleCartResponse(String webResponce) {
        OrderCore.GetCartResponse res = ToolsCore.jsonDecode(webResponce, OrderCore.GetCartResponse.class);

        if (res != null) {
            if (res.hasError) {
                ToolsCore.displayErrors(this, res.errors);
                return;
            }
            if (res.data != null) {
                if (!res.data.hasError) {
                    openOrderStep1(res);
                    return;
                } else {
                    ToolsCore.displayErrors(this, res.data.errors);
                    return;
                }
            }
        }

        ToolsCore.operationFailed();
    }
}
