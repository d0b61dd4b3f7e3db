/*
 * Cart handling for an activity: it adds products with the add_to_cart web-service call, opens the
 * cart with get_cart, and routes every reply through handleResponse. Each reply is JSON-decoded
 * and checked in four stages before any UI change: failed decode, top-level errors, missing data,
 * and data-level errors. A successful add updates the cookie and badges, then shows the layer-cart
 * dialog, shows a message, or requests the cart. The get_cart reply opens the first order step.
 * Each request method stores its pending request in currentRequest.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CartCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;
import java.util.Map;

public class CartActivity extends BaseActivity {

    /**
     * Builds the added-to-cart dialog from the layer_cart layout: texts come from the response,
     * colours from the configuration, and button labels through Tr.trans.
     */
    private void showAddedDialog(CartCore.AddToCartResponse response) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layer_cart);

        TextView ptitle = dialog.findViewById(R.id.layerCartPrimaryTitle);
        TextView pdisplay = dialog.findViewById(R.id.layerCartPrimaryDisplay);
        TextView stitle = dialog.findViewById(R.id.layerCartSecondaryTitle);
        TextView sdisplay = dialog.findViewById(R.id.layerCartSecondaryDisplay);
        Button returnButton = dialog.findViewById(R.id.layerCartButtonReturn);
        Button checkoutButton = dialog.findViewById(R.id.layerCartButtonCheckout);
        ImageView cover = dialog.findViewById(R.id.layerCartCover);

        ptitle.setText(response.data.primary_title);
        pdisplay.setText(response.data.primary_display);
        stitle.setText(response.data.secondary_title);
        sdisplay.setText(response.data.secondary_display);

        returnButton.setText(Tr.trans("Return"));
        checkoutButton.setText(Tr.trans("Checkout"));

        ptitle.setTypeface(UiHelper.getIranSansFont(this));
        pdisplay.setTypeface(UiHelper.getIranSansFont(this));
        stitle.setTypeface(UiHelper.getIranSansFont(this));
        sdisplay.setTypeface(UiHelper.getIranSansFont(this));
        returnButton.setTypeface(UiHelper.getIranSansFont(this));
        checkoutButton.setTypeface(UiHelper.getIranSansFont(this));

        // Buttons get more top than bottom padding (12dp against 8dp) and no horizontal padding.
        int topPadding = ToolsCore.dpToPx(12);
        int bottomPadding = ToolsCore.dpToPx(8);

        ptitle.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.layer_cart_primary_title_bg));
        ptitle.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.layer_cart_primary_title_fg));
        pdisplay.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.layer_cart_primary_display_bg));
        pdisplay.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.layer_cart_primary_display_fg));
        stitle.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.layer_cart_secondary_title_bg));
        stitle.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.layer_cart_secondary_title_fg));
        sdisplay.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.layer_cart_secondary_display_bg));
        sdisplay.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.layer_cart_secondary_display_fg));
        returnButton.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.layer_cart_return_bg));
        returnButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.layer_cart_return_fg));
        returnButton.setPadding(0,topPadding,0,bottomPadding);
        checkoutButton.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.layer_cart_checkout_bg));
        checkoutButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.layer_cart_checkout_fg));
        checkoutButton.setPadding(0,topPadding,0,bottomPadding);

        // Return only closes the dialog; Checkout closes it and then requests the cart through
        // goBack.
        returnButton.setOnClickListener(b->dismissDialog(dialog,b));
        checkoutButton.setOnClickListener(b->onCheckoutClick(dialog,b));

        // The cover map is keyed by image type, and the configured name for "home" picks the
        // entry. Without a cover or a matching entry, no image is loaded and the cover view keeps
        // its layout state.
        if(response.data.cover!=null){
            String key = G.getConfiguration().image_types.get("home");
            ImageCore.Image imageDrawable = response.data.cover.get(key);
            if(imageDrawable!=null)
                CartImageLoader.loadImageWithPlaceholder(this,imageDrawable.url,cover,R.drawable.placeholder);
        }

        // getWindow() is checked for null before the window background is made transparent.
        dialog.show();
        if(dialog.getWindow()!=null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onCheckoutClick(Dialog dialog,View view) {
        dialog.dismiss();
        goBack();
    }

    private void onCartIconClick(View view) {
        goBack();
    }

    /**
     * Decodes and checks the add_to_cart reply in order. Undecodable JSON and missing data report
     * a generic failure, while server errors at either level are shown to the user. Any failed
     * check returns before the cookie or cart badges are touched.
     */
    private void handleAddToCart(String response) {

        CartCore.AddToCartResponse tcResponse =
                ToolsCore.jsonDecode(response, CartCore.AddToCartResponse.class);

        if(tcResponse==null) {
            ToolsCore.operationFailed();
            return;
        }

        if(tcResponse.hasError)
            { ToolsCore.displayErrors(this,tcResponse.errors); return; }

        if(tcResponse.data==null)
            { ToolsCore.operationFailed(); return; }

        if(tcResponse.data.hasError)
            { ToolsCore.displayErrors(this,tcResponse.data.errors); return; }

        // Cookie and badges are updated before the action is dispatched, so they reflect the new
        // cart whatever the action is.
        CookieCore.update(tcResponse);
        refreshCart();
        // Action 0 shows the dialog, 1 only shows the message, and 2 requests the cart. Any other
        // value shows the message and then falls through into case 2. For example, action 5
        // displays the message and then calls goBack.
        switch (tcResponse.data.action){
            case 0:
                showAddedDialog(tcResponse);
                break;
            case 1:
                ToolsCore.displayInfo(tcResponse.data.message);
                break;
            default:
                ToolsCore.displayInfo(tcResponse.data.message);
            case 2:
                goBack();
        }

    }

    /**
     * Applies the same four checks as handleAddToCart; only a reply that passes all of them
     * reaches openOrderStep1.
     */
    private void handleGetCart(String response) {

        OrderCore.GetCartResponse tcResponse =
                ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);

        if(tcResponse==null) {
            ToolsCore.operationFailed();
            return;
        }

        if(tcResponse.hasError)
            { ToolsCore.displayErrors(this,tcResponse.errors); return; }

        if(tcResponse.data==null)
            { ToolsCore.operationFailed(); return; }

        if(tcResponse.data.hasError)
            { ToolsCore.displayErrors(this,tcResponse.data.errors); return; }

        openOrderStep1(tcResponse);

    }

    /**
     * The reply arrives later through handleResponse under the function name "add_to_cart".
     */
    public void addProduct(int productId) {
        HashMap<String, String> args = new HashMap<>();
        args.put("id_product", String.valueOf(productId));
        this.currentRequest = WebServiceClient.requestWithProgress(this,"add_to_cart", args);
    }

    /**
     * Customization entries go into the same argument map after the ids, so a customization key
     * equal to id_product or id_product_attribute replaces that value. A non-empty files map
     * switches to a file upload and first shows a wait dialog. A null or empty files map uses the
     * normal request with progress.
     */
    public void addProductWithAttributes(int productId, int combinationId,
                                         HashMap<String, String> customizations, HashMap<String,String> files) {
        HashMap<String, String> args = new HashMap<>();
        args.put("id_product", String.valueOf(productId));
        args.put("id_product_attribute", String.valueOf(combinationId));
        if(customizations!=null)
            for(Map.Entry<String,String> item : customizations.entrySet())
                args.put(item.getKey(),item.getValue());
        if(files!=null&&files.size()!=0) {
            showWaitDialog();
            this.currentRequest = WebServiceClient.uploadFiles(this,"add_to_cart",args,files);
        } else
            this.currentRequest = WebServiceClient.requestWithProgress(this,"add_to_cart", args);
    }

    public void refreshCart() {
        updateBadges();
    }

    /**
     * Opens the cart: the get_cart reply is handled by handleGetCart, which opens the first order
     * step.
     */
    public void goBack() {
        this.currentRequest = WebServiceClient.requestWithProgress(this, "get_cart", null);
    }

    /**
     * Does nothing when the current layout has no cart container. With catalog_mode 1, the
     * container is hidden and no listener or badge update is set up. Otherwise the container is
     * shown again, which matters if an earlier call hid it.
     */
    protected void setupToolbarCartButton() {

        ViewGroup container = findViewById(R.id.toolbarButtonCartContainer);

        if(container==null)
            return;

        if(G.getConfiguration().catalog_mode==1) {
            container.setVisibility(View.GONE);
            return;
        } else {
            container.setVisibility(View.VISIBLE);
        }


        CustomButton cart = findViewById(R.id.cartIconButton);
        cart.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        cart.setOnClickListener(this::onCartIconClick);

        updateBadges();
    }

    /**
     * Receives both add_wish_product and remove_wish_product replies, told apart by function. It
     * does nothing at this level, and the same holds for onAlertResponse below.
     */
    protected void onWishResponse(String response,String function) {
    }

    protected void onAlertResponse(String response,String function) {
    }

    public void onAddAlertResult(int id_product, int id_combination, String email, int limit) {

    }

    /**
     * The base class sees each reply first. When it returns false, nothing is dispatched here and
     * false is passed on. Function names not listed hit the default branch, are ignored, and still
     * return true.
     */
    @Override
    public boolean handleResponse(boolean isSuccess, String tag, String function, String content) {

        if(!super.handleResponse(isSuccess,tag,function,content))
            return false;

        switch (function) {
            default: break;
            case "add_to_cart": handleAddToCart(content); break;
            case "get_cart": handleGetCart(content); break;
            case "add_wish_product":
            case "remove_wish_product": onWishResponse(content,function); break;
            case "add_alert":
            case "remove_alert": onAlertResponse(content,function); break;
        }

        return true;
    }

}
