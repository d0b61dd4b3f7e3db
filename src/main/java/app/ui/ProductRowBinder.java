/*
 * Fills the views of one product row in a cart response: the cover image and the text for name,
 * reference, ISBN, EAN-13, UPC and attributes. Flags in the cart data decide whether the cover is
 * clickable and whether each code is drawn as a colored badge or as plain text. Badge colors come
 * from the configuration returned by G.getConfiguration(). Text direction follows
 * G.getLocalization().is_rtl, and an empty field hides its view.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

public class ProductRowBinder {
	protected static final int DEFAULT_PADDING = ToolsCore.dpToPx(8);
	protected static final int SMALL_PADDING = ToolsCore.dpToPx(2);
	protected static final int INNER_PADDING =
			ToolsCore.dpToPx(8);
	protected final Typeface typeface;
	protected OrderCore.GetCartResponse cart;
	protected SavedCartsActivity activity;

	ProductRowBinder(SavedCartsActivity activity, OrderCore.GetCartResponse cart) {
		this.activity = activity;
		this.cart = cart;
		typeface = HomeLayoutBuilder.getIranSansFont(activity);
	}

	/**
	 * Gives the label a rounded background in color_bg and text in color_fg, then sets small
	 * vertical margins and a wrap-content width. The layout params are cast to
	 * LinearLayout.LayoutParams, so the label must sit inside a LinearLayout.
	 */
	private void styleBadge(TextView label, String content, String color_bg, String color_fg) {
		label.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(color_bg));
		label.setTextColor(ToolsCore.fromHtml(color_fg));
		label.setText(content);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) label.getLayoutParams();
		params.setMargins(0, SMALL_PADDING, 0, SMALL_PADDING);
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Uses the image type configured under "small" as the key into product.cover. If cover is null
	 * or lacks that key, the view keeps its current image and gets no click listener.
	 */
	protected void bindCover(ProductCore.CartProduct product, ImageView coverView) {
		String type = G.getConfiguration().image_types.get("small");
		if (product.cover != null && product.cover.containsKey(type)) {
			ImageCore.Image image = product.cover.get(type);
			// A present key with a null image still makes the cover clickable when cover_clickable
			// is 1; it just loads nothing.
			if (image != null)
				CartImageLoader.loadImageWithPlaceholder(activity, image.url, coverView, R.drawable.placeholder);

			if (cart.data.cover_clickable == 1)
				coverView.setOnClickListener(v -> openProduct(product, v));
		}
	}

	private void openProduct(ProductCore.CartProduct product, View v) {
		// Opens the product page for this exact combination by passing id_product_attribute
		// together with id_product and the name.
		activity.openProductPage(product.id_product, product.id_product_attribute, product.name);
	}

	protected void bindDetails(ProductCore.CartProduct product, TextView nameView, TextView refView, TextView isbnView, TextView eanView, TextView upcView, TextView attsView) {
		HomeLayoutBuilder.setTextWithDefaultColor(nameView, product.name);
		nameView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

		// Reference, ISBN, EAN-13 and UPC all follow one pattern. A null or empty value hides the
		// view. Otherwise, the matching colored_* flag equal to 1 draws the value as a badge in
		// its configured colors, and any other flag value draws it as plain default-colored text.
		if (ToolsCore.isNullOrEmpty(product.reference))
			refView.setVisibility(View.GONE);
		else {
			if (cart.data.colored_reference == 1)
				styleBadge(refView, product.reference, G.getConfiguration().colors.reference_bg,
						G.getConfiguration().colors.reference_fg);
			else
				HomeLayoutBuilder.setTextWithDefaultColor(refView, product.reference);
			refView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		}

		if (ToolsCore.isNullOrEmpty(product.isbn))
			isbnView.setVisibility(View.GONE);
		else {
			if (cart.data.colored_isbn == 1)
				styleBadge(isbnView, product.isbn, G.getConfiguration().colors.isbn_bg, G.getConfiguration().colors.isbn_fg);
			else
				HomeLayoutBuilder.setTextWithDefaultColor(isbnView, product.isbn);
			isbnView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		}

		if (ToolsCore.isNullOrEmpty(product.ean13))
			eanView.setVisibility(View.GONE);
		else {
			if (cart.data.colored_ean13 == 1)
				styleBadge(eanView, product.ean13, G.getConfiguration().colors.ean13_bg, G.getConfiguration().colors.ean13_fg);
			else
				HomeLayoutBuilder.setTextWithDefaultColor(eanView, product.ean13);
			eanView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		}

		if (ToolsCore.isNullOrEmpty(product.upc))
			upcView.setVisibility(View.GONE);
		else {
			if (cart.data.colored_upc == 1)
				styleBadge(upcView, product.upc, G.getConfiguration().colors.upc_bg, G.getConfiguration().colors.upc_fg);
			else
				HomeLayoutBuilder.setTextWithDefaultColor(upcView, product.upc);
			upcView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		}

		// Attributes have no badge option and keep the view's default text direction.
		if (ToolsCore.isNullOrEmpty(product.attributes)) {
			attsView.setVisibility(View.GONE);
		} else {
			HomeLayoutBuilder.setTextWithDefaultColor(attsView, product.attributes);
		}
	}
}
