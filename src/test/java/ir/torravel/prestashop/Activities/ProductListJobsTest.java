package ir.torravel.prestashop.Activities;

import static ir.torravel.prestashop.Activities.CategoriesJobsTest.click;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.home;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.open;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.products;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.rows;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.screen;
import static ir.torravel.prestashop.Activities.CategoriesJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jamedad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.TestShop;
import interfaces.ProductDataSource;
import ir.torravel.prestashop.Modules.Blocklayered;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import shopserver.Shop;

/**
 * Jobs C4, C5 and C9-C14: the product lists as the main screen opens them, their sort, view
 * switch, paging, subcategories, description and layered filters, and adding to the cart from a
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProductListJobsTest {

    /** C4: a category's products, sorted by price and switched to the list view; both are kept. Each sort picked
     * in turn leaves each product once, in its order. */
    @Test
    public void categoryProductList() {
        CategoryActivity list = accessories();
        assertEquals("Accessories", list.getSupportActionBar().getTitle());
        Spinner sort = list.findViewById(R.id.commonProductListSpinnerSort);
        sort.setSelection(1);
        TestShop.waitFor(() -> {
            String t = rows(list);
            return t.contains("Graphic design e-book")
                    && t.indexOf("Graphic design e-book") < t.indexOf("Mug the best is yet to come");
        });
        assertEquals("price:asc", G.getCookie().user_preferences.sort_option);
        String[][] picks = {{"2", "Pack mug + framed poster", "Hummingbird cushion", "Customizable mug", "Graphic design e-book"},
                {"3", "Brown bear notebook", "Customizable mug", "Graphic design e-book", "Hummingbird cushion",
                        "Mountain fox notebook", "Mug the adventure begins", "Mug the best is yet to come", "Pack mug + framed poster"},
                {"4", "Pack mug + framed poster", "Mug the best is yet to come", "Mug the adventure begins",
                        "Mountain fox notebook", "Hummingbird cushion", "Graphic design e-book", "Customizable mug", "Brown bear notebook"}};
        for (String[] pick : picks) {
            sort.setSelection(Integer.parseInt(pick[0]));
            // The first two names are in the other order before the reload.
            TestShop.waitFor(() -> rows(list).indexOf(pick[1]) < rows(list).indexOf(pick[2])
                    && list.findViewById(R.id.commonProgressBar).getVisibility() == View.GONE);
            // Page 2 follows when the reloaded first page is scrolled to its end on a phone's screen.
            RecyclerView rv = products(list);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1500);
            rv.scrollBy(0, 100000);
            TestShop.waitFor(() -> products(list).getAdapter().getItemCount() >= 8);
            assertEquals(8, products(list).getAdapter().getItemCount());
            assertInOrder(rows(list), Arrays.copyOfRange(pick, 1, pick.length));
        }
        list.findViewById(R.id.commonProductListActionsButtonSwitchView).performClick();
        assertEquals(1, G.getCookie().user_preferences.product_list_view_type);
        assertEquals(2, ((GridLayoutManager) products(list).getLayoutManager()).getSpanCount());
    }

    /** C4: subcategory chips open their own list; the info button shows the description. */
    @Test
    public void subcategoriesAndDescription() {
        CategoryActivity list = accessories();
        list.findViewById(R.id.commonProductListActionsButtonInfo).performClick();
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("<p>Accessories.</p>", info.getStringExtra("html"));
        click(list, "Stationery");
        CategoryActivity sub = open(list, CategoryActivity.class);
        TestShop.waitFor(() -> rows(sub).contains("Brown bear notebook"));
        assertEquals("Stationery", sub.getSupportActionBar().getTitle());
    }

    /** Paging: reaching the end of the list loads the next page, and stops once all are shown. */
    @Test
    public void pagingStopsAtTheTotal() {
        CategoryActivity list = accessories();
        RecyclerView rv = products(list);
        assertEquals(8, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        assertEquals(View.GONE, list.findViewById(R.id.commonProgressBar).getVisibility());
        TestShop.waitFor(() -> true);
        assertEquals(8, rv.getAdapter().getItemCount());
    }

    /** C5: a manufacturer chosen in the filters is sent as selected_filters; the list narrows. */
    @Test
    public void layeredFilters() {
        CategoryActivity list = accessories();
        CategoryFiltersActivity filters = openFilters(list);
        click(filters, "Manufacturer");
        click(filters, "Graphic Corner");
        filters.findViewById(R.id.toolbarButton1).performClick();
        applyResult(list, filters);
        TestShop.waitFor(() -> !rows(list).contains("Mug the best is yet to come"));
        assertEquals(4, products(list).getAdapter().getItemCount());
        assertEquals("\ue804", ((TextView) list.findViewById(R.id.commonProductListLabelFilter)).getText());

        filters = openFilters(list);
        filters.findViewById(R.id.toolbarButton2).performClick();
        applyResult(list, filters);
        TestShop.waitFor(() -> rows(list).contains("Mug the best is yet to come"));
        assertEquals(View.GONE, list.findViewById(R.id.commonProductListLabelFilter).getVisibility());
    }

    /** C5: values of one group widen the choice, groups narrow it: size L or M in black is the t-shirt alone. */
    @Test
    public void filterGroupsNarrowTheList() {
        MainActivity main = home();
        ToolsCore.gotoCategoryPage(main, 3, "Clothes");
        CategoryActivity list = open(main, CategoryActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Hummingbird printed sweater"));
        CategoryFiltersActivity filters = openFilters(list);
        click(filters, "Size");
        click(filters, "L");
        click(filters, "M");
        click(filters, "Color");
        click(filters, "Black");
        filters.findViewById(R.id.toolbarButton1).performClick();
        applyResult(list, filters);
        TestShop.waitFor(() -> !rows(list).contains("Hummingbird printed sweater"));
        assertTrue(rows(list), rows(list).contains("Hummingbird printed t-shirt"));
    }

    /** Filters that leave no products show the clear sign; a tap on it clears them and reloads. */
    @Test
    public void filtersLeavingNoProductsAreClearedByTheirSign() {
        CategoryActivity list = accessories();
        CategoryFiltersActivity filters = openFilters(list);
        click(filters, "Color");
        click(filters, "White");
        click(filters, "Manufacturer");
        click(filters, "Graphic Corner");
        filters.findViewById(R.id.toolbarButton1).performClick();
        applyResult(list, filters);
        TextView sign = list.findViewById(R.id.commonProductListLabelFilter);
        TestShop.waitFor(() -> "\ue80d".contentEquals(sign.getText()));
        assertEquals(0, products(list).getAdapter().getItemCount());

        list.findViewById(R.id.commonProductListActionsButtonFilter).performClick();
        TestShop.waitFor(() -> rows(list).contains("Mug the best is yet to come"));
        assertEquals(View.GONE, sign.getVisibility());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** Filters of other forms: an empty price box stands for the filter's decimal bound, and a slider
     * of a kind with no tab is passed over; applying them closes the filters. */
    @Test
    public void typedPriceWithDecimalBoundsAndOtherSlidersApply() {
        CategoryActivity list = accessories();
        list.findViewById(R.id.commonProductListActionsButtonFilter).performClick();
        Blocklayered.Filter price = null;
        for (Blocklayered.Filter filter : CategoryFiltersActivity.filterBlock.filters)
            if ("true".equals(filter.slider)) price = filter;
        Gson gson = new Gson();
        Blocklayered.Filter other = gson.fromJson(gson.toJson(price), Blocklayered.Filter.class);
        other.filter_type = 5;
        other.list_of_values = new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(1, 2))));
        CategoryFiltersActivity.filterBlock.filters.add(other);
        price.filter_type = 1;
        price.min = "4.5";
        CategoryFiltersActivity filters = open(list, CategoryFiltersActivity.class);
        ((EditText) ((View) price.panel).findViewById(R.id.categoryFiltersInputAreasTextBoxFrom)).setText("");
        filters.findViewById(R.id.toolbarButton1).performClick();
        assertTrue(filters.isFinishing());
    }

    /** Quantity taps while the list waits for a new layout, as right after products are appended, are ignored. */
    @Test
    public void quantityTapsWhileTheListWaitsForLayoutAreIgnored() throws Exception {
        MainActivity main = home();
        StartRoutesTest.data(CategoriesJobsTest.shop).getAsJsonObject("list_layout").addProperty("display_quantity_box", 1);
        ToolsCore.gotoCategoryPage(main, 6, "Accessories");
        CategoryActivity list = open(main, CategoryActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Mug the best is yet to come"));
        View row = row(list, "Mug the best is yet to come");
        ((ProductDataSource) products(list).getAdapter()).addProducts(new ArrayList<>());
        row.findViewById(R.id.productItemQuantityPlus).performClick();
        row.findViewById(R.id.productItemQuantityMinus).performClick();
        row.findViewById(R.id.productItemButton).performClick();
        assertFalse(list.isFinishing());
    }

    /** C9: drawer "New products" → newest first, the second page following the first in that order. */
    @Test
    public void newProducts() {
        NewProductsActivity list = fromDrawer("New products", NewProductsActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Brown bear notebook"));
        assertEquals("New products", list.getSupportActionBar().getTitle());
        assertInOrder(rows(list), "Graphic design e-book", "Mug the adventure begins", "Hummingbird printed t-shirt",
                "Hummingbird printed sweater", "Today is a good day framed poster", "Customizable mug", "Brown bear notebook");
        assertEquals(7, products(list).getAdapter().getItemCount());
        assertFalse(rows(list).contains("Wallet top-up 20"));
        assertFalse(rows(list).contains("Reduced price!"));
        assertEquals(View.GONE, list.findViewById(R.id.commonProductListActionsButtonFilterContainer).getVisibility());
    }

    /** C10: drawer "Top sellers" → most sold first, also in the sort order an earlier list saved. */
    @Test
    public void bestSellers() {
        MainActivity main = home();
        G.getCookie().user_preferences.sort_option = "position:asc";
        click(screen(main).findViewById(R.id.mainMenu), "Top sellers");
        BestSalesProductsActivity list = open(main, BestSalesProductsActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Mug the best is yet to come"));
        String t = rows(list);
        assertInOrder(t, "Mug the best is yet to come", "The best is yet to come framed poster", "Hummingbird printed t-shirt",
                "Mountain fox notebook", "Hummingbird cushion");
        assertFalse(t, t.contains("Brown bear notebook"));
        assertEquals(6, products(list).getAdapter().getItemCount());
    }

    /** C11: drawer "Specials" → the products on sale. */
    @Test
    public void priceDrop() {
        SpecialProductsActivity list = fromDrawer("Specials", SpecialProductsActivity.class);
        TestShop.waitFor(() -> rows(list).contains("The best is yet to come framed poster"));
        assertEquals(2, products(list).getAdapter().getItemCount());
        assertEquals("Price drop", list.getSupportActionBar().getTitle());
    }

    /** C13: the home manufacturer slider → that maker's products, titled and described. */
    @Test
    public void manufacturerProducts() {
        MainActivity main = home();
        click(main, "Studio Design");
        ManufacturerActivity list = open(main, ManufacturerActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Hummingbird cushion"));
        assertEquals("Studio Design", list.getSupportActionBar().getTitle());
        assertFalse(rows(list).contains("Brown bear notebook"));
        list.findViewById(R.id.commonProductListActionsButtonInfo).performClick();
        assertEquals("<p>Design studio.</p>", shadowOf(list).getNextStartedActivity().getStringExtra("html"));
    }

    /** C12: a tag on the product page → the products with that tag, titled with it. */
    @Test
    public void productsByTag() {
        MainActivity main = home();
        ProductPageActivity page = ProductPageTest.open(main, 7);
        click(ProductPageTest.item(page.findViewById(R.id.productPageTags), 0), "mug");
        ProductsByTagActivity list = open(page, ProductsByTagActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Customizable mug"));
        assertEquals("mug", list.getSupportActionBar().getTitle());
        assertFalse(rows(list).contains("Brown bear notebook"));
    }

    /** C14: "Add to cart" on a list row puts it in the cart, shows the layer and counts it in the header; a card opens it. */
    @Test
    public void addToCartOrOpenFromAList() {
        NewProductsActivity list = fromDrawer("New products", NewProductsActivity.class);
        TestShop.waitFor(() -> rows(list).contains("Graphic design e-book"));
        click(row(list, "Graphic design e-book"), "Add to cart");
        TestShop.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.layerCartButtonReturn) != null);
        Dialog layer = ShadowDialog.getLatestDialog();
        String t = TestShop.texts(layer.getWindow().getDecorView());
        assertTrue(t, t.contains("Return") && t.contains("Checkout"));
        boolean inCart = false;
        for (Shop.Cart cart : CategoriesJobsTest.shop.carts.values())
            for (Shop.Line line : cart.lines)
                inCart |= line.id_product == 13 && line.qty == 1;
        assertTrue(inCart);
        click(layer.getWindow().getDecorView(), "Return");
        assertFalse(layer.isShowing());
        // The header's cart badge wraps its count inside the Cart button.
        TextView badge = screen(list).findViewById(R.id.cartIconNumber);
        assertEquals("1", badge.getText().toString());
        assertTrue(badge.getWidth() < ((View) badge.getParent()).getWidth() / 2);

        click(row(list, "Graphic design e-book"), "Graphic design e-book");
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(13, page.getIntExtra("id_product", 0));
    }

    // ------------------------------------------------------------------ helpers

    /** Each name is shown once, in the given order. */
    private static void assertInOrder(String rows, String... names) {
        int at = -1;
        for (String name : names) {
            assertTrue(rows, rows.indexOf(name) > at && rows.indexOf(name) == rows.lastIndexOf(name));
            at = rows.indexOf(name);
        }
    }

    private static CategoryActivity accessories() {
        MainActivity main = home();
        ToolsCore.gotoCategoryPage(main, 6, "Accessories");
        CategoryActivity list = open(main, CategoryActivity.class);
        // Page 1 ends in view, so page 2 follows; all 8 are shown and no request is left.
        TestShop.waitFor(() -> rows(list).contains("Graphic design e-book") && rows(list).contains("Mug the best"));
        return list;
    }

    private static <T extends Activity> T fromDrawer(String item, Class<T> type) {
        MainActivity main = home();
        click(screen(main).findViewById(R.id.mainMenu), item);
        return open(main, type);
    }

    private static CategoryFiltersActivity openFilters(CategoryActivity list) {
        list.findViewById(R.id.commonProductListActionsButtonFilter).performClick();
        return open(list, CategoryFiltersActivity.class);
    }

    /** Hands the filters screen's result back to the list, as the host does when it finishes. */
    private static void applyResult(CategoryActivity list, CategoryFiltersActivity filters) {
        assertTrue(filters.isFinishing());
        shadowOf(list).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(),
                shadowOf(filters).getResultIntent());
    }

    /** The row of the product list that shows the product, laid out as on a tall screen. */
    private static View row(Activity list, String name) {
        RecyclerView rv = products(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (TestShop.texts(rv.getChildAt(i)).contains(name + "\n"))
                return rv.getChildAt(i);
        throw new AssertionError("no row " + name);
    }
}
