/*
 * Loads one product with "get_product" and, once the reply arrives, rebuilds every section of the
 * page from it. The flow runs from loadProduct, which stores the request id in currentRequest, to
 * handleResponse, which lets the superclass handle the reply first and passes only product loads
 * to onProductLoaded. That method fills the fields and binds each section, then calls
 * onAttributeSelected so price, stock and images match the checked attributes. productAttributeId
 * holds the chosen combination, which the add to cart, wish and alert requests send. The click
 * handlers do nothing until product is set.
 */
package ir.torravel.prestashop.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jamedad.R;

import adapters.AttributeAdapter;
import adapters.CustomPathAdapter;
import adapters.CustomTagAdapter;
import adapters.PathAdapter;
import adapters.ProductImageAdapter;
import adapters.TagListAdapter;
import adapters.VideoAdapter;
import app.ui.CartActivity;
import app.ui.ImageShareHelper;
import app.ui.OfferCountdownTimer;
import app.ui.OptionItem;
import app.ui.StringLists;
import app.ui.UiHelper;
import app.ui.WebServiceClient;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ProductAlert;
import ir.torravel.prestashop.Modules.WishProduct;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.PrestaShopClasses.CustomizationCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The product page: loads one product with "get_product" and joins the parts that exist for it
 * (images pager and gallery, combinations, path, tags, videos, features, attachments, comments,
 * the special-offer countdown, add to cart with customizations, wish and stock alert toggles).
 * Extras: id_product, id_product_attribute (0 = default combination) and name, shown until the
 * product arrives.
 */
public class ProductPageActivity extends CartActivity {

    /**
     * Comes only from the extras and is sent unchanged with every request; productAttributeId
     * below is replaced by the reply and by each combination choice.
     */
    private int productId;
    private int productAttributeId;
    private String productName;
    /**
     * Stays null until a load succeeds; the add to cart, wish and alert handlers return while it
     * is null.
     */
    private ProductCore.Product product;

