/*
 * Shows shop products as cards in a RecyclerView, either as a horizontal slider of fixed-width
 * cards or as a list that can switch between a grid and a one-column list. Each constructor copies
 * display flags, sizes and font settings from a layout configuration and measures the widest
 * button label once. onCreateViewHolder picks a grid, wide or "more" layout from the view type and
 * applies the styling that is the same for every item, while onBindViewHolder fills in per-item
 * state through the bind and update helpers. Taps are passed to the hosting CartActivity, which
 * opens a product page or adds to the cart. The listMode flag, flipped by toggleViewMode, decides
 * which view type new rows get.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.card.MaterialCardView;
import com.jamedad.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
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

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>  implements ProductDataSource {

    /**
     * Holds the views of one card so binding does not repeat findViewById on every scroll. The
     * countdown label, separator and colour row are null-checked before use elsewhere, because not
     * every inflated layout has to contain them.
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
        TextView colorsInfoLabel;
        CustomButton addButton;
        ImageView imageView;
        MaterialCardView cardView;
        HorizontalScrollView colorsScroll;
        LinearLayout colorsContainer;
        View separator;
        /**
         * Timer owned by this holder, kept so that when the holder is recycled for another product
         * the previous timer can be stopped before a new one is started on the same label.
         */
        OfferCountdownTimer countDown = null;

        ProductViewHolder(View itemView) {
            super(itemView);
            this.countDownLabel = itemView.findViewById(R.id.productItemLabelCountDown);
            this.newLabel = itemView.findViewById(R.id.productItemLabelIsNew);
            this.onlineOnlyLabel = itemView.findViewById(R.id.productItemLabelOnlineOnly);
            this.onSaleLabel = itemView.findViewById(R.id.productItemLabelOnSaleOrReducedPrice);
            this.reductionLabel = itemView.findViewById(R.id.productItemLabelReductionDisplay);
            this.packLabel = itemView.findViewById(R.id.productItemLabelPackQuantity);
            this.nameLabel = itemView.findViewById(R.id.productItemLabelName);
            this.availabilityLabel = itemView.findViewById(R.id.productItemLabelAvailabilityDisplay);
            this.priceLabel = itemView.findViewById(R.id.productItemLabelPriceDisplay);
            this.oldPriceLabel = itemView.findViewById(R.id.productItemLabelOldPriceDisplay);
            this.colorsInfoLabel = itemView.findViewById(R.id.productItemColorsInfo);
            this.addButton = itemView.findViewById(R.id.productItemButton);
            this.imageView = itemView.findViewById(R.id.productItemImageView);
            this.cardView = itemView.findViewById(R.id.productItemCardView);
            this.colorsScroll = itemView.findViewById(R.id.productItemColorsContainer);
            this.colorsContainer = itemView.findViewById(R.id.productItemColorsInnerContainer);
            this.separator = itemView.findViewById(R.id.productItemSeparator);
        }
    }

    /**
     * Pixel sizes computed once when the class loads; 1dp, 2dp, 4dp and 8dp are converted for the
     * current screen density.
     */
    private static final int strokeWidth = ToolsCore.dpToPx(1);
    private static final int paddingSmall = ToolsCore.dpToPx(2);
    private static final int endMargin = ToolsCore.dpToPx(4);
    private static final int paddingLarge = ToolsCore.dpToPx(8);

    private static final int imageSize = ToolsCore.dpToPx(8);
    /**
     * Half of the swatch size, so an 8dp swatch gets a 4dp radius and draws as a full circle.
     */
    private static final int imageCornerRadius = imageSize / 2;
    /**
     * Read once when the class is initialised, so every instance uses the same cover size key. A
     * configuration change after that point is not seen here.
     */
    private static final String homeImageType = G.getConfiguration().image_types.get("home");
    /**
     * Per-instance because it is converted from the configured sticker radius in each constructor.
     */
    private final int stickerCornerRadius;

    private CartActivity host;
    /**
     * Same list object as the layout's products, not a copy, so addProducts and clear also change
     * the layout's list.
     */
    private ArrayList<ProductCore.ProductItem> products;
    private Typeface typeface;
    /**
     * False shows grid cards (view type 2); true shows wide list rows (view type 1).
     */
    private boolean listMode = false;

    /**
     * When true and in grid mode, visibilityFor hides empty labels with INVISIBLE so that cards in
     * one row keep equal heights.
     */
    private boolean aligned;

    /**
     * A slider forces each card to itemWidth in onCreateViewHolder; the grid and list layouts size
     * themselves.
     */
    private boolean slider;
    private boolean clickable;

    private boolean showButton;
    private boolean showQuantityBox;

    private boolean showMore;
    /**
     * Widest button label plus icon, in pixels. Zero means no labels were supplied, and the button
     * then falls back to a percentage width.
     */
    private float maxButtonWidth = 0;
    private boolean specialOffer;
    private boolean showStickers;
    private int itemWidth;

    private boolean showPackInfo;

    private boolean showPrice;
    private boolean showOldPrice;
    private boolean showAvailability;
    private int nameColor;
    private int nameLines;

    private boolean noImageMargin;
    private boolean stretchImage;
    private int gridHeight;
    private float gridNameFontSize;
    private byte gridNameStyle;
    private float gridPriceFontSize;
    private byte gridPriceStyle;
    private boolean listNoImageMargin;
    private boolean listStretchImage;
    private int listHeight;
    private float listNameFontSize;
    private byte listNameStyle;
    private float listPriceFontSize;
    private byte listPriceStyle;

    /**
     * Slider constructor: cards get the given width, and the grid and list heights both take
     * listHeight. Only this constructor reads the aligned flag from the layout, and it always
     * starts in grid mode.
     */
    public ProductListAdapter(CartActivity host, LayoutCore.Layout layout, int width, int listHeight, boolean showPackInfo, boolean showPrice, boolean showOldPrice, boolean showAvailability) {
        this.stickerCornerRadius = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);
        this.typeface = UiHelper.getIranSansFont(host);
        this.host = host;
        this.products = layout.products;
        this.aligned = layout.aligned == 1;
        this.clickable = layout.no_click == 0;
        // The countdown badge is only shown when the slider type is the special-offer type.
        this.specialOffer = layout.product_slider_type.equals("special_offer");
        this.showButton = layout.product_display_button == 1;
        // The quantity box counts only when the button itself is displayed.
        this.showQuantityBox = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        this.slider = true;
        this.showMore = false;
        this.showAvailability = showAvailability;
        this.showOldPrice = showOldPrice;
        this.showPackInfo = showPackInfo;
        this.showPrice = showPrice;
        this.showStickers = layout.product_no_stickers == 0;
        this.itemWidth = width;
        // Slider cards use the slider name colour; the list constructor reads the list name colour
        // instead.
        this.nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_slider_name_f);
        this.nameLines = layout.name_lines;
        this.noImageMargin = layout.grid_no_image_margin == 1;
        this.stretchImage = layout.grid_stretch_image == 1;
        this.gridHeight = listHeight;
        this.gridNameFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        this.gridNameStyle = layout.grid_font_style_name;
        this.gridPriceFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        this.gridPriceStyle = layout.grid_font_style_price;
        this.listNoImageMargin = layout.grid_no_image_margin == 1;
        this.listStretchImage = layout.grid_stretch_image == 1;
        this.listHeight = listHeight;
        this.listNameFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        this.listNameStyle = layout.list_font_style_name;
        this.listPriceFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        this.listPriceStyle = layout.list_font_style_price;
        // Must come after typeface and host are set, because the measurement uses both.
        computeButtonWidth(layout.button_labels);
    }

    /**
     * List/grid constructor: heights come separately for grid and wide cards, aligned is off, and
     * the layout's list flags are used for wide rows. Card width is left to the layout because
     * slider is false.
     */
    public ProductListAdapter(CartActivity host, LayoutCore.Layout layout, int gridItemHeight, int wideItemHeight, int isWide) {
        this.stickerCornerRadius = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);
        this.typeface = UiHelper.getIranSansFont(host);
        this.host = host;
        this.products = layout.products;
        this.aligned = false;
        this.clickable = layout.no_click == 0;
        this.specialOffer = layout.product_slider_type.equals("special_offer");
        this.showButton = layout.product_display_button == 1;
        this.showQuantityBox = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        // isWide == 1 starts this adapter in list mode; toggleViewMode flips it later.
        this.listMode = isWide == 1;
        this.slider = false;
        this.showMore = false;
        this.showStickers = layout.product_no_stickers == 0;
        this.nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_list_name_f);
        this.nameLines = layout.name_lines;
        this.noImageMargin = layout.grid_no_image_margin == 1;
        this.stretchImage = layout.grid_stretch_image == 1;
        this.gridHeight = gridItemHeight;
        this.gridNameFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        this.gridNameStyle = layout.grid_font_style_name;
        this.gridPriceFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        this.gridPriceStyle = layout.grid_font_style_price;
        this.listNoImageMargin = layout.list_no_image_margin == 1;
        this.listStretchImage = layout.list_stretch_image == 1;
        this.listHeight = wideItemHeight;
        this.listNameFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        this.listNameStyle = layout.list_font_style_name;
        this.listPriceFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        this.listPriceStyle = layout.list_font_style_price;
        computeButtonWidth(layout.button_labels);
    }

    /**
     * Replaces the holder's countdown with one for this product, or hides the label. It returns
     * early when the inflated layout has no countdown label.
     */
    private void updateCountDown(ProductViewHolder vh, ProductCore.ProductItem productItem) {
        if (vh.countDownLabel == null) return;

        // Stops the timer from the product this recycled holder showed before, so two timers never
        // write into the same label.
        if (vh.countDown != null)
            vh.countDown.stop();

        // All three conditions are needed: a special-offer adapter, a specific price on the
        // product, and a countdown that is still active. For example, a product with a specific
        // price in a plain slider still gets no badge.
        if (specialOffer && productItem.specific_price != null && productItem.specific_price.hasActiveCountDown()) {
            vh.countDown = new OfferCountdownTimer(vh.countDownLabel, productItem.specific_price.getTo());
            vh.countDownLabel.setVisibility(View.VISIBLE);
        } else {
            vh.countDownLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover in the home image size. A missing cover map, a missing key or a null entry
     * all hide the image with INVISIBLE, which keeps its space so the text below does not shift
     * up.
     */
    private void bindCover(ProductViewHolder vh, ProductCore.ProductItem productItem) {
        if (productItem.cover == null || !productItem.cover.containsKey(homeImageType)) {
            vh.imageView.setVisibility(View.INVISIBLE);
            return;
        }

        ImageCore.Image image = productItem.cover.get(homeImageType);
        if (image == null) {
            vh.imageView.setVisibility(View.INVISIBLE);
            return;
        }

        vh.imageView.setVisibility(View.VISIBLE);
        // The placeholder drawable is shown while the image loads.
        CartImageLoader.loadImageWithPlaceholder(host, image.url, vh.imageView, R.drawable.placeholder);
    }

    /**
     * Hides the line between the name area and the price area when there is no price to show.
     */
    private void updatePriceVisibility(ProductViewHolder vh, ProductCore.ProductItem productItem) {
        if (vh.separator == null) return;

        // Because && binds tighter than ||, this reads as "price not allowed, or both price
        // strings empty". With can_display_price 1, price "10" and an empty old price, the
        // separator stays visible.
        boolean hidePriceSeparators = (productItem.can_display_price == 0 ||
                ToolsCore.isNullOrEmpty(productItem.price_display) && ToolsCore.isNullOrEmpty(productItem.old_price_display));
        if (hidePriceSeparators)
            vh.separator.setVisibility(View.GONE);
        else
            vh.separator.setVisibility(View.VISIBLE);
    }

    private void addProductToCart(int idProduct) {
        this.host.addProduct(idProduct);
    }

    /**
     * Adds the product with a quantity taken from its quantity box value, for adapters that show
     * the quantity box.
     */
    private void updateQuantityInCart(int idProduct, int position) {
        // position comes from getAdapterPosition at click time. A tap while the list waits for a
        // new layout has no position and is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        // The product is looked up again by its current position instead of being captured at bind
        // time, so its quantity is read as it is when the tap happens.
        ProductCore.ProductItem product = this.products.get(position);
        // For example, a box value of 0 and a minimal quantity of 3 sends 3.
        int quantity = getQuantity(product);
        HashMap<String, String> customizations = new HashMap<>();
        customizations.put("qty", String.valueOf(quantity));
        // The attribute id 0 and the single "qty" customization are the only extra data sent for
        // this add.
        this.host.addProductWithAttributes(idProduct, 0, customizations, null);
    }

    /**
     * Measures every label at 14 with the shop typeface, keeps the widest, then adds the width of
     * the button icon glyph at 20. Labels measuring 60 and 85 with an icon of 20 give 105.
     */
    private void computeButtonWidth(ArrayList<String> buttonLabels) {
        // Null or empty input leaves maxButtonWidth at 0, which onCreateViewHolder treats as "use
        // percentage width".
        if (buttonLabels == null || buttonLabels.size() == 0)
            return;

        float width = 0;
        for (String buttonLabel: buttonLabels) {
            float labelWidth = UiHelper.measureTextWidth(host, buttonLabel, typeface, 14);
            if (labelWidth > width) width = labelWidth;
        }
        // Room for the button icon
        Typeface fontello = ResourcesCompat.getFont(host, R.font.appsys3_fontello);
        // The icon glyph comes from the icon font, so it is measured with that font rather than
        // the text typeface.
        float widthFontello = UiHelper.measureTextWidth(host, "\ue831", fontello, 20);
        width += widthFontello;
        maxButtonWidth = width;
    }

    /**
     * Fills the name, pack, availability, sticker and price labels. Each optional label either
     * gets text and is shown, or is hidden through visibilityFor or GONE. Because holders are
     * recycled, every branch sets the visibility again instead of relying on the layout's default.
     */
    private void bindProductInfo(ProductViewHolder vh, ProductCore.ProductItem productItem) {
        vh.nameLabel.setText(productItem.name);

        //Pack
        if (ToolsCore.isNullOrEmpty(productItem.pack_info)) {
            // Hidden when there is no pack text. In an aligned grid it can be INVISIBLE so the
            // card keeps its height.
            vh.packLabel.setVisibility(visibilityFor(showPackInfo));
        } else {
            vh.packLabel.setText(productItem.pack_info);
            vh.packLabel.setVisibility(View.VISIBLE);
        }

        //Availability
        if (!showStickers || ToolsCore.isNullOrEmpty(productItem.availability_display)) {
            vh.availabilityLabel.setVisibility(visibilityFor(showAvailability));
        } else {
            vh.availabilityLabel.setText(productItem.availability_display);
            // Maps the availability status to a background and text colour pair. A status that
            // matches no case keeps whatever colours the label already had.
            switch (productItem.availability_status) {
                case "oos":
                    vh.availabilityLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.prebuy_bg, stickerCornerRadius));
                    vh.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.prebuy_fg));
                    break;
                case "out":
                    vh.availabilityLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.danger_bg, stickerCornerRadius));
                    vh.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.danger_fg));
                    break;
                case "other":
                    vh.availabilityLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.warning_bg, stickerCornerRadius));
                    vh.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_fg));
                    break;
                case "in":
                    vh.availabilityLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.success_bg, stickerCornerRadius));
                    vh.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.success_fg));
                    break;
            }
            vh.availabilityLabel.setVisibility(View.VISIBLE);
        }

        //IsNew
        if (!showStickers || productItem.is_new != 1 || ToolsCore.isNullOrEmpty(productItem.new_label)) {
            vh.newLabel.setVisibility(View.GONE);
        } else {
            vh.newLabel.setText(productItem.new_label);
            vh.newLabel.setVisibility(View.VISIBLE);
        }

        //Online only
        if (!showStickers || productItem.online_only != 1 || ToolsCore.isNullOrEmpty(productItem.online_only_label)) {
            vh.onlineOnlyLabel.setVisibility(View.GONE);
        } else {
            vh.onlineOnlyLabel.setText(productItem.online_only_label);
            vh.onlineOnlyLabel.setVisibility(View.VISIBLE);
        }

        // When the price may not be shown, the on-sale and reduction stickers are hidden as well
        // and the method returns before any price text is set.
        if (productItem.can_display_price != 1) {
            vh.onSaleLabel.setVisibility(View.GONE);
            vh.reductionLabel.setVisibility(View.GONE);
            vh.priceLabel.setVisibility(visibilityFor(showPrice));
            vh.oldPriceLabel.setVisibility(visibilityFor(showOldPrice));
            return;
        }

        //Price
        if (ToolsCore.isNullOrEmpty(productItem.price_display)) {
            vh.priceLabel.setVisibility(visibilityFor(showPrice));
        } else {
            vh.priceLabel.setText(productItem.price_display);
            vh.priceLabel.setVisibility(View.VISIBLE);
        }

        //Old price
        if (ToolsCore.isNullOrEmpty(productItem.old_price_display)) {
            vh.oldPriceLabel.setVisibility(visibilityFor(showOldPrice));
        } else {
            vh.oldPriceLabel.setText(productItem.old_price_display);
            vh.oldPriceLabel.setVisibility(View.VISIBLE);
        }

        //On sale
        if (!showStickers || productItem.on_sale != 1 || ToolsCore.isNullOrEmpty(productItem.on_sale_label)) {
            if (!showStickers || ToolsCore.isNullOrEmpty(productItem.reduced_price_label)) {
                vh.onSaleLabel.setVisibility(View.GONE);
            } else {
                vh.onSaleLabel.setText(productItem.reduced_price_label);
                vh.onSaleLabel.setVisibility(View.VISIBLE);
            }
        } else {
            vh.onSaleLabel.setText(productItem.on_sale_label);
            vh.onSaleLabel.setVisibility(View.VISIBLE);
        }

        // The reduction text is its own sticker and follows only the sticker switch and whether
        // the text is present.
        if (!showStickers || ToolsCore.isNullOrEmpty(productItem.reduction_display)) {
            vh.reductionLabel.setVisibility(View.GONE);
        } else {
            vh.reductionLabel.setText(productItem.reduction_display);
            vh.reductionLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Chooses how an empty optional label is hidden.
     */
    private int visibilityFor(boolean condition) {
        if (condition) return View.GONE;
        // INVISIBLE keeps the label's space, and is used only for aligned grid cards so that
        // neighbouring cards line up. Everywhere else the label collapses with GONE.
        return aligned && !listMode? View.INVISIBLE: View.GONE;
    }

    /**
     * Never below the product's minimal quantity.
     */
    private int getQuantity(ProductCore.ProductItem productItem) {
        return Math.max(productItem.quantity_box_value, productItem.minimal_quantity);
    }

    private void openProduct(int idProduct, int idAttribute, String productName) {
        this.host.openProductPage(idProduct, idAttribute, productName);
    }

    private void onItemClick(ProductCore.ProductItem product, View view) {
        openProduct(product.id_product, product.id_product_attribute, product.name);
    }

    /**
     * The holder is passed instead of a position, so the position is read when the click happens
     * and still matches the item after the list has changed.
     */
    private void onAddWithQuantityClick(ProductCore.ProductItem product, ProductViewHolder vh, View view) {
        updateQuantityInCart(product.id_product, vh.getAdapterPosition());
    }

    private void onAddToCartClick(ProductCore.ProductItem product, View view) {
        addProductToCart(product.id_product);
    }

    private void onCustomizeClick(ProductCore.ProductItem product, View view) {
        openProduct(product.id_product, product.id_product_attribute, product.name);
    }

    private void onMoreClick(ProductCore.ProductItem product, View view) {
        openProduct(product.id_product, product.id_product_attribute, product.name);
    }

    /**
     * Builds one round swatch per product colour in the horizontal colour row. This only runs in
     * list mode and only when the layout has the row; grid cards leave the row untouched.
     */
    private void bindColors(ProductListAdapter.ProductViewHolder vh, ProductCore.ProductItem productItem) {
        if (!listMode || vh.colorsScroll == null) return;

        // Clears swatches left from the product this recycled holder showed before, so that they
        // do not pile up.
        vh.colorsContainer.removeAllViews();
        if (productItem.colors == null || productItem.colors.size() == 0) {
            vh.colorsScroll.setVisibility(View.GONE);
            return;
        }

        // One LayoutParams instance is shared by every swatch, since they all have the same 8dp
        // size and 4dp end margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        layoutParams.setMarginEnd(endMargin);
        for (ProductCore.ProductColor productColor: productItem.colors) {
            ImageView colorView = new ImageView(host);
            vh.colorsContainer.addView(colorView);
            colorView.setLayoutParams(layoutParams);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setCornerRadius(imageCornerRadius);
            // Half of the 1dp stroke width, so the integer division may round it down.
            gradientDrawable.setStroke(strokeWidth / 2, Color.DKGRAY);
            // The base colour is always drawn. A pattern image, if present, is loaded on top of it
            // below.
            gradientDrawable.setColor(ToolsCore.fromHtml(productColor.color));
            colorView.setBackground(gradientDrawable);
            // The pattern is clipped to an oval with a light border, so it matches the round
            // swatch under it.
            if (!ToolsCore.isNullOrEmpty(productColor.pattern)) {
                Transformation options = new RoundedTransformationBuilder()
                        .borderColor(Color.LTGRAY)
                        .borderWidth(strokeWidth)
                        .cornerRadius(paddingLarge)
                        .oval(true)
                        .build();
                CartImageLoader.loadImageWithTransformation(host, productColor.pattern, colorView, options);
            }
        }
        // The info text is only set when colours exist, because the method returns earlier when
        // they do not.
        if (ToolsCore.isNullOrEmpty(productItem.colors_info))
            vh.colorsInfoLabel.setVisibility(View.GONE);
        else {
            UiHelper.setTextWithDefaultColor(vh.colorsInfoLabel, productItem.colors_info);
            vh.colorsInfoLabel.setVisibility(View.VISIBLE);
        }

        vh.colorsScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the cover image a 1dp start and end margin and clears its top and bottom margins. The
     * params object is changed in place before the holder is laid out.
     */
    private void applyImageMargin(ProductListAdapter.ProductViewHolder vh) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)vh.imageView.getLayoutParams();
        layoutParams.setMarginStart(strokeWidth);
        layoutParams.setMarginEnd(strokeWidth);
        layoutParams.setMargins(strokeWidth, 0, strokeWidth, 0);
    }

    @Override
    public void addProducts(ArrayList<ProductCore.ProductItem> productItems) {
        // The whole list is rebound, because no inserted range is reported.
        this.products.addAll(productItems);
        notifyDataSetChanged();
    }

    // Toggles between list and grid mode and returns the span count for the new mode
    @Override
    public int toggleViewMode() {
        listMode = !listMode;
        return listMode? 1: 2;
    }

    @Override
    public void clear() {
        this.products.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot at the end for the "more" tile when showMore is set.
        return this.products.size() + (showMore? 1: 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3 is the trailing "more" tile, type 1 a wide list row and type 2 a grid card.
        // onCreateViewHolder inflates a layout for each of these.
        if (showMore && position == getItemCount() - 1)
            return 3;
        if (listMode)
            return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(ProductListAdapter.ProductViewHolder vh, int position) {
        // The "more" tile has no product behind it, so there is nothing to bind.
        if (showMore && position == getItemCount() - 1)
            return;

        // Final so the click lambda below refers to this product even after the holder is reused.
        final ProductCore.ProductItem product = this.products.get(position);
        // Binding order does not matter between these helpers, as each touches its own views,
        // except that every one of them must run on every bind to clear state from the previous
        // product.
        bindProductInfo(vh, product);
        updateCountDown(vh, product);
        bindButton(vh, product);
        bindCover(vh, product);
        updatePriceVisibility(vh, product);
        bindColors(vh, product);
        // The listener is set only when the adapter is clickable. Because that flag is fixed per
        // adapter, a recycled holder never carries a listener it should not have.
        if (clickable)
            vh.cardView.setOnClickListener(view -> onItemClick(product, view));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The "more" tile always takes the card width and uses an arrow glyph chosen by reading
        // direction.
        if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.product_item_more, parent, false);
            itemView.getLayoutParams().width = itemWidth;
            TextView iconView = itemView.findViewById(R.id.productItemMoreIcon);
            iconView.setText(G.getLocalization().is_rtl == 1? "\ue80e": "\ue80f");
            TextView textView = itemView.findViewById(R.id.productItemMoreText);
            textView.setText("نمایش همه");
            return new ProductViewHolder(itemView);
        }

        View itemView;
        boolean noImageMargin;
        boolean stretchImage;
        int nameLines;
        // Grid cards use the grid height and image settings plus the configured name line count.
        // Wide rows use the list settings and 0 lines, which skips the line limit below.
        if (viewType == 2) {
            itemView = inflater.inflate(R.layout.product_item_custom, parent, false);
            itemView.getLayoutParams().height = gridHeight;
            noImageMargin = this.noImageMargin;
            stretchImage = this.stretchImage;
            nameLines = this.nameLines;
        } else {
            itemView = inflater.inflate(R.layout.product_item_wide_custom, parent, false);
            itemView.getLayoutParams().height = listHeight;
            noImageMargin = this.listNoImageMargin;
            stretchImage = this.listStretchImage;
            nameLines = 0;
        }
        // Only slider cards have a fixed width; grid and list cells are sized by their layout
        // manager.
        if (slider)
            itemView.getLayoutParams().width = itemWidth;

        final ProductListAdapter.ProductViewHolder vh = new ProductViewHolder(itemView);
        // Stretching fits the image to the view; otherwise it is only scaled down and never
        // enlarged.
        vh.imageView.setScaleType(stretchImage? ImageView.ScaleType.FIT_CENTER: ImageView.ScaleType.CENTER_INSIDE);
        if (noImageMargin)
            applyImageMargin(vh);
        // Setting min and max to the same value gives every card a name block of the same height.
        if (nameLines > 0) {
            vh.nameLabel.setMinLines(nameLines);
            vh.nameLabel.setMaxLines(nameLines);
        }
        // A name colour of 0 means none is configured, so the default text colour is used.
        if (nameColor != 0)
            vh.nameLabel.setTextColor(nameColor);
        else
            vh.nameLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        // Font size and bold or normal style are chosen per view type; a style value of 1 means
        // bold.
        if (viewType == 2) {
            vh.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridNameFontSize);
            if (gridNameStyle == 1)
                vh.nameLabel.setTypeface(this.typeface, Typeface.BOLD);
            else
                vh.nameLabel.setTypeface(this.typeface, Typeface.NORMAL);
            vh.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridPriceFontSize);
            if (gridPriceStyle == 1)
                vh.priceLabel.setTypeface(this.typeface, Typeface.BOLD);
            else
                vh.priceLabel.setTypeface(this.typeface, Typeface.NORMAL);
        } else {
            vh.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, listNameFontSize);
            if (listNameStyle == 1)
                vh.nameLabel.setTypeface(this.typeface, Typeface.BOLD);
            else
                vh.nameLabel.setTypeface(this.typeface, Typeface.NORMAL);
            vh.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, listPriceFontSize);
            if (listPriceStyle == 1)
                vh.priceLabel.setTypeface(this.typeface, Typeface.BOLD);
            else
                vh.priceLabel.setTypeface(this.typeface, Typeface.NORMAL);
        }
        // All styling from here on is the same for every product, so it is done once per holder
        // here instead of on every bind.
        ViewStyler.styleSeparator(vh.separator);
        ViewStyler.applyCardColors(vh.cardView, G.getConfiguration().custom_colors.product_slider_border, "#FFFFFF");
        UiHelper.applyDefaultTextColor(vh.packLabel);
        vh.newLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.new_bg, stickerCornerRadius));
        vh.newLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.new_fg));
        vh.onlineOnlyLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.online_only_bg, stickerCornerRadius));
        vh.onlineOnlyLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.online_only_fg));

        vh.priceLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.price_bg, stickerCornerRadius));
        vh.priceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.price_fg));
        vh.oldPriceLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.old_price_bg, stickerCornerRadius));
        vh.oldPriceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.old_price_fg));
        // ORs in the strike-through flag so the other paint flags already set on the label are
        // kept.
        vh.oldPriceLabel.setPaintFlags(vh.oldPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        vh.onSaleLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.on_sale_bg, stickerCornerRadius));
        vh.onSaleLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.on_sale_fg));
        vh.reductionLabel.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.reduction_bg, stickerCornerRadius));
        vh.reductionLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.reduction_fg));
        if (vh.countDownLabel != null)
            new ViewStyler(host).applyBadgeColors(vh.countDownLabel, G.getConfiguration().colors.special_offer_bg, G.getConfiguration().colors.special_offer_fg);

        // The horizontal padding is 2dp on each side, and the fixed width below adds exactly that
        // padding to the measured label width.
        vh.addButton.setPadding(paddingSmall, paddingLarge, paddingSmall, paddingLarge);
        vh.addButton.applyStyle();
        // With no measured labels the button takes 80% of its constraint width. Otherwise it gets
        // a pixel width, for example 105 + 2 × paddingSmall.
        if (maxButtonWidth == 0)
            ((ConstraintLayout.LayoutParams) vh.addButton.getLayoutParams()).matchConstraintPercentWidth = 0.8f;
        else
            ((ConstraintLayout.LayoutParams) vh.addButton.getLayoutParams()).width = (int) maxButtonWidth + 2 * paddingSmall;
        // Asks for a new layout so that the width just written into the existing params takes
        // effect.
        vh.addButton.requestLayout();
        // Price and pack text get a right-to-left direction in right-to-left locales, so numbers
        // and currency read in the expected order.
        if (G.getLocalization().is_rtl == 1) {
            vh.packLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            vh.reductionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            vh.priceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            vh.oldPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return vh;
    }

    /**
     * Shows the product's action button with the colours and click action for its button type, or
     * hides it when buttons are switched off.
     */
    private void bindButton(ProductViewHolder vh, ProductCore.ProductItem productItem) {
        String backgroundColor = null;
        if (!showButton) {
            vh.addButton.setVisibility(View.GONE);
            return;
        }
        // Customize and more both open the product page; add_to_cart adds directly. Any other
        // value changes neither the text colour nor the listener, and leaves the background colour
        // null.
        switch (productItem.button) {
            case "customize":
                backgroundColor = G.getConfiguration().colors.customize_button_bg;
                vh.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.customize_button_fg));
                vh.addButton.setOnClickListener(view -> onCustomizeClick(productItem, view));
                break;
            case "more":
                backgroundColor = G.getConfiguration().colors.more_button_bg;
                vh.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.more_button_fg));
                vh.addButton.setOnClickListener(view -> onMoreClick(productItem, view));
                break;
            case "add_to_cart":
                backgroundColor = G.getConfiguration().colors.add_to_cart_bg;
                vh.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_fg));
                // With the quantity box shown, the tap goes through the quantity path, which reads
                // the holder's position when the click happens.
                if (showQuantityBox)
                    vh.addButton.setOnClickListener(view -> onAddWithQuantityClick(productItem, vh, view));
                else
                    vh.addButton.setOnClickListener(view -> onAddToCartClick(productItem, view));
                break;
        }
        vh.addButton.setLabel(productItem.button_label, productItem.button_icon);
        // The background is only replaced when a known button type set a colour; the corner radius
        // is a fixed 16.
        if (backgroundColor != null)
            vh.addButton.setBackground(UiHelper.createCornerBackground(backgroundColor, 16));
        vh.addButton.setVisibility(View.VISIBLE);
    }
}
