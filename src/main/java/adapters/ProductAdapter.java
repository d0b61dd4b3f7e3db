/*
 * Turns a shop layout's product items into RecyclerView cards, either grid cells or wide list
 * rows, styled from the layout's settings and the global color configuration. One constructor
 * serves pages that choose grid or list by a layout type; the other serves fixed-width sliders
 * that can keep empty labels' space. onCreateViewHolder styles each new holder once (size, fonts,
 * colors, text direction), and onBindViewHolder runs the bind helpers for every position to fill
 * text and set visibility. Taps go to the owning CartActivity to open a product page or add to the
 * cart. The quantity box's plus and minus buttons write the chosen amount into the item itself,
 * where the add button reads it back.
 */
package adapters;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.CartActivity;
import app.ui.CartImageLoader;
import app.ui.OfferCountdownTimer;
import app.ui.UiHelper;

import interfaces.ProductDataSource;

/**
 * App Recycler View Adapter
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements ProductDataSource {
    /**
     * View type codes returned by getItemViewType and toggleViewMode; onCreateViewHolder picks the
     * layout file from them, and TYPE_MORE is produced only when showMore is set.
     */
    private static final int TYPE_GRID  = 2;
    private static final int TYPE_LIST  = 1;
    private static final int TYPE_MORE  = 3;

    /**
     * Pixel sizes converted from dp once, when the class is first initialized, and shared by every
     * adapter instance.
     */
    private static final int strokeWidth = ToolsCore.dpToPx(1);
    private static final int smallPadding = ToolsCore.dpToPx(2);
    private static final int margin = ToolsCore.dpToPx(8);
    private static final int swatchSize = ToolsCore.dpToPx(16);
    /**
     * Swatches are drawn as circles, so the corner radius is half the side: a 16dp swatch gets an
     * 8dp radius.
     */
    private static final int swatchRadius = swatchSize / 2;
    /**
     * Read from the global configuration during static initialization, so the configuration must
     * already be loaded before this class is first touched; it is the key used to pick the image
     * from each item's cover map.
     */
    private static final String homeImageType = G.getConfiguration().image_types.get("home");

    private CartActivity activity;
    /**
     * Holds the layout's own list object, not a copy, so addProducts and clear change
     * layout.products as well.
     */
    private ArrayList<ProductCore.ProductItem> products;
    /**
     * When set and in grid mode, visibilityFor hides empty labels as INVISIBLE instead of GONE;
     * only the slider constructor can set it.
     */
    private boolean aligned;
    private boolean clickable;
    private boolean showButton;
    private boolean showQuantityBox;
    private boolean showStickers;
    private boolean showMore;
    private boolean specialOffer;
    /**
     * Chooses between the wide list layout and the grid layout; getItemViewType reads it on every
     * call and toggleViewMode flips it.
     */
    private boolean listMode = false;
    /**
     * When set, onCreateViewHolder forces every card's width to itemWidth; only the slider
     * constructor sets it.
     */
    private boolean fixedWidth;
    private boolean gridStretchImage;
    private boolean gridNoImageMargin;
    private boolean wideStretchImage;
    private boolean wideNoImageMargin;
    private boolean hidePack;
    private boolean hidePrice;
    private boolean hideOldPrice;
    private boolean hideAvailability;
    private int nameColor;
    private int nameLines;
    private int gridHeight;
    private int wideHeight;
    private int itemWidth;
    private float gridNameFontSize;
    /**
     * Font style bytes are compared with 1 in onCreateViewHolder: 1 means bold, any other value
     * normal.
     */
    private byte gridNameFontStyle;
    private float wideNameFontSize;
    private byte wideNameFontStyle;
    private float gridPriceFontSize;
    private byte gridPriceFontStyle;
    private float widePriceFontSize;
    private byte widePriceFontStyle;
    private Typeface typeface;

    /**
     * Builds an adapter for a product page whose mode comes from layoutType; aligned and
     * fixedWidth stay false and the hide flags keep their default false, so empty labels are
     * always removed as GONE.
     */
    public ProductAdapter(CartActivity activity, LayoutCore.Layout layout, int gridItemHeight, int wideItemHeight, int layoutType) {
        this.typeface = UiHelper.getIranSansFont(activity);
        this.activity = activity;
        products = layout.products;
        aligned = false;
        clickable = layout.no_click == 0;
        // Only special-offer sliders show the countdown label; bindCountDown checks this flag
        // first.
        specialOffer = layout.product_slider_type.equals("special_offer");

        showButton = layout.product_display_button == 1;
        // The quantity box depends on the button as well: with product_display_button 1 and
        // display_quantity_box 1 both are shown, but with the button off the box is hidden
        // whatever display_quantity_box says.
        showQuantityBox = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        // A layoutType equal to TYPE_LIST starts in wide rows; any other value starts in grid
        // cells.
        listMode = layoutType == TYPE_LIST;
        fixedWidth = false;
        showMore = false;

        showStickers = layout.product_no_stickers == 0;
        // A parsed color of 0 makes onCreateViewHolder fall back to the default text color.
        nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_list_name_f);
        nameLines = layout.name_lines;

        gridNoImageMargin = layout.grid_no_image_margin == 1;
        gridStretchImage = layout.grid_stretch_image == 1;
        gridHeight = gridItemHeight;
        gridNameFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        gridNameFontStyle = layout.grid_font_style_name;
        gridPriceFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        gridPriceFontStyle = layout.grid_font_style_price;

        wideNoImageMargin = layout.list_no_image_margin == 1;
        wideStretchImage = layout.list_stretch_image == 1;
        wideHeight = wideItemHeight;
        wideNameFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        wideNameFontStyle = layout.list_font_style_name;
        widePriceFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        widePriceFontStyle = layout.list_font_style_price;
    }

    /**
     * Builds an adapter for a slider: every card gets dynamicWidth and dynamicHeight, listMode
     * keeps its initial false so cards are grid cells, and the four hide flags decide whether
     * empty labels are removed outright.
     */
    public ProductAdapter(CartActivity activity, LayoutCore.Layout layout, int dynamicWidth, int dynamicHeight,
                          boolean hidePack, boolean hidePrice, boolean hideOldPrice, boolean hideAvailability) {
        this.typeface = UiHelper.getIranSansFont(activity);
        this.activity = activity;
        products = layout.products;
        aligned = layout.aligned == 1;
        clickable = layout.no_click == 0;
        specialOffer = layout.product_slider_type.equals("special_offer");

        showButton = layout.product_display_button == 1;
        showQuantityBox = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        fixedWidth = true;
        showMore = false;

        this.hideAvailability = hideAvailability;
        this.hideOldPrice = hideOldPrice;
        this.hidePack = hidePack;
        this.hidePrice = hidePrice;
        showStickers = layout.product_no_stickers == 0;
        itemWidth = dynamicWidth;

        nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_slider_name_f);
        nameLines = layout.name_lines;

        gridNoImageMargin = layout.grid_no_image_margin == 1;
        gridStretchImage = layout.grid_stretch_image == 1;
        gridHeight = dynamicHeight;
        gridNameFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        gridNameFontStyle = layout.grid_font_style_name;
        gridPriceFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        gridPriceFontStyle = layout.grid_font_style_price;

        // Here both wide and grid settings read the grid margin and stretch flags and share one
        // height, so either view type sizes and places its image the same way.
        wideNoImageMargin = layout.grid_no_image_margin == 1;
        wideStretchImage = layout.grid_stretch_image == 1;
        wideHeight = dynamicHeight;
        wideNameFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        wideNameFontStyle = layout.list_font_style_name;
        widePriceFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        widePriceFontStyle = layout.list_font_style_price;
    }

    /**
     * Sets the image's left and right margins to one stroke width and its top and bottom to zero,
     * editing the layout params object the view already holds.
     */
    private void applyImageMargins(ProductViewHolder viewHolder) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.productImage.getLayoutParams();
        layoutParams.setMarginStart(strokeWidth);
        layoutParams.setMarginEnd(strokeWidth);
        layoutParams.setMargins(strokeWidth, 0, strokeWidth, 0);
    }

    private void addProductToCart(int productId) {
        activity.addProduct(productId);
    }

    @Override
    public void addProducts(ArrayList<ProductCore.ProductItem> updates) {
        // Appends to the shared list and redraws everything; with showMore set, the extra trailing
        // slot moves to the new end.
        products.addAll(updates);
        notifyDataSetChanged();
    }

    /**
     * Fills the horizontal color swatch row, which exists only in the wide layout, so grid cells
     * and layouts without the row are skipped.
     */
    private void bindColors(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        if (listMode && viewHolder.colorsScroll != null) {
            // Holders are recycled, so swatches from the previously bound product must be removed
            // before adding new ones.
            viewHolder.colorsContainer.removeAllViews();

            if (item.colors == null || item.colors.size() == 0) {
                viewHolder.colorsScroll.setVisibility(View.GONE);
                return;
            }

            // One params object is reused for every swatch: each is swatchSize square with a
            // margin after it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            layoutParams.setMarginEnd(margin);

            for (ProductCore.ProductColor color : item.colors) {
                ImageView imageView = new ImageView(activity);
                viewHolder.colorsContainer.addView(imageView);
                imageView.setLayoutParams(layoutParams);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                // Each swatch is a grey-outlined circle filled with the color's value; a pattern
                // image, when present, is loaded on top of that background.
                drawable.setCornerRadius(swatchRadius);
                drawable.setStroke(strokeWidth, Color.DKGRAY);
                drawable.setColor(ToolsCore.fromHtml(color.color));
                imageView.setBackground(drawable);

                // Pattern swatches load an image cut to an oval with a light grey border, so they
                // keep the same round shape as plain colors.
                if (!ToolsCore.isNullOrEmpty(color.pattern)) {
                    Transformation options = new RoundedTransformationBuilder()
                            .borderColor(Color.LTGRAY)
                            .borderWidth(strokeWidth)
                            .cornerRadius(margin)
                            .oval(true)
                            .build();
                    CartImageLoader.loadImageWithTransformation(activity, color.pattern, imageView, options);
                }
            }

            // The info text under the swatches is shown only when the item supplies one.
            if (ToolsCore.isNullOrEmpty(item.colors_info)) {
                viewHolder.colorsInfo.setVisibility(View.GONE);
            } else {
                UiHelper.setTextWithDefaultColor(viewHolder.colorsInfo, item.colors_info);
                viewHolder.colorsInfo.setVisibility(View.VISIBLE);
            }

            viewHolder.colorsScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the plus/minus box when enabled; only items whose button is add_to_cart get working
     * buttons, others show the box with both buttons disabled.
     */
    private void bindQuantityBox(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        if (showQuantityBox) {
            if (item.button.equals("add_to_cart")) {
                viewHolder.quantityMinus.setOnClickListener((View view) -> { onMinusClick(viewHolder, view);});
                viewHolder.quantityPlus.setOnClickListener((View view) -> { onPlusClick(viewHolder, view);});
                viewHolder.quantityMinus.setEnabled(true);
                viewHolder.quantityPlus.setEnabled(true);
            } else {
                viewHolder.quantityMinus.setEnabled(false);
                viewHolder.quantityPlus.setEnabled(false);
            }

            // Shows the larger of the stored box value and the minimal quantity, passed through
            // displayDigits before display.
            viewHolder.quantityValue.setText(ToolsCore.displayDigits(String.valueOf(getQuantity(item))));
            viewHolder.quantityBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.quantityBox.setVisibility(View.GONE);
        }
    }

    /**
     * Styles and wires the action button from item.button: add_to_cart adds to the cart, while
     * more and customize both open the product page.
     */
    private void bindButton(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        if (!showButton) {
            viewHolder.addButton.setVisibility(View.GONE);
            return;
        }

        String bg = null;

        // A button value other than the three cases sets no colors or listener, leaves bg null,
        // and still gets its label set and the button shown.
        switch (item.button) {
            case "add_to_cart":
                bg = G.getConfiguration().colors.add_to_cart_bg;
                viewHolder.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_fg));
                // With the quantity box on, the button sends the quantity chosen in the box;
                // without it, a plain add by product id is used.
                if (showQuantityBox) {
                    viewHolder.addButton.setOnClickListener((View view) -> {onAddWithQuantityClick(item, viewHolder, view);});
                } else {
                    viewHolder.addButton.setOnClickListener((View view) -> {onAddToCartClick(item, view);});
                }
                break;

            case "more":
                bg = G.getConfiguration().colors.more_button_bg;
                viewHolder.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.more_button_fg));
                viewHolder.addButton.setOnClickListener((View view) -> {onMoreClick(item, view);});
                break;

            case "customize":
                bg = G.getConfiguration().colors.customize_button_bg;
                viewHolder.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.customize_button_fg));
                viewHolder.addButton.setOnClickListener((View view) -> {onCustomizeClick(item, view);});
                break;
            
        }

        viewHolder.addButton.setLabel(item.button_label, item.button_icon);

        // Wide rows get a rounded-corner background built from the color; grid cells get a flat
        // background color.
        if (bg != null) {
            if (listMode) {
                viewHolder.addButton.setBackground(UiHelper.createDefaultCornerBackground(bg));
            } else {
                viewHolder.addButton.setBackgroundColor(ToolsCore.fromHtml(bg));
            }
        }

        viewHolder.addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a live countdown for special-offer items with an active specific price; layouts
     * without the label are skipped.
     */
    private void bindCountDown(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        if (viewHolder.countDownLabel == null) return;

        // A recycled holder may still run the timer from its previous product, so it is stopped
        // before binding, whatever the new item needs.
        if (viewHolder.countDownTimer != null) viewHolder.countDownTimer.stop();

        // The timer is created with the label and the price's end time; any item without a
        // specific price or an active countdown hides the label.
        if (specialOffer && item.specific_price != null && item.specific_price.hasActiveCountDown()) {
            viewHolder.countDownTimer = new OfferCountdownTimer(viewHolder.countDownLabel, item.specific_price.getTo());
            viewHolder.countDownLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.countDownLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover image of the configured home type with a placeholder, hiding the image as
     * INVISIBLE (keeping its space) when there is none.
     */
    private void bindCover(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        if (item.cover == null || !item.cover.containsKey(homeImageType)) {
            viewHolder.productImage.setVisibility(View.INVISIBLE);
            return;
        }

        ImageCore.Image image = item.cover.get(homeImageType);
        // The map can contain the key with a null value, so presence alone is not enough.
        if (image == null) {
            viewHolder.productImage.setVisibility(View.INVISIBLE);
            return;
        }

        viewHolder.productImage.setVisibility(View.VISIBLE);
        CartImageLoader.loadImageWithPlaceholder(activity, image.url, viewHolder.productImage, R.drawable.placeholder);
    }

    /**
     * Hides the line between the card's top and bottom parts when nothing would appear below it.
     */
    private void bindSeparator(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        if (viewHolder.separator == null) return;

        // Price counts as hidden when prices can't be shown or both price strings are empty; e.g.
        // can_display_price 1 with price "10" gives hidden false, so the separator stays visible.
        boolean hidden =
                !(item.can_display_price != 0 && (!ToolsCore.isNullOrEmpty(item.price_display) || !ToolsCore.isNullOrEmpty(item.old_price_display)));

        if (ToolsCore.isNullOrEmpty(item.availability_display) && !showButton && hidden) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Never below the minimum: a box value of 0 with minimal_quantity 3 gives 3, and a box value
     * of 5 with minimum 3 gives 5.
     */
    private int getQuantity(ProductCore.ProductItem item) {
        return Math.max(item.quantity_box_value, item.minimal_quantity);
    }

    /**
     * Adds the product with a qty attribute taken from the item at the holder's current position,
     * passing 0 and null for the other two arguments of addProductWithAttributes.
     */
    private void updateQuantityInCart(int productId, int position) {
        // A tap while the list waits for a new layout has no position; it is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        // The item is looked up again by position rather than taken from the bound item, so the
        // box value written by the plus and minus handlers is the one sent.
        ProductCore.ProductItem item = products.get(position);
        int quantity = getQuantity(item);
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("qty", String.valueOf(quantity));
        activity.addProductWithAttributes(productId, 0, attributes, null);
    }

    /**
     * Fills name, pack, availability, stickers and prices; every label is both set and made
     * visible or hidden here, because recycled holders carry the previous product's state.
     */
    private void bindInfo(ProductViewHolder viewHolder, ProductCore.ProductItem item) {
        viewHolder.nameLabel.setText(item.name);

        if (ToolsCore.isNullOrEmpty(item.pack_info)) {
            viewHolder.packLabel.setVisibility(visibilityFor(hidePack));
        } else {
            viewHolder.packLabel.setText(item.pack_info);
            viewHolder.packLabel.setVisibility(View.VISIBLE);
        }

        if (ToolsCore.isNullOrEmpty(item.availability_display)) {
            viewHolder.availabilityLabel.setVisibility(visibilityFor(hideAvailability));
        } else {
            viewHolder.availabilityLabel.setText(item.availability_display);

            String bg;
            String fg;

            // Each known status maps to a pair of configured background and text colors; any other
            // status leaves the label's colors as they were.
            switch (item.availability_status) {
                case "in":
                    bg = G.getConfiguration().colors.success_bg;
                    fg = G.getConfiguration().colors.success_fg;
                    viewHolder.availabilityLabel.setBackground(UiHelper.createDefaultCornerBackground(bg));
                    viewHolder.availabilityLabel.setTextColor(ToolsCore.fromHtml(fg));
                    break;

                case "out":
                    bg = G.getConfiguration().colors.danger_bg;
                    fg = G.getConfiguration().colors.danger_fg;
                    viewHolder.availabilityLabel.setBackground(UiHelper.createDefaultCornerBackground(bg));
                    viewHolder.availabilityLabel.setTextColor(ToolsCore.fromHtml(fg));
                    break;

                case "oos":
                    bg = G.getConfiguration().colors.prebuy_bg;
                    fg = G.getConfiguration().colors.prebuy_fg;
                    viewHolder.availabilityLabel.setBackground(UiHelper.createDefaultCornerBackground(bg));
                    viewHolder.availabilityLabel.setTextColor(ToolsCore.fromHtml(fg));
                    break;

                case "other":
                    bg = G.getConfiguration().colors.warning_bg;
                    fg = G.getConfiguration().colors.warning_fg;
                    viewHolder.availabilityLabel.setBackground(UiHelper.createDefaultCornerBackground(bg));
                    viewHolder.availabilityLabel.setTextColor(ToolsCore.fromHtml(fg));
                    break;

            }

            viewHolder.availabilityLabel.setVisibility(View.VISIBLE);
        }

        // The new and online-only stickers need stickers enabled, the matching item flag equal to
        // 1 and a non-empty label text.
        if (!showStickers || item.is_new != 1 || ToolsCore.isNullOrEmpty(item.new_label)) {
            viewHolder.newLabel.setVisibility(View.GONE);
        } else {
            viewHolder.newLabel.setText(item.new_label);
            viewHolder.newLabel.setVisibility(View.VISIBLE);
        }

        if (!showStickers || item.online_only != 1 || ToolsCore.isNullOrEmpty(item.online_only_label)) {
            viewHolder.onlineOnlyLabel.setVisibility(View.GONE);
        } else {
            viewHolder.onlineOnlyLabel.setText(item.online_only_label);
            viewHolder.onlineOnlyLabel.setVisibility(View.VISIBLE);
        }

        // Only a can_display_price of exactly 1 shows prices and sale stickers; otherwise the else
        // branch hides the sale and reduction labels and treats both prices as empty.
        if (item.can_display_price == 1) {
            if (ToolsCore.isNullOrEmpty(item.price_display)) {
                viewHolder.priceLabel.setVisibility(visibilityFor(hidePrice));
            } else {
                viewHolder.priceLabel.setText(item.price_display);
                viewHolder.priceLabel.setVisibility(View.VISIBLE);
            }

            if (ToolsCore.isNullOrEmpty(item.old_price_display)) {
                viewHolder.oldPriceLabel.setVisibility(visibilityFor(hideOldPrice));
            } else {
                viewHolder.oldPriceLabel.setText(item.old_price_display);
                viewHolder.oldPriceLabel.setVisibility(View.VISIBLE);
            }

            // The on-sale label wins over the reduced-price label; if neither applies, or stickers
            // are off, the shared label is hidden.
            if (showStickers && item.on_sale == 1 && !ToolsCore.isNullOrEmpty(item.on_sale_label)) {
                viewHolder.onSaleLabel.setText(item.on_sale_label);
                viewHolder.onSaleLabel.setVisibility(View.VISIBLE);
            } else if (showStickers && !ToolsCore.isNullOrEmpty(item.reduced_price_label)) {
                viewHolder.onSaleLabel.setText(item.reduced_price_label);
                viewHolder.onSaleLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.onSaleLabel.setVisibility(View.GONE);
            }

            if (!showStickers || ToolsCore.isNullOrEmpty(item.reduction_display)) {
                viewHolder.reductionLabel.setVisibility(View.GONE);
            } else {
                viewHolder.reductionLabel.setText(item.reduction_display);
                viewHolder.reductionLabel.setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder.onSaleLabel.setVisibility(View.GONE);
            viewHolder.reductionLabel.setVisibility(View.GONE);
            viewHolder.priceLabel.setVisibility(visibilityFor(hidePrice));
            viewHolder.oldPriceLabel.setVisibility(visibilityFor(hideOldPrice));
        }
    }

    /**
     * Picks how an empty label is hidden: GONE when the caller asked to hide it, INVISIBLE in
     * aligned grid cells so the label keeps its space and cards keep the same arrangement, and
     * GONE otherwise.
     */
    private int visibilityFor(boolean hideAll) {
        if (hideAll) {
            return View.GONE;
        } else if (aligned && !listMode) {
            return View.INVISIBLE;
        } else {
            return View.GONE;
        }
    }

    private void openProduct(int productId, int attributeId, String productName) {
        activity.openProductPage(productId, attributeId, productName);
    }

    /**
     * Lowers the box value by the step (at least 1) but not below the minimum: value 5, step 3,
     * minimum 4 gives 2, clamped to 4.
     */
    private void decrementQuantity(int position, TextView quantityValue) {
        if (position == RecyclerView.NO_POSITION) return;
        ProductCore.ProductItem item = products.get(position);
        int quantity = getQuantity(item);
        int delta = Math.max(1, item.quantity_step);
        quantity -= delta;
        if (quantity < item.minimal_quantity) quantity = item.minimal_quantity;
        // Stored on the item so the choice survives view recycling and is what
        // updateQuantityInCart later sends.
        item.quantity_box_value = quantity;
        quantityValue.setText(ToolsCore.displayDigits(String.valueOf(quantity)));
    }

    /**
     * Raises the box value by the step (at least 1), capped only when maximum_quantity is
     * positive: value 4, step 3, maximum 6 gives 7, clamped to 6; a maximum of 0 means no cap.
     */
    private void incrementQuantity(int position, TextView quantityValue) {
        if (position == RecyclerView.NO_POSITION) return;
        ProductCore.ProductItem item = products.get(position);
        int quantity = getQuantity(item);
        int delta = Math.max(1, item.quantity_step);
        quantity += delta;
        if (item.maximum_quantity > 0 && quantity > item.maximum_quantity) quantity = item.maximum_quantity;
        item.quantity_box_value = quantity;
        quantityValue.setText(ToolsCore.displayDigits(String.valueOf(quantity)));
    }

    private void onProductClick(ProductCore.ProductItem item, View view) {
        openProduct(item.id_product, item.id_product_attribute, item.name);
    }

    /**
     * The plus and minus handlers ask the holder for its position at tap time, since the holder
     * may have been rebound to another item since the listener was set.
     */
    private void onMinusClick(ProductViewHolder viewHolder, View view) {
        decrementQuantity(viewHolder.getAdapterPosition(), viewHolder.quantityValue);
    }

    private void onPlusClick(ProductViewHolder viewHolder, View view) {
        incrementQuantity(viewHolder.getAdapterPosition(), viewHolder.quantityValue);
    }

    private void onAddWithQuantityClick(ProductCore.ProductItem item, ProductViewHolder viewHolder, View view) {
        updateQuantityInCart(item.id_product, viewHolder.getAdapterPosition());
    }

    private void onAddToCartClick(ProductCore.ProductItem item, View view) {
        addProductToCart(item.id_product);
    }

    /**
     * Customize and more both open the same product page as a tap on the card.
     */
    private void onCustomizeClick(ProductCore.ProductItem item, View view) {
        openProduct(item.id_product, item.id_product_attribute, item.name);
    }

    private void onMoreClick(ProductCore.ProductItem item, View view) {
        openProduct(item.id_product, item.id_product_attribute, item.name);
    }

    /**
     * Binds one position by running every helper in a fixed order; each helper sets its views
     * fully, so order only matters for sharing the same item.
     */
    @Override
    public void onBindViewHolder(ProductViewHolder viewHolder, int position) {
        // The trailing "more" slot has no item in the list, so binding it stops before
        // products.get would go out of range.
        if (showMore && position == getItemCount() - 1) return;
        ProductCore.ProductItem item = products.get(position);
        bindInfo(viewHolder, item);
        bindCountDown(viewHolder, item);
        bindButton(viewHolder, item);
        bindCover(viewHolder, item);
        bindSeparator(viewHolder, item);
        bindColors(viewHolder, item);
        bindQuantityBox(viewHolder, item);

        // clickable is fixed for the whole adapter, so either every card of this adapter gets the
        // listener or none does.
        if (clickable) {
            viewHolder.cardView.setOnClickListener((View view) -> {onProductClick(item, view);});
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted when showMore is set, for the trailing "more" card.
        return products.size() + (showMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the "more" card only with showMore; every other position follows
        // the current listMode.
        if (showMore && (position == getItemCount() - 1)) {
            return TYPE_MORE;
        } else {
            return listMode ? TYPE_LIST : TYPE_GRID;
        }
    }

    /**
     * Creates a card for a view type and applies all per-layout styling once, so onBindViewHolder
     * only has to change content and visibility.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_more, parent, false);
            // The "more" card takes itemWidth, which stays 0 unless the slider constructor set it.
            view.getLayoutParams().width = itemWidth;
            TextView icon = view.findViewById(R.id.productItemMoreIcon);
            // The icon character depends on whether the localization is right-to-left; the text
            // below it is a fixed label.
            icon.setText(G.getLocalization().is_rtl == 1 ? "\ue80e" : "\ue80f");
            TextView text = view.findViewById(R.id.productItemMoreText);
            text.setText("نمایش همه");
            // Views missing from this layout leave the holder's fields null; binding never reaches
            // them because onBindViewHolder returns early for this slot.
            return new ProductViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View viewItem;
            boolean stretchImage;
            boolean noImageMargin;
            int nameLines;

            if (type == TYPE_GRID) {
                viewItem = inflater.inflate(R.layout.product_item, parent, false);
                viewItem.getLayoutParams().height = gridHeight;
                stretchImage = gridStretchImage;
                noImageMargin = gridNoImageMargin;
                nameLines = this.nameLines;
            } else {
                viewItem = inflater.inflate(R.layout.product_item_wide, parent, false);
                viewItem.getLayoutParams().height = wideHeight;
                stretchImage = wideStretchImage;
                noImageMargin = wideNoImageMargin;
                // Wide rows don't fix the name's line count; only grid cells apply nameLines, and
                // only when it is positive.
                nameLines = 0;
            }

            // Sliders force every card to the same width; pages leave the width from the layout
            // file.
            if (fixedWidth) viewItem.getLayoutParams().width = itemWidth;

            ProductViewHolder viewHolder = new ProductViewHolder(viewItem);
            // Stretching scales the image to fit the view; otherwise it is only shrunk to fit and
            // never enlarged.
            viewHolder.productImage.setScaleType((stretchImage ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE));
            if (noImageMargin) applyImageMargins(viewHolder);

            if (nameLines > 0) {
                viewHolder.nameLabel.setMinLines(nameLines);
                viewHolder.nameLabel.setMaxLines(nameLines);
            }

            // A configured name color of 0 falls back to the default text color.
            if (nameColor != 0) {
                viewHolder.nameLabel.setTextColor(nameColor);
            } else {
                viewHolder.nameLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            }

            if (type == TYPE_GRID) {
                viewHolder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridNameFontSize);
                if (gridNameFontStyle == 1) {
                    viewHolder.nameLabel.setTypeface(typeface, Typeface.BOLD);
                } else {
                    viewHolder.nameLabel.setTypeface(typeface, Typeface.NORMAL);
                }

                viewHolder.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridPriceFontSize);
                if (gridPriceFontStyle == 1) {
                    viewHolder.priceLabel.setTypeface(typeface, Typeface.BOLD);
                } else {
                    viewHolder.priceLabel.setTypeface(typeface, Typeface.NORMAL);
                }

            } else {
                viewHolder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, wideNameFontSize);
                if (wideNameFontStyle == 1) {
                    viewHolder.nameLabel.setTypeface(typeface, Typeface.BOLD);
                } else {
                    viewHolder.nameLabel.setTypeface(typeface, Typeface.NORMAL);
                }

                viewHolder.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, widePriceFontSize);
                if (widePriceFontStyle == 1) {
                    viewHolder.priceLabel.setTypeface(typeface, Typeface.BOLD);
                } else {
                    viewHolder.priceLabel.setTypeface(typeface, Typeface.NORMAL);
                }
            }

            UiHelper.applyDefaultTextColor(viewHolder.packLabel);

            viewHolder.newLabel.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.new_bg));
            viewHolder.newLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.new_fg));

            viewHolder.onlineOnlyLabel.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.online_only_bg));
            viewHolder.onlineOnlyLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.online_only_fg));

            viewHolder.priceLabel.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.price_bg));
            viewHolder.priceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.price_fg));

            viewHolder.oldPriceLabel.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.old_price_bg));
            viewHolder.oldPriceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.old_price_fg));
            // Adds strike-through to the old price while keeping any paint flags the label already
            // has.
            viewHolder.oldPriceLabel.setPaintFlags(viewHolder.oldPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.onSaleLabel.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.on_sale_bg));
            viewHolder.onSaleLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.on_sale_fg));

            viewHolder.reductionLabel.setBackground(UiHelper.createDefaultCornerBackground(G.getConfiguration().colors.reduction_bg));
            viewHolder.reductionLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.reduction_fg));

            if (viewHolder.countDownLabel != null) {
                viewHolder.countDownLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.special_offer_bg));
                viewHolder.countDownLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.special_offer_fg));
            }

            viewHolder.addButton.setPadding(smallPadding, margin, smallPadding, margin);

            // In right-to-left localizations these labels, which hold prices and numbers, are
            // forced to right-to-left text direction.
            if (G.getLocalization().is_rtl == 1) {
                viewHolder.packLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                viewHolder.reductionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                viewHolder.priceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                viewHolder.oldPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            }

            return viewHolder;
        }
    }

    @Override
    public int toggleViewMode() {
        listMode = !listMode;
        return listMode ? TYPE_LIST : TYPE_GRID;
    }

    @Override
    public void clear() {
        // Empties the shared list, which also empties layout.products, then redraws.
        products.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up every card view once by id; views a layout lacks stay null, which is why countdown,
     * separator and color row are null-checked before use.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView countDownLabel;
        TextView newLabel;
        TextView onlineOnlyLabel;
        TextView onSaleLabel;
        TextView reductionLabel;
        TextView packLabel;
        TextView nameLabel;
        TextView availabilityLabel;
        TextView priceLabel;
        TextView oldPriceLabel;
        TextView quantityValue;
        TextView colorsInfo;
        CustomButton addButton;
        CustomButton quantityMinus;
        CustomButton quantityPlus;
        ImageView productImage;
        CardView cardView;
        HorizontalScrollView colorsScroll;
        LinearLayout colorsContainer;
        View separator;
        View quantityBox;
        /**
         * Kept per holder so bindCountDown can stop the old timer when the holder is reused for
         * another product.
         */
        OfferCountdownTimer countDownTimer = null;

        ProductViewHolder(View view) {
            super(view);
            countDownLabel = view.findViewById(R.id.productItemLabelCountDown);
            newLabel = view.findViewById(R.id.productItemLabelIsNew);
            onlineOnlyLabel = view.findViewById(R.id.productItemLabelOnlineOnly);
            onSaleLabel = view.findViewById(R.id.productItemLabelOnSaleOrReducedPrice);
            reductionLabel = view.findViewById(R.id.productItemLabelReductionDisplay);
            packLabel = view.findViewById(R.id.productItemLabelPackQuantity);
            nameLabel = view.findViewById(R.id.productItemLabelName);
            availabilityLabel = view.findViewById(R.id.productItemLabelAvailabilityDisplay);
            priceLabel = view.findViewById(R.id.productItemLabelPriceDisplay);
            oldPriceLabel = view.findViewById(R.id.productItemLabelOldPriceDisplay);
            quantityValue = view.findViewById(R.id.productItemQuantityValue);
            colorsInfo = view.findViewById(R.id.productItemColorsInfo);
            addButton = view.findViewById(R.id.productItemButton);
            quantityMinus = view.findViewById(R.id.productItemQuantityMinus);
            quantityPlus = view.findViewById(R.id.productItemQuantityPlus);
            productImage = view.findViewById(R.id.productItemImageView);
            cardView = view.findViewById(R.id.productItemCardView);
            colorsScroll = view.findViewById(R.id.productItemColorsContainer);
            colorsContainer = view.findViewById(R.id.productItemColorsInnerContainer);
            separator = view.findViewById(R.id.productItemSeparator);
            quantityBox = view.findViewById(R.id.productItemQuantityBox);
        }
    }
}