    private ViewPager imagePager;
    private ProductImageAdapter imageAdapter;
    private ImageShareHelper shareHelper;
    /** The images the pager shows now: all of them, or those of the chosen combination. */
    private ArrayList<HashMap<String, ImageCore.Image>> shownImages = new ArrayList<>();
    /**
     * One adapter per attribute group, in group order; onAttributeSelected reads the selected item
     * of each to build the chosen set.
     */
    private final ArrayList<AttributeAdapter> attributeAdapters = new ArrayList<>();
    /**
     * Stopped before a reload replaces it and in onDestroy, so no old countdown keeps writing to
     * the view.
     */
    private OfferCountdownTimer countdownTimer;
    private TextView priceView, oldPriceView, availabilityView;
    private EditText quantityInput;
    private CustomButton addToCartButton, wishButton, alertButton;
    private boolean isWished, hasAlert;
    /**
     * Lower bound for readQuantity; the product sets it to at least 1, and a combination replaces
     * it only with a positive value.
     */
    private int minimalQuantity = 1;
    /** Text customization inputs by field id, and picked files (part name → local path). */
    private final HashMap<Integer, EditText> customizationInputs = new HashMap<>();
    /**
     * Keys have the form "file" plus the field id, for example "file12", and they are passed as
     * the file map of addProductWithAttributes.
     */
    private final HashMap<String, String> customizationFiles = new HashMap<>();
    /**
     * Records which field the chooser was opened for, because onActivityResult receives only the
     * intent; a second pick before the first returns overwrites it.
     */
    private int pickingFieldId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.applyRtlLocale(this);
        Intent intent = getIntent();
        productId = intent.getIntExtra("id_product", 0);
        productAttributeId = intent.getIntExtra("id_product_attribute", 0);
        productName = intent.getStringExtra("name");
        // Both layouts must contain every view id looked up below, since binding does not depend
        // on the branch.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_product_page_custom);
            applyPageHeader(ThemedActivity.PageType.Product, productName);
        } else {
            setContentView(R.layout.activity_product_page);
            UiHelper.setupToolbar(this, productName);
            setupToolbarCartButton();
        }
        bindCommonViews();
        // The retry button exists only in some layouts, hence the null check; a tap repeats the
        // whole load.
        if (emptyButton != null)
            emptyButton.setOnClickListener(v -> loadProduct());
        imagePager = findViewById(R.id.productPageImages);
        priceView = findViewById(R.id.productPagePrice);
        oldPriceView = findViewById(R.id.productPageOldPrice);
        availabilityView = findViewById(R.id.productPageAvailability);
        quantityInput = findViewById(R.id.productPageQuantity);
        addToCartButton = findViewById(R.id.productPageAddToCart);
        wishButton = findViewById(R.id.productPageWish);
        alertButton = findViewById(R.id.productPageAlert);
        // The handlers are set before any data arrives, which is why each one checks product
        // first.
        addToCartButton.setOnClickListener(this::onAddToCartClick);
        wishButton.setOnClickListener(this::onWishClick);
        alertButton.setOnClickListener(this::onAlertClick);
        findViewById(R.id.productPageShareImage).setOnClickListener(v -> {
            if (shareHelper != null)
                shareHelper.shareCurrentImage();
        });
        loadProduct();
    }

    private void loadProduct() {
        hideEmptyContainer();
        showProgressBar();
        HashMap<String, String> args = new HashMap<>();
        args.put("id_product", String.valueOf(productId));
        args.put("id_product_attribute", String.valueOf(productAttributeId));
        // The id is stored so handleResponse can tell this reply from the wish, alert and cart
        // replies. When the device is offline, requestSilently shows a warning, returns null, and
        // no reply ever comes.
        currentRequest = WebServiceClient.requestSilently(this, "get_product", args);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String content) {
        // Marks a reply that answers the pending product load, so a failed wish, alert or cart
        // request never replaces the page with the retry view.
        boolean mine = requestId != null && requestId.equals(currentRequest) && "get_product".equals(action);
        // The superclass sees every reply first; a false result is treated here as a failure.
        if (!super.handleResponse(success, requestId, action, content)) {
            // A failed load leaves a retry button instead of a blank page.
            if (mine) {
                hideProgressBar();
                showEmptyWithRetry(Tr.trans("Operation failed."));
            }
            return false;
        }
        // Only product loads are handled here; any other successful action is left to the
        // superclass.
        if ("get_product".equals(action))
            onProductLoaded(content);
        return true;
    }

    private void onProductLoaded(String content) {
        hideProgressBar();
        ProductCore.GetProductResponse response = ToolsCore.jsonDecode(content, ProductCore.GetProductResponse.class);
        // An undecodable reply, or one without a product, gets the retry view, while flagged
        // errors are only shown and the current page stays as it is. Top-level errors take
        // precedence over data errors.
        if (response == null || response.data == null || response.data.product == null) {
            showEmptyWithRetry(Tr.trans("Operation failed."));
            return;
        }
        if (response.hasError || response.data.hasError) {
            ToolsCore.displayErrors(this, response.hasError ? response.errors : response.data.errors);
            return;
        }
        product = response.data.product;
        productName = product.name;
        // The reply's id replaces the one from the extras, so a 0 from the extras becomes the id
        // of a concrete combination.
        productAttributeId = product.id_product_attribute;
        isWished = product.is_wished == 1;
        hasAlert = product.has_alert == 1;
        showTitle(product.name);
        UiHelper.setHeadingText(findViewById(R.id.productPageName), product.name);
        showPrice(product.price_display, product.old_price_display, product.availability_display);
        // For example, a minimal_quantity of 0 gives 1 and a value of 3 gives 3, and the quantity
        // input starts at that value.
        minimalQuantity = Math.max(1, product.minimal_quantity);
        quantityInput.setText(String.valueOf(minimalQuantity));

        // A null list becomes empty, so imageUrls and the gallery can always iterate over it.
        shownImages = product.images != null ? product.images : new ArrayList<>();
        imageAdapter = new ProductImageAdapter(this, imageUrls(shownImages, "large"));
        imagePager.setAdapter(imageAdapter);
        shareHelper = new ImageShareHelper(this, imagePager, imageAdapter, product.name, product.link);

        // bindAttributes must run before the onAttributeSelected call at the end, because it fills
        // attributeAdapters. bindCustomizations clears earlier inputs and picked files, so a
        // reload drops them.
        bindAttributes();
        bindCustomizations();
        bindLists();
        bindModuleButtons();
        updateToggleButtons();

        // Stops the previous timer, so a reload never leaves two countdowns running on the same
        // view.
        if (countdownTimer != null)
            countdownTimer.stop();
        TextView countdown = findViewById(R.id.productPageCountdown);
        if (product.specific_price != null && product.specific_price.hasActiveCountDown()) {
            countdown.setVisibility(View.VISIBLE);
            countdownTimer = new OfferCountdownTimer(countdown, product.specific_price.getTo());
        } else {
            countdown.setVisibility(View.GONE);
        }
        // The combination named by the extras (or the default one) is checked in the lists.
        onAttributeSelected(false, false);
    }

    private void showPrice(String price, String oldPrice, String availability) {
        UiHelper.setTextWithDefaultColor(priceView, price);
        UiHelper.setTextWithDefaultColor(oldPriceView, oldPrice);
        // The old price is hidden when it is null or empty.
        oldPriceView.setVisibility(ToolsCore.isNullOrEmpty(oldPrice) ? View.GONE : View.VISIBLE);
        UiHelper.setTextWithDefaultColor(availabilityView, availability);
    }

    /**
     * Maps the name ("small" or "large") to the configured image-type key, then takes that variant
     * from each image. A missing variant adds null, so positions stay aligned with the list: three
     * images where the second lacks the key give [url, null, url].
     */
    private static ArrayList<String> imageUrls(ArrayList<HashMap<String, ImageCore.Image>> images, String type) {
        String key = G.getConfiguration().image_types.get(type);
        ArrayList<String> urls = new ArrayList<>();
        for (HashMap<String, ImageCore.Image> image : images) {
            ImageCore.Image item = image.get(key);
            urls.add(item == null ? null : item.url);
        }
        return urls;
    }

    /** The combination whose attributes are exactly the given ones, or null. */
    private ProductCore.Combination findCombination(HashSet<Integer> attributes) {
        // A match needs the same size and containment of all chosen ids, which amounts to set
        // equality. Chosen {4, 9} matches a combination [9, 4] but not [4, 9, 12]. The first match
        // in list order wins.
        if (product.combinations == null)
            return null;
        for (ProductCore.Combination combination : product.combinations)
            if (combination.attributes != null && combination.attributes.size() == attributes.size()
                    && attributes.containsAll(combination.attributes))
                return combination;
        return null;
    }

    /**
     * Returns null when no combination has this id, including when the product has no
     * combinations.
     */
    private ProductCore.Combination findCombination(int idProductAttribute) {
        if (product.combinations != null)
            for (ProductCore.Combination combination : product.combinations)
                if (combination.id_product_attribute == idProductAttribute)
                    return combination;
        return null;
    }

    private void bindAttributes() {
        LinearLayout container = findViewById(R.id.productPageAttributes);
        container.removeAllViews();
        attributeAdapters.clear();
        if (product.attribute_groups == null)
            return;
        // Used only to pre-check attributes; when it is null, nothing starts checked.
        ProductCore.Combination current = findCombination(productAttributeId);
        for (ProductCore.AttributeGroup group : product.attribute_groups) {
            TextView heading = new TextView(this);
            UiHelper.setHeadingText(heading, group.name);
            container.addView(heading);
            ArrayList<OptionItem> items = new ArrayList<>();
            for (ProductCore.Attribute attribute : group.attributes) {
                OptionItem item = new OptionItem();
                item.label = attribute.name;
                item.description = attribute.color;
                item.imageUrl = attribute.texture;
                // sortOrder carries the attribute id, which onAttributeSelected reads back to
                // build the chosen set.
                item.sortOrder = attribute.id_attribute;
                item.checked = current != null && current.attributes.contains(attribute.id_attribute);
                items.add(item);
            }
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // Groups with is_color_group equal to 1 get the color style of the adapter.
            AttributeAdapter adapter = new AttributeAdapter(this, items, group.is_color_group == 1);
            list.setAdapter(adapter);
            container.addView(list);
            attributeAdapters.add(adapter);
        }
    }

    /**
     * Called by the attribute lists after a tap: the chosen values pick the combination, whose
     * price, stock, images and quantity limits the page then shows; its id goes with add to cart,
     * wish and alert requests.
     */
    public void onAttributeSelected(boolean unused, boolean fromUser) {
        // Without a loaded product or any attribute group, the page keeps the price and images it
        // was given from the product itself.
        if (product == null || attributeAdapters.isEmpty())
            return;
        HashSet<Integer> chosen = new HashSet<>();
        for (AttributeAdapter adapter : attributeAdapters) {
            // A group with nothing selected adds no id, so the set becomes smaller than every
            // combination and no combination matches.
            OptionItem item = adapter.getSelectedItem();
            if (item != null)
                chosen.add(item.sortOrder);
        }
        ProductCore.Combination combination = findCombination(chosen);
        if (combination == null) {
            // productAttributeId keeps its previous value, but add to cart stays disabled until
            // the user picks a valid combination.
            addToCartButton.setEnabled(false);
            UiHelper.setTextWithDefaultColor(availabilityView, Tr.trans("This combination does not exist."));
            return;
        }
        addToCartButton.setEnabled(true);
        productAttributeId = combination.id_product_attribute;
        showPrice(combination.price_display, combination.old_price_display, combination.availability_display);
        // The quantity text is reset only on user taps, so the first sync after a load keeps the
        // text set from the product.
        if (combination.minimal_quantity > 0) {
            minimalQuantity = combination.minimal_quantity;
            if (fromUser)
                quantityInput.setText(String.valueOf(minimalQuantity));
        }
        // combination.images holds indexes into product.images, and out-of-range ones are skipped.
        // With 4 product images, [2, 0, 7] shows images 2 and 0 in that order. A combination
        // without images leaves shownImages unchanged.
        if (combination.images != null && !combination.images.isEmpty() && product.images != null) {
            shownImages = new ArrayList<>();
            for (int index : combination.images)
                if (index >= 0 && index < product.images.size())
                    shownImages.add(product.images.get(index));
            imageAdapter.setImages(imageUrls(shownImages, "large"));
            // Returns to the first page, because the old position may lie beyond the new image
            // count.
            imagePager.setCurrentItem(0);
        }
    }

    private void bindCustomizations() {
        LinearLayout container = findViewById(R.id.productPageCustomizations);
        container.removeAllViews();
        customizationInputs.clear();
        customizationFiles.clear();
        if (product.customization_fields == null)
            return;
        for (CustomizationCore.CustomizationField field : product.customization_fields) {
            // Required fields get " *" after their name.
            String label = field.name + (field.required == 1 ? " *" : "");
            // Type 1 gives a text input; every other type gets a file pick button.
            if (field.type == 1) {
                EditText input = new EditText(this);
                input.setHint(label);
                input.setTypeface(UiHelper.getIranSansFont(this));
                container.addView(input);
                // Keyed by field id; onAddToCartClick sends each value as "textField" plus that
                // id.
                customizationInputs.put(field.id_customization_field, input);
            } else {
                Button pick = new Button(this);
                pick.setText(label);
                UiHelper.styleDefaultButton(pick, true);
                pick.setOnClickListener(v -> pickFile(field.id_customization_field));
                container.addView(pick);
            }
        }
    }

    private void pickFile(int idCustomizationField) {
        pickingFieldId = idCustomizationField;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type; 300 is the request code that onActivityResult checks.
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, Tr.trans("Choose a file")), 300);
    }

    /** The upload reads files by path, so the picked content is copied into the cache first. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a uri.
        if (requestCode != 300 || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        // The file name follows the field id, so picking again for the same field overwrites its
        // copy while other fields keep theirs.
        File file = new File(getCacheDir(), "customization" + pickingFieldId);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } catch (Exception e) {
            ToolsCore.operationFailed();
            return;
        }
        // Recorded only after the copy has finished, so the path always names a complete file.
        customizationFiles.put("file" + pickingFieldId, file.getAbsolutePath());
        // Shows the last path segment of the picked uri as confirmation.
        ToolsCore.displayInfo(uri.getLastPathSegment());
    }

    private void bindLists() {
        // The custom app uses the custom adapters and custom colors. A null list leaves that
        // RecyclerView without a new adapter.
        boolean custom = G.isCustomApp();
        RecyclerView path = findViewById(R.id.productPagePath);
        path.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (product.path != null)
            path.setAdapter(custom
                    ? new CustomPathAdapter(this, product.path, true, G.getConfiguration().colors.path_bg, G.getConfiguration().colors.path_fg, G.getConfiguration().custom_colors.cards_border)
                    : new PathAdapter(this, product.path, true, G.getConfiguration().colors.path_bg, G.getConfiguration().colors.path_fg, false));
        RecyclerView tags = findViewById(R.id.productPageTags);
        tags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (product.tags != null)
            tags.setAdapter(custom
                    ? new CustomTagAdapter(this, product.tags, "tag", G.getConfiguration().custom_colors.product_page_tag_shadow)
                    : new TagListAdapter(this, product.tags, true));
        RecyclerView videos = findViewById(R.id.productPageVideos);
        videos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (product.videos != null)
            videos.setAdapter(new VideoAdapter(this, product.videos, ToolsCore.dpToPx(200), false, true));
    }

    private void bindModuleButtons() {
        CustomButton features = findViewById(R.id.productPageFeatures);
        // Features and attachments are hidden when empty, while the comments button is always
        // shown.
        features.setVisibility(product.features == null || product.features.isEmpty() ? View.GONE : View.VISIBLE);
        features.setLabel(Tr.trans("Features"), null);
        features.setOnClickListener(v -> {
            // The data goes to the next screen through its static fields, set just before it
            // starts, not through the intent.
            FeaturesActivity.featureGroups = product.features;
            startActivity(new Intent(this, FeaturesActivity.class).putExtra("title", product.name));
        });
        CustomButton attachments = findViewById(R.id.productPageAttachments);
        attachments.setVisibility(product.attachments == null || product.attachments.isEmpty() ? View.GONE : View.VISIBLE);
        attachments.setLabel(Tr.trans("Attachments"), null);
        attachments.setOnClickListener(v -> {
            AttachmentsActivity.attachments = product.attachments;
            AttachmentsActivity.title = product.name;
            startActivity(new Intent(this, AttachmentsActivity.class));
        });
        CustomButton comments = findViewById(R.id.productPageComments);
        comments.setLabel(Tr.trans("Comments"), null);
        comments.setOnClickListener(v -> startActivity(new Intent(this, ProductCommentsActivity.class)
                .putExtra("id_product", product.id_product).putExtra("title", product.name)));
        UiHelper.styleCustomButton(addToCartButton, true);
        addToCartButton.setLabel(Tr.trans("Add to cart"), null);
    }

    private void updateToggleButtons() {
        // Labels follow the two flags; this runs after a load and after each confirmed toggle.
        wishButton.setLabel(Tr.trans(isWished ? "Remove from wishlist" : "Add to wishlist"), null);
        alertButton.setLabel(Tr.trans(hasAlert ? "Remove alert" : "Notify me when available"), null);
    }

    /** The typed quantity, kept within the minimal and maximal quantity of the product. */
    private int readQuantity() {
        // With a minimal quantity of 2, typing 1 gives 2. With a maximum_quantity of 6, typing 10
        // gives 6. A maximum of 0 or less sets no upper bound.
        int quantity = Math.max(ToolsCore.safeInt(quantityInput.getText().toString(), minimalQuantity), minimalQuantity);
        if (product.maximum_quantity > 0)
            quantity = Math.min(quantity, product.maximum_quantity);
        return quantity;
    }

    private void onAddToCartClick(View view) {
        if (product == null)
            return;
        HashMap<String, String> fields = new HashMap<>();
        fields.put("qty", String.valueOf(readQuantity()));
        // Blank text fields are left out; the others are sent under "textField" plus the field id.
        for (Integer id : customizationInputs.keySet()) {
            String value = customizationInputs.get(id).getText().toString();
            if (!ToolsCore.isNullOrWhiteSpace(value))
                fields.put("textField" + id, value);
        }
        // Sends the combination currently chosen and every file picked since the last load.
        addProductWithAttributes(productId, productAttributeId, fields, customizationFiles);
    }

    private HashMap<String, String> productArgs() {
        HashMap<String, String> args = new HashMap<>();
        args.put("id_product", String.valueOf(productId));
        args.put("id_product_attribute", String.valueOf(productAttributeId));
        return args;
    }

    private void onWishClick(View view) {
        // The action follows the current flag; isWished flips only in onWishResponse, after the
        // server confirms the change.
        if (product != null)
            currentRequest = WebServiceClient.requestWithProgress(this, isWished ? "remove_wish_product" : "add_wish_product", productArgs());
    }

    /** A guest is asked for the e-mail address the alert goes to. */
    private void onAlertClick(View view) {
        if (product == null)
            return;
        // An existing alert is removed, a logged-in customer (id_customer > 0) adds one without an
        // e-mail, and a guest is asked through a dialog.
        if (hasAlert) {
            currentRequest = WebServiceClient.requestWithProgress(this, "remove_alert", productArgs());
        } else if (G.getCookie().id_customer > 0) {
            // A null e-mail leaves out the "email" argument.
            onAddAlertResult(productId, productAttributeId, null, 0);
        } else {
            EditText email = new EditText(this);
            email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(Tr.trans("Your e-mail address"))
                    .setView(email)
                    .setPositiveButton(Tr.trans("OK"), (d, i) -> onAddAlertResult(productId, productAttributeId, email.getText().toString(), 0))
                    .setNegativeButton(Tr.trans("Cancel"), null)
                    .create();
            UiHelper.showDialog(dialog, true);
        }
    }

    @Override
    public void onAddAlertResult(int id_product, int id_combination, String email, int limit) {
        HashMap<String, String> args = new HashMap<>();
        args.put("id_product", String.valueOf(id_product));
        args.put("id_product_attribute", String.valueOf(id_combination));
        if (email != null)
            args.put("email", email);
        currentRequest = WebServiceClient.requestWithProgress(this, "add_alert", args);
    }

    @Override
    protected void onWishResponse(String response, String function) {
        WishProduct.SwitchWishProductResponse reply = ToolsCore.jsonDecode(response, WishProduct.SwitchWishProductResponse.class);
        // True means an error was already shown; reply.data is read only when the reply decoded.
        if (showReplyErrors(reply, reply == null ? null : reply.data))
            return;
        // The name of the sent function decides the new state: "add_wish_product" gives true and
        // "remove_wish_product" gives false.
        isWished = "add_wish_product".equals(function);
        updateToggleButtons();
        ToolsCore.displayInfo(reply.data.message);
    }

    @Override
    protected void onAlertResponse(String response, String function) {
        ProductAlert.SwitchAlertResponse reply = ToolsCore.jsonDecode(response, ProductAlert.SwitchAlertResponse.class);
        if (showReplyErrors(reply, reply == null ? null : reply.data))
            return;
        hasAlert = "add_alert".equals(function);
        updateToggleButtons();
        ToolsCore.displayInfo(reply.data.message);
    }

    /** Same order of checks as the cart replies: decode, top-level errors, data, data errors. */
    private boolean showReplyErrors(ResponseCore reply, DataCore data) {
        // reply.hasError is tested before data is touched, so a reply with errors but no data
        // still reaches displayErrors without a null dereference.
        if (reply == null || (!reply.hasError && data == null)) {
            ToolsCore.operationFailed();
            return true;
        }
        if (reply.hasError || data.hasError) {
            ToolsCore.displayErrors(this, reply.hasError ? reply.errors : data.errors);
            return true;
        }
        return false;
    }

    /**
     * Opens the zoomable gallery of the images the pager shows, at the current page. A new list is
     * handed over each time, since the gallery reverses it in place under RTL.
     */
    public void openImageGallery() {
        // Both lists follow shownImages in the same order, so the thumbnail index matches the full
        // image and the pager position.
        StringLists gallery = new StringLists();
        gallery.names = imageUrls(shownImages, "small");
        gallery.values = imageUrls(shownImages, "large");
        FullScreenImageActivity.startPosition = imagePager.getCurrentItem();
        FullScreenImageActivity.imageGallery = gallery;
        FullScreenImageActivity.shareTitle = product.name;
        FullScreenImageActivity.shareMessage = product.link;
        FullScreenImageActivity.showShareButton = true;
        startActivity(new Intent(this, FullScreenImageActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the share helper can act on the result of the permission request it made.
        if (shareHelper != null)
            shareHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The timer stops before the superclass tears the activity down, so it no longer updates a
        // view that is gone.
        if (countdownTimer != null)
            countdownTimer.stop();
        super.onDestroy();
    }
}
