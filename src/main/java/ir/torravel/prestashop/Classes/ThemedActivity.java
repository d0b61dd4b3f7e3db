/*
 * Styles shared screen chrome from the configuration held by G: the header, the breadcrumb bar,
 * the bottom footer buttons and the cart badges. Subclasses call setPage or setPageHeader. Unless
 * G.isCustomApp() is false, applyPageHeader draws the breadcrumb bar, picks a header style for the
 * PageType and then builds the footer. applyFooter is the only place that sets the screen flags,
 * the footer colors and the user label view. openCart, openAccount, the footer buttons and the
 * cart badge all read that state later. onResume refreshes the user label and both badges each
 * time the screen comes back to the front.
 */
package ir.torravel.prestashop.Classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.AccountOptionsActivity;
import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.OrderStep5Activity;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.BottomRibbonCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;
import app.ui.SavedCartsActivity;
import app.ui.SpacingItemDecoration;

public class ThemedActivity extends AppCompatActivity {
    /**
     * Computed once per instance as 25dp in pixels. It rounds the bottom corners of the headers
     * and is also passed to the shadow drawables.
     */
    final private int cornerRadius = ToolsCore.dpToPx(25);
    private TextView userLabelView;
    /**
     * Both badge views are looked up lazily on the first badge update and then cached. While a
     * lookup finds nothing they stay null, so each later update tries the lookup again.
     */
    private TextView cartCountView = null;
    private TextView footerCartCountView = null;
    /**
     * Filled on first use by getCustomHeader, so every header method works on the same view
     * reference.
     */
    ViewGroup customHeader = null;
    /**
     * These flags are derived from the activity's runtime class in applyFooter only. Until then,
     * or on a layout with no footer, they stay false, and navigation and badge colors fall back to
     * the non-checkout behavior.
     */
    private boolean isMainScreen = false;
    private boolean isAccountScreen = false;
    private boolean isCheckoutScreen = false;
    /**
     * Copied from the configuration in applyFooter before the setup*Button methods read them to
     * color the icons and labels.
     */
    private String selectedColor;
    private String footerColor;

