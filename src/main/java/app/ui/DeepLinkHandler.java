package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ir.torravel.prestashop.Activities.LauncherActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

/**
 * Utility that inspects an incoming {@link Bundle} and determines what
 * navigation action to perform.
 * <p>
 * The handler supports multiple navigation targets:
 * <ul>
 *     <li>Order history</li>
 *     <li>Product page</li>
 *     <li>Category page</li>
 *     <li>Manufacturer page</li>
 *     <li>Tag page</li>
 *     <li>App-specific URL</li>
 *     <li>Browser URL</li>
 * </ul>
 * <p>
 * It can either:
 * <ul>
 *     <li>Perform the navigation itself ({@link #handle()})</li>
 *     <li>Delegate actions to a {@link DeepLinkIntentHelper} implementation
 *     ({@link #handleWithHandler()})</li>
 * </ul>
 */
public class DeepLinkHandler {
    private final Activity activity;
    private final Bundle bundle;
    private DeepLinkIntentHelper handler;

    private boolean success = false;
    private int productId = 0;
    private int productAttributeId = 0;
    private int categoryId = 0;
    private int manufacturerId = 0;
    private String tag = null;
    private String url = null;
    private String urlBrowser = null;
    private String title = null;
    private String name = null;

    public DeepLinkHandler(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
        // With a null bundle every field keeps its default, so all has* checks return false and
        // handle() returns false.
        if(bundle == null) return;

        success = bundle.getBoolean("success");

        // IDs may arrive as an int or as a string. getInt returns 0 when the key is missing or
        // holds another type, so 0 means absent and the string form is parsed, defaulting to 0.
        productId = bundle.getInt("id_product");
        if(productId == 0){
            productId = ToolsCore.safeInt(bundle.getString("id_product"), 0);
        }

        productAttributeId = bundle.getInt("id_product_attribute");
        if(productAttributeId == 0){
            productAttributeId = ToolsCore.safeInt(bundle.getString("id_product_attribute"), 0);
        }

        categoryId = bundle.getInt("id_category");
        if(categoryId == 0){
            categoryId = ToolsCore.safeInt(bundle.getString("id_category"), 0);
        }

        manufacturerId = bundle.getInt("id_manufacturer");
        if(manufacturerId == 0){
            manufacturerId = ToolsCore.safeInt(bundle.getString("id_manufacturer"), 0);
        }

        tag = bundle.getString("tag");
        // Each string target has an alternate key, which is read only when the first is missing or
        // empty.
        if(ToolsCore.isNullOrEmpty(tag)) {
            tag = bundle.getString("gotoTag");
        }
        url = bundle.getString("url");
        if(ToolsCore.isNullOrEmpty(url)){
            url = bundle.getString("gotoUrlApp");
        }

        urlBrowser = bundle.getString("url_browser");
        if(ToolsCore.isNullOrEmpty(urlBrowser)){
            urlBrowser = bundle.getString("gotoUrlBrowser");
        }

        title = bundle.getString("title");
        name = bundle.getString("name");
    }

    /**
     * Decides whether a given navigation should proceed based on:
     * <ul>
     *     <li>Current activity context (StarterActivity, MainActivity, etc.)</li>
     *     <li>Explicit navigation flags from the bundle</li>
     *     <li>Presence of required parameters (e.g. valid IDs)</li>
     * </ul>
     *
     * @param forActivityOrLocation whether the bundle explicitly requests this navigation
     * @param bundleParam           whether the bundle contains a valid parameter (ID, flag, etc.)
     * @return {@code true} if navigation should proceed, otherwise {@code false}
     */
    private boolean shouldNavigate(boolean forActivityOrLocation, boolean bundleParam) {
        // From StarterActivity either the explicit flag or a valid parameter is enough. From
        // MainActivity only the flag counts, and from any other activity only the parameter counts.
        if(activity instanceof StarterActivity){
            return forActivityOrLocation || bundleParam;
        } else if(activity instanceof MainActivity) {
            return forActivityOrLocation;
        } else {
            return bundleParam;
        }
    }

