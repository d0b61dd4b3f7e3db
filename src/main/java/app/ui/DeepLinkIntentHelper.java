/*
 * Writes a deep-link destination into a wrapped Intent as extras: each goto method puts a marker
 * key plus any ids, name, URL or title under fixed keys. Calls only add to the one intent, so
 * calling several stacks extras, and a shared key such as "title" keeps the later value.
 */
package app.ui;

import android.content.Intent;

/**
 * Intent helper for deep links
 */
public class DeepLinkIntentHelper {
    private final Intent intent;

    public DeepLinkIntentHelper(Intent intent) {
        this.intent = intent;
    }

    public void gotoCategory(int idCategory) {
        intent.putExtra("gotoCategoryPage", "yes");
        intent.putExtra("id_category", idCategory);
    }

    public void gotoOrderHistory() {
        intent.putExtra("gotoOrderHistory", "yes");
    }

    public void gotoManufacturer(int idManufacturer) {
        intent.putExtra("gotoManufacturerPage", "yes");
        intent.putExtra("id_manufacturer", idManufacturer);
    }

    /**
     * Product keys match the ones openProductPage in BaseActivity writes.
     */
    public void gotoProduct(int idProduct, int idProductAttribute, String productName) {
        intent.putExtra("gotoProductPage", "yes");
        intent.putExtra("id_product", idProduct);
        intent.putExtra("id_product_attribute", idProductAttribute);
        intent.putExtra("name", productName);
    }

    public void gotoTag(String tag) {
        intent.putExtra("gotoTag", tag);
    }

    public void gotoUrlApp(String url, String title) {
        intent.putExtra("gotoUrlApp", url);
        intent.putExtra("title", title);
    }

    public void gotoUrlBrowser(String url, String title) {
        intent.putExtra("gotoUrlBrowser", url);
        intent.putExtra("title", title);
    }
}