    public enum PageType {
        Main,
        Account,
        CategoriesLevel1,
        CategoriesLevel2,
        ProductList,
        Product,
        List,
        Other
    }
    public void openCart() {
        OrderStep1Activity.cartResponse = null;
        Intent cartInnerActivity = new Intent(this, OrderStep1Activity.class);
        // On checkout screens CLEAR_TOP finishes any activities stacked above an existing
        // OrderStep1Activity instead of pushing another copy on top of them.
        if (isCheckoutScreen) {
            cartInnerActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(cartInnerActivity);
    }
    @Override
    protected void onResume() {
        // userLabelView is null until setupUserButton runs, so the label refresh does nothing on
        // screens without a footer. The badges are refreshed here so a cart change made on another
        // screen shows when returning.
        super.onResume();
        updateUserLabel();
        updateBadges();
    }
    protected void setPage(PageType type) {
        // A null title still makes the second breadcrumb title visible, with no text in it.
        applyPageHeader(type, null);
    }
    protected void setPageHeader(PageType type, String title, String iconName) {
        // The header is applied before the icon because applyPageHeader first runs
        // applyBreadcrumbBar, and setBreadcrumbImageByName then adds the image and arrow on top of
        // that bar.
        applyPageHeader(type, title);
        setBreadcrumbImageByName(iconName);
    }
    protected void applyPageHeader(PageType type, String breadcrumbText) {
        // Without a custom app, neither the header nor the footer is built, so the screen flags
        // and userLabelView stay at their defaults.
        if (!G.isCustomApp()) {
            return;
        }

        // The main screen has its own header with no breadcrumb bar. Every other type gets the bar
        // first.
        if (type != PageType.Main) {
            this.applyBreadcrumbBar(breadcrumbText);
        }

        switch (type) {
            case Main:
                this.applyMainHeader();
                break;
            case Account:
                this.applyAccountHeader();
                break;
            case CategoriesLevel1:
                this.applyCategoriesHeader();
                break;
            case CategoriesLevel2:
                this.applyInnerHeader(false);
                break;
            case ProductList:
                this.applyProductListHeader();
                break;
            case List:
                this.applyListHeader();
                break;
            // Product and Other land here and get the inner header with a shadow, while
            // CategoriesLevel2 uses the same gradient without a shadow.
            default:
                this.applyInnerHeader(true);
                break;
        }
        // The footer comes last. Because this normally runs before onResume in the activity
        // lifecycle, the flags it sets are already in place when onResume first colors the cart
        // badge.
        this.applyFooter();
    }
    protected void updateBadges() {
        this.updateCartBadge();
        this.updateFooterCartBadge();
    }
    protected void showTitle(String title) {
        // Custom apps show the title in the breadcrumb bar; otherwise the plain toolbar gets it.
        if (G.isCustomApp()) {
            this.setBreadcrumbText(R.id.customHeaderBreadCrumbTitle2, title);
        }
        else {
            HomeLayoutBuilder.setupToolbar(this, title);
        }
    }
    public void setBreadcrumbImageByName(String name) {
        if (ToolsCore.isNullOrWhiteSpace(name)) {
            return;
        }
        ImageView breadCrumb = findViewById(R.id.customHeaderBreadCrumbImageView);
        if (breadCrumb == null) {
            return;
        }

        // If the loader reports failure, the image stays hidden and no arrow is shown.
        if (!CartImageLoader.loadCustomIcon(name, breadCrumb, null)) {
            return;
        }

        breadCrumb.setVisibility(View.VISIBLE);
        // Named icons always hide the rounded back plate behind the image.
        setBreadcrumbBackHidden(true);
        setArrowIcon(R.id.customHeaderBreadCrumbArrow);
    }
    public void setBreadcrumbImage(String imgUrl, boolean isTinted, boolean isFullSize) {
        if (ToolsCore.isNullOrWhiteSpace(imgUrl)) {
            return;
        }
        ImageView breadCrumb = findViewById(R.id.customHeaderBreadCrumbImageView);
        if (breadCrumb == null) {
            return;
        }

        // Tinting takes priority over isFullSize. The tinted image uses the header foreground
        // color and hides the back plate.
        if (isTinted) {
            CartImageLoader.loadImageWithTint(null, imgUrl, breadCrumb, G.getConfiguration().custom_colors.header_inner_pages_fg);
            setBreadcrumbBackHidden(true);
        }
        else if (isFullSize) {
            CartImageLoader.loadImage(this, imgUrl, breadCrumb);
            setBreadcrumbBackHidden(false);
        } else {
            // Default mode: a bordered image with the back plate hidden.
            CartImageLoader.loadImageWithBorder(imgUrl, breadCrumb, 0f, null, 5);
            setBreadcrumbBackHidden(true);
        }

        breadCrumb.setVisibility(View.VISIBLE);

        setArrowIcon(R.id.customHeaderBreadCrumbArrow);
    }
    public void setBreadcrumbCategories(ArrayList<CategoryCore.Category> categories, boolean isTinted, boolean isFullSize) {
        if (categories == null || categories.size() == 0) {
            return;
        }

        ImageView breadCrumb = findViewById(R.id.customHeaderBreadCrumbImageView);
        // The image always comes from the last category in the list, whatever its size.
        String imgUrl = categories.get(categories.size()-1).image;
        if (!ToolsCore.isNullOrEmpty(imgUrl)) {
            if (isTinted) {
                CartImageLoader.loadImageWithTint(null, imgUrl, breadCrumb, G.getConfiguration().custom_colors.header_inner_pages_fg);
                setBreadcrumbBackHidden(true);
            }
            else if (isFullSize) {
                CartImageLoader.loadImage(this, imgUrl, breadCrumb);
                setBreadcrumbBackHidden(false);
            } else {
                CartImageLoader.loadImageWithBorder(imgUrl, breadCrumb, 0f, null, 5);
                setBreadcrumbBackHidden(true);
            }
            breadCrumb.setVisibility(View.VISIBLE);
        }

        // With exactly two categories, the bar reads: image, arrow, first name, arrow, second
        // name. The first arrow appears only when there is an image. For example, [Clothes,
        // Shirts] puts Clothes in the first title and Shirts in the second.
        if (categories.size() == 2) {
            if (!ToolsCore.isNullOrEmpty(imgUrl)) {
                setArrowIcon(R.id.customHeaderBreadCrumbArrow);
            }
            setBreadcrumbText(R.id.customHeaderBreadCrumbTitle, categories.get(0).name);

            setArrowIcon(R.id.customHeaderBreadCrumbArrow2);
            setBreadcrumbText(R.id.customHeaderBreadCrumbTitle2, categories.get(1).name);
        }
        else {
            if (!ToolsCore.isNullOrEmpty(imgUrl)) {
                setArrowIcon(R.id.customHeaderBreadCrumbArrow2);
            }
            setBreadcrumbText(R.id.customHeaderBreadCrumbTitle2, categories.get(0).name);
        }
    }
    public void setBreadcrumbForAction(String action) {
        // A null option list leaves the breadcrumb unchanged. So does a list where no option
        // matches.
        ArrayList<AccountOptionCore.AccountOption> options = G.getConfiguration().account_options;
        if (options == null) {
            return;
        }

        for (AccountOptionCore.AccountOption option : options) {
            // Only the first option whose action matches is used, and the loop breaks after it. A
            // dedicated breadcrumb_image is drawn untinted with a border. Otherwise the option's
            // regular image is drawn tinted.
            if (option.action.equals(action)) {
                if (option.breadcrumb_image != null && !ToolsCore.isNullOrEmpty(option.breadcrumb_image.url)) {
                    this.setBreadcrumbImage(option.breadcrumb_image.url, false, false);
                } else if (option.image != null && !ToolsCore.isNullOrEmpty(option.image.url)) {
                    this.setBreadcrumbImage(option.image.url, true, false);
                }

                break;
            }
        }
    }
    private ViewGroup getCustomHeader() {
        // The lookup happens once. Later calls reuse the cached view even when the first lookup
        // returned null.
        if (customHeader == null) {
            customHeader = findViewById(R.id.innerActivityCustomHeader);
        }
        return customHeader;
    }
    private void setArrowIcon(int id) {
        TextView breadcrumbArrow = findViewById(id);
        if (breadcrumbArrow == null) {
            return;
        }
        // The arrow uses the header foreground color at alpha 0x80, so it looks fainter than the
        // titles. Its glyph is picked by layout direction.
        breadcrumbArrow.setTextColor(ToolsCore.fromAHtml(G.getConfiguration().custom_colors.header_inner_pages_fg, (byte) 0x80));
        breadcrumbArrow.setText(G.isRtl() ? "\uF104" : "\uF105");
        breadcrumbArrow.setVisibility(View.VISIBLE);
    }

    private void setBreadcrumbBackHidden(boolean hide) {
        View breadcrumbBack = findViewById(R.id.customHeaderBreadCrumbImageViewBack);
        // INVISIBLE rather than GONE keeps the plate's space in the layout, so the image does not
        // shift between modes.
        if (hide) {
            breadcrumbBack.setVisibility(View.INVISIBLE);
        } else {
            // When shown, the plate is a rectangle with 4dp rounded corners, filled with the
            // header foreground color.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
            gd.setCornerRadius(ToolsCore.dpToPx(4));
            breadcrumbBack.setBackground(gd);
            breadcrumbBack.setVisibility(View.VISIBLE);
        }
    }

    private void setBreadcrumbText(int id, String title) {
        TextView titleView = findViewById(id);
        if (titleView == null) {
            return;
        }
        // Every breadcrumb title shares the header foreground color and is made visible, even when
        // the text is null.
        titleView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    // Click actions
    private void onBackButtonClick(View button) {
        // The click handlers take a View so they can be passed as method references to
        // setOnClickListener.
        this.onBackPressed();
    }

    private void onCartButtonClick(View button) {
        openCart();
    }

    public void openAccount() {
        Intent intent;
        // A signed-in customer goes to the account options screen; anyone else goes to login. Only
        // the account options path adds CLEAR_TOP from checkout screens.
        if (G.hasCustomerDisplay()) {
            intent = new Intent(this, AccountOptionsActivity.class);
            if (isCheckoutScreen) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
    }

    private void openMainScreen(Activity activity) {
        // Does nothing when already on the main screen. Otherwise CLEAR_TOP finishes the
        // activities above an existing MainActivity in the back stack.
        if (isMainScreen) {
            return;
        }
        Intent mainActivity = new Intent(activity, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mainActivity);
    }

    private void onUserButtonClick(View button) {
        openAccount();
    }

    private void onHomeButtonClick(View button) {
        openMainScreen(this);
    }

    // Gradients
    private void applyMainHeader() {
        ViewGroup mainHeader = findViewById(R.id.activityMainCustomHeader);
        GradientDrawable gd = new GradientDrawable();
        // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left.
        // Zeros in the first four slots leave only the bottom corners rounded.
        gd.setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        gd.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        gd.setDither(true);
        mainHeader.setBackground(DrawableFactory.createShadowDrawable(gd, 0x88000000, 10, cornerRadius, 2, 2, 0, 0, true));
    }

    private void applyAccountHeader() {
        ImageView headerUserIcon = findViewById(R.id.activityAccountOptionsHeaderUserIcon);

        // The account icon is loaded without a tint color.
        CartImageLoader.loadCustomIcon("account", headerUserIcon, null);
        GradientDrawable gd;
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_bg1),
                        ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_bg2)
                }
        );
        // The bottom corner radii are the full screen width horizontally and half of it
        // vertically, which gives a wide curved bottom edge. For example, a width of 1080 gives
        // radii of 1080 by 540.
        int screenWidth = ToolsCore.getScreenSize(this)[0];
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{0, 0, 0, 0, screenWidth, screenWidth / 2f, screenWidth, screenWidth / 2f});
        gd.setDither(true);
        ViewGroup customHeader = getCustomHeader();
        customHeader.setBackground(gd);
    }

    private void applyCategoriesHeader() {
        ImageView headerIcon = findViewById(R.id.activityCategoriesHeaderBigIcon);

        // The categories screen adds its large icon and otherwise uses the shadowless inner
        // header.
        CartImageLoader.loadCustomIcon("categories", headerIcon, null);

        applyInnerHeader(false);
    }

    private void applyInnerHeader(boolean drawShadow) {
        GradientDrawable gd;
        // A vertical gradient from bg1 at the top to bg2 at the bottom. The same scheme is used by
        // the account and product list headers.
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_bg1),
                        ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_bg2)
                }
        );
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        gd.setDither(true);
        Drawable drawable = gd;
        // The shadow wraps the gradient rather than replacing it, so the corners match the
        // unshadowed version.
        if (drawShadow) {
            drawable = DrawableFactory.createShadowDrawable(drawable, 0x88000000, 10, cornerRadius, 2, 2, 0, 0, true);
        }
        this.getCustomHeader().setBackground(drawable);
    }

    private void applyListHeader() {
        View header = findViewById(R.id.innerActivityCustomHeader);
        RecyclerView list = findViewById(R.id.commonRecyclerView);
        // Fading edges are configured only on API 27 (O_MR1) and later. Older devices keep the
        // list's default edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            list.setFadingEdgeLength((int) getResources().getDimension(R.dimen.fadingEdgeLength));
            list.setVerticalFadingEdgeEnabled(true);
        }
        // The decoration is posted so it runs after layout, when the header has a measured height.
        // Computed right away, that height would be 0.
        header.post(() -> addListDecoration(header, list));
        applyInnerHeader(false);
    }

    private static void addListDecoration(View header, RecyclerView list) {
        int space = ToolsCore.dpToPx(8);
        // The top spacing is the header height plus 8dp. For example, a 300px header at density 2
        // gives 300 + 16 = 316px before the first item.
        int topSpace = header.getMeasuredHeight() + space;
        list.addItemDecoration(new SpacingItemDecoration(RecyclerView.VERTICAL, topSpace, space));
    }

    private void updateCartBadge() {
        if (this.cartCountView == null) {
            this.cartCountView = findViewById(R.id.cartIconNumber);
            if (this.cartCountView == null) {
                return;
            }
        }

        // A count of zero hides the badge with GONE. Any other count shows the exact number up to
        // 99, then "99+". For example, 7 shows "7" and 150 shows "99+".
        if (G.getCookie().nb_products == 0) {
            this.cartCountView.setVisibility(View.GONE);
        }
        else {
            int badgeValue = G.getCookie().nb_products;
            String badge;
            if (badgeValue < 100) {
                badge = String.valueOf(badgeValue);
            } else {
                badge = "99+";
            }

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(ToolsCore.dpToPx(10));
            if (G.isCustomApp()) {
                // On checkout screens the badge fill and text colors swap relative to other custom
                // screens: foreground fill with background-colored stroke and text.
                if (this.isCheckoutScreen) {
                    gd.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_fg));
                    gd.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg));
                    this.cartCountView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg));
                }
                else {
                    gd.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg));
                    gd.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_fg));
                    this.cartCountView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_fg));
                }
            } else {
                // Non-custom apps draw the badge in the header icon color with a thicker 2dp
                // stroke in the primary color.
                gd.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
                gd.setStroke(ToolsCore.dpToPx(2), ToolsCore.fromHtml(G.getConfiguration().colors.primary));
                this.cartCountView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
            }
            this.cartCountView.setText(ToolsCore.displayDigits(badge));
            this.cartCountView.setBackground(gd);
            this.cartCountView.setVisibility(View.VISIBLE);
        }
    }

    private void updateFooterCartBadge() {
        // The footer badge is skipped entirely unless the footer cart icon is enabled. It reuses
        // the 99+ cap but leaves its background untouched.
        if (!BottomRibbonCore.displayCartIconInFooter) {
            return;
        }
        if (this.footerCartCountView == null) {
            this.footerCartCountView = findViewById(R.id.cartIconNumberInFooter);
            if (this.footerCartCountView == null) {
                return;
            }
        }

        if (G.getCookie().nb_products == 0) {
            this.footerCartCountView.setVisibility(View.GONE);
        }
        else {
            int badgeValue = G.getCookie().nb_products;
            String badge;
            if (badgeValue < 100) {
                badge = String.valueOf(badgeValue);
            } else {
                badge = "99+";
            }

            this.footerCartCountView.setText(ToolsCore.displayDigits(badge));
            this.footerCartCountView.setVisibility(View.VISIBLE);
        }
    }

    private void updateUserLabel() {
        if (this.userLabelView == null) {
            return;
        }
        // Shows the customer's display text from the cookie when signed in; otherwise a translated
        // login prompt.
        if (G.hasCustomerDisplay()) {
            this.userLabelView.setText(G.getCookie().context_customer_display);
        }
        else {
            this.userLabelView.setText(Tr.trans("Login and register"));
        }
    }

    private void applyProductListHeader() {
        ViewGroup container = findViewById(R.id.commonProductListCustomHeader);
        GradientDrawable gd;
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_bg1),
                        ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_bg2)
                }
        );
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        gd.setDither(true);

        // The bottom layer is a solid product_list_bg shape. The gradient layer above it is inset
        // from the bottom by the action bar height, so a strip of that height shows the solid
        // color under the gradient.
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        ((GradientDrawable) gd2.mutate()).setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        gd2.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_bg));
        gd2.setDither(true);

        Drawable[] list = new Drawable[]{gd2, gd};
        LayerDrawable ld = new LayerDrawable(list);
        ld.setLayerInset(1, 0, 0, 0, HomeLayoutBuilder.getActionBarHeight());
        container.setBackground(ld);
        // This second call replaces the background set just before it, so the view ends up with
        // the shadowed layer drawable.
        container.setBackground(DrawableFactory.createShadowDrawable(ld, 0x88000000, 10, cornerRadius, 2, 2, 0, 0, true));
    }
    private void applyBreadcrumbBar(String title) {
        // The status bar takes the top gradient color, so it blends into the header below it.
        HomeLayoutBuilder.applyStatusBarColor(this, G.getConfiguration().custom_colors.header_inner_pages_bg1);
        this.setBreadcrumbText(R.id.customHeaderBreadCrumbTitle2, title);

        // Back button
        TextView backButton = findViewById(R.id.customHeaderBackButton);
        // If the layout has no back button, the title is still set but no back handler is wired.
        if (backButton == null) {
            return;
        }
        backButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
        // The back glyph is mirrored for right-to-left layouts.
        if (G.isRtl()) {
            backButton.setText("\uE833");
        } else {
            backButton.setText("\uE832");
        }
        backButton.setOnClickListener(this::onBackButtonClick);
    }

    private void applyFooter() {
        ViewGroup container = findViewById(R.id.customFooter);
        // The early return happens before the flags are set, so screens without a footer keep all
        // three flags false.
        if (container == null) {
            return;
        }
        isMainScreen = this instanceof MainActivity;
        isAccountScreen = this instanceof AccountOptionsActivity;
        // SavedCartsActivity and OrderStep5Activity both count as checkout screens. This changes
        // cart badge colors, highlights the cart pill and adds CLEAR_TOP when opening the cart or
        // account.
        isCheckoutScreen = this instanceof SavedCartsActivity || this instanceof OrderStep5Activity;
        selectedColor = G.getConfiguration().custom_colors.footer_fg_selected;
        footerColor = G.getConfiguration().custom_colors.footer_fg;
        setupUserButton();
        setupHomeButton();
        setupCartButton();

        // The three footer background images are multiplied by the footer background color, which
        // tints them without replacing their shapes.
        ImageView footerLeft = container.findViewById(R.id.customFooterLeft);
        footerLeft.setColorFilter(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg), PorterDuff.Mode.MULTIPLY);
        ImageView footerCenter = container.findViewById(R.id.customFooterCenter);
        footerCenter.setColorFilter(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg), PorterDuff.Mode.MULTIPLY);
        ImageView footerRight = container.findViewById(R.id.customFooterRight);
        footerRight.setColorFilter(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg), PorterDuff.Mode.MULTIPLY);
    }

    private static void setPillBackground(ViewGroup container, boolean selected) {
        // Called after layout, so the measured height is known. A radius of half the height rounds
        // both ends into a pill. For example, a 96px-tall button gets a radius of 48.
        int radius = container.getMeasuredHeight() / 2;
        GradientDrawable gd = DrawableFactory.createButtonGradient(
                selected,
                G.isRtl() ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT
        );
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        container.setBackground(gd);
    }

    private static void setPillBackgroundReversed(ViewGroup container, boolean selected) {
        int radius = container.getMeasuredHeight() / 2;
        // Identical to setPillBackground except the gradient runs the opposite way, again mirrored
        // for right-to-left layouts.
        GradientDrawable gd = DrawableFactory.createButtonGradient(
                selected,
                G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT
        );
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        container.setBackground(gd);
    }

    private void setupCartButton() {
        ViewGroup button = findViewById(R.id.customFooterCartButton);
        if (button == null) {
            return;
        }
        // The cart pill is highlighted on checkout screens.
        boolean isPillBolded = isCheckoutScreen;

        // On the cart screen itself the button gets no click handler, so tapping it does not open
        // the cart again.
        if (!(this instanceof OrderStep1Activity)) {
            button.setOnClickListener(this::onCartButtonClick);
        }
        ImageView footerCartButtonImage = button.findViewById(R.id.customFooterCartButtonImage);
        CartImageLoader.loadCustomIcon("footer_cart", footerCartButtonImage, isPillBolded ?selectedColor:footerColor);
        // The pill background waits for layout through post. Icon and text colors are applied
        // right away.
        button.post(() -> setPillBackground(button, isPillBolded));
        TextView footerCartButtonText = button.findViewById(R.id.customFooterCartButtonText);
        if (footerCartButtonText == null) {
            return;
        }
        footerCartButtonText.setTextColor(ToolsCore.fromHtml(isPillBolded ?selectedColor:footerColor));
        footerCartButtonText.setText(Tr.trans("Shopping cart"));
    }

    private void setupHomeButton() {
        ImageView button = findViewById(R.id.customFooterHomeButton);
        if (button == null) {
            return;
        }
        // The home button is highlighted only on the main screen, and there it has no click
        // handler.
        boolean isPillBolded = isMainScreen;

        if (!isPillBolded) {
            button.setOnClickListener(this::onHomeButtonClick);
        }
        CartImageLoader.loadCustomIcon("footer_home", button, isPillBolded ?selectedColor:footerColor);
        // The radius comes from the layout parameters rather than the measured size, so it relies
        // on the layout giving the button a fixed pixel width.
        int radius = button.getLayoutParams().width / 2;
        GradientDrawable gd = DrawableFactory.createButtonGradient(
                isPillBolded,
                GradientDrawable.Orientation.TOP_BOTTOM
        );
        ((GradientDrawable) gd.mutate()).setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        // The circular gradient is wrapped in a smaller shadow than the headers use.
        button.setBackground(DrawableFactory.createShadowDrawable(gd, 0x88000000, 5, radius, 2, 2, 0, 3, true));
    }

    private void setupUserButton() {
        ViewGroup button = findViewById(R.id.customFooterUserButton);
        if (button == null) {
            return;
        }
        // The user pill is highlighted only on the account options screen, where it gets no click
        // handler.
        boolean isPillBolded = isAccountScreen;

        if (!isPillBolded) {
            button.setOnClickListener(this::onUserButtonClick);
        }
        ImageView footerUserButtonImage = button.findViewById(R.id.customFooterUserButtonImage);
        CartImageLoader.loadCustomIcon("footer_user", footerUserButtonImage, isPillBolded ?selectedColor:footerColor);
        button.post(() -> setPillBackgroundReversed(button, isPillBolded));
        // Storing the label view here is what lets onResume update the user label on later visits.
        userLabelView = button.findViewById(R.id.customFooterUserButtonText);
        if (userLabelView == null) {
            return;
        }
        userLabelView.setTextColor(ToolsCore.fromHtml(isPillBolded ?selectedColor:footerColor));
        updateUserLabel();
    }
}