    /**
     * Navigates to the category page (in-activity or launcher).
     */
    public void gotoCategory(){
        if(activity instanceof LauncherActivity){
            ToolsCore.launchCategoryPage(activity, categoryId);
        } else {
            ToolsCore.gotoCategoryPage(activity, categoryId, null);
        }
    }

    /**
     * Navigates to the manufacturer page (in-activity or launcher).
     */
    public void gotoManufacturer(){
        if(activity instanceof LauncherActivity){
            ToolsCore.launchManufacturerPage(activity, manufacturerId);
        } else {
            ToolsCore.gotoManufacturerPage(activity, manufacturerId, null, null);
        }
    }

    /**
     * Navigates to the order history screen.
     * <p>
     * If in {@link MainActivity}, opens the order history page there; otherwise
     * calls {@link ToolsCore#afterPayment(Activity)}.
     */
    public void gotoOrderHistory(){
        if(activity instanceof MainActivity){
            ((MainActivity) activity).requestCustomerOrders(Tr.trans("Order history"));
        } else {
            ToolsCore.afterPayment(activity);
        }
    }

    /**
     * Navigates to the product page.
     * <p>
     * If {@link MainActivity#isActivityVisible} is false, launches the product
     * page through {@link ToolsCore}. Otherwise:
     * <ul>
     *     <li>If current activity extends {@link BaseActivity}, delegates to its
     *         {@code openProductPage} method</li>
     *     <li>Otherwise, starts {@link ProductPageActivity} with intent extras</li>
     * </ul>
     */
    public void gotoProduct() {
        Log.d("Handle Bundle", "BundleInfo->gotoProduct: activity is " + activity.getLocalClassName());
        if(!MainActivity.isActivityVisible) {
            ToolsCore.launchProductPage(activity, productId, productAttributeId, name);
        } else {
            if(activity instanceof BaseActivity){
                ((BaseActivity) activity).openProductPage(productId, productAttributeId, name);
            } else {
                Intent i = new Intent(activity, ProductPageActivity.class);
                i.putExtra("id_product", productId);
                i.putExtra("id_product_attribute", productAttributeId);
                i.putExtra("name", name);
                activity.startActivity(i);
            }
        }
    }

    /**
     * Navigates to the tag page.
     */
    public void gotoTag(){
        ToolsCore.gotoTagPage(activity, tag);
    }

    /**
     * Checks if the bundle contains a valid category navigation request.
     *
     * @return {@code true} if navigation should proceed
     */
    public boolean hasCategory(){
        if(bundle == null) return false;
        String gotoCategoryPage = bundle.getString("gotoCategoryPage");
        // The flag must equal "yes" exactly, and the ID counts only when positive. Where the flag
        // alone is enough, the page can be opened with categoryId 0.
        boolean forActivityOrLocation = gotoCategoryPage != null && gotoCategoryPage.equals("yes");
        boolean bundleParam = categoryId > 0;
        return shouldNavigate(forActivityOrLocation, bundleParam);
    }

    /**
     * Checks if the bundle contains a valid manufacturer navigation request.
     *
     * @return {@code true} if navigation should proceed
     */
    public boolean hasManufacturer(){
        if(bundle == null) return false;
        String gotoManufacturerPage = bundle.getString("gotoManufacturerPage");
        boolean forActivityOrLocation = gotoManufacturerPage != null && gotoManufacturerPage.equals("yes");
        boolean bundleParam = manufacturerId > 0;
        return shouldNavigate(forActivityOrLocation, bundleParam);
    }

    /**
     * Checks if the bundle contains a valid order history navigation request.
     *
     * @return {@code true} if navigation should proceed
     */
    public boolean hasOrderHistory(){
        if(bundle == null) return false;
        String gotoOrderHistory = bundle.getString("gotoOrderHistory");
        boolean forActivityOrLocation = gotoOrderHistory != null && gotoOrderHistory.equals("yes");
        // Order history has no ID, so the bundle's success flag takes its place.
        boolean bundleParam = success;
        return shouldNavigate(forActivityOrLocation, bundleParam);
    }

    /**
     * Checks if the bundle contains a valid product navigation request.
     *
     * @return {@code true} if navigation should proceed
     */
    public boolean hasProduct() {
        if(bundle == null) return false;
        String gotoProductPage = bundle.getString("gotoProductPage");
        boolean forActivityOrLocation = gotoProductPage != null && gotoProductPage.equals("yes");
        boolean bundleParam = productId > 0;
        return shouldNavigate(forActivityOrLocation, bundleParam);
    }

    /**
     * Checks whether a tag string is present in the bundle.
     *
     * @return {@code true} if tag is not null/empty
     */
    public boolean hasTag() {
        // Tag and URL checks do not go through shouldNavigate, so they apply from any activity.
        return !ToolsCore.isNullOrEmpty(tag);
    }

    /**
     * Checks whether an in-app URL is present in the bundle.
     *
     * @return {@code true} if URL is not null/empty
     */
    public boolean hasUrl() {
        return !ToolsCore.isNullOrEmpty(url);
    }

    /**
     * Checks whether a browser URL is present in the bundle.
     *
     * @return {@code true} if urlBrowser is not null/empty
     */
    public boolean hasUrlBrowser() {
        return !ToolsCore.isNullOrEmpty(urlBrowser);
    }

    /**
     * Opens an in-app link.
     */
    public void openUrl(){
        ToolsCore.openLink(activity, url, 1, title);
    }

    /**
     * Opens a link in a browser.
     */
    public void openUrlBrowser(){
        ToolsCore.openLink(activity, urlBrowser, 0, title);
    }

    /**
     * Attempts to handle the navigation internally based on the bundle.
     * <p>
     * Checks priorities: order history → product → category → manufacturer → tag → URL → browser.
     *
     * @return {@code true} if any navigation action was performed
     */
    public boolean handle() {
        // Only the first matching target runs. For example, a bundle where both the product and
        // category checks pass opens only the product page.
        if(hasOrderHistory()) gotoOrderHistory();
        else if(hasProduct()) gotoProduct();
        else if(hasCategory()) gotoCategory();
        else if(hasManufacturer()) gotoManufacturer();
        else if(hasTag()) gotoTag();
        else if(hasUrl()) openUrl();
        else if(hasUrlBrowser()) openUrlBrowser();
        else return false;
        return true;
    }

    /**
     * Attempts to handle navigation using the registered {@link DeepLinkIntentHelper}.
     * <p>
     * Checks priorities: order history → product → category → manufacturer → tag → URL → browser.
     *
     * @return {@code true} if a navigation action was delegated
     */
    public boolean handleWithHandler(){
        // setHandler must be called first, because every delegate method calls through handler.
        if(hasOrderHistory()) delegateOrderHistory();
        else if(hasProduct()) delegateProduct();
        else if(hasCategory()) delegateCategory();
        else if(hasManufacturer()) delegateManufacturer();
        else if(hasTag()) delegateTag();
        else if(hasUrl()) delegateUrl();
        else if(hasUrlBrowser()) delegateUrlBrowser();
        else return false;
        return true;
    }

    /**
     * Delegates category navigation to the handler.
     */
    public void delegateCategory(){
        handler.gotoCategory(categoryId);
    }

    /**
     * Attaches a {@link DeepLinkIntentHelper} implementation to handle actions
     * externally.
     *
     * @param handler delegation handler
     */
    public void setHandler(DeepLinkIntentHelper handler){
        this.handler = handler;
    }

    /**
     * Delegates order history navigation to the handler.
     */
    public void delegateOrderHistory(){
        handler.gotoOrderHistory();
    }

    /**
     * Delegates manufacturer navigation to the handler.
     */
    public void delegateManufacturer(){
        handler.gotoManufacturer(manufacturerId);
    }

    /**
     * Delegates product navigation to the handler.
     */
    public void delegateProduct() {
        handler.gotoProduct(productId, productAttributeId, name);
    }

    /**
     * Delegates tag navigation to the handler.
     */
    public void delegateTag() {
        handler.gotoTag(tag);
    }

    /**
     * Delegates in-app URL navigation to the handler.
     */
    public void delegateUrl() {
        handler.gotoUrlApp(url, title);
    }

    /**
     * Delegates browser URL navigation to the handler.
     */
    public void delegateUrlBrowser() {
        handler.gotoUrlBrowser(urlBrowser, title);
    }
}
