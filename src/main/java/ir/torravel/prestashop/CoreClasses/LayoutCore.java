/*
 * Plain data holders describing a remote home-screen layout. Each Layout block carries sizes per
 * device class (mobile, phablet, tablet), display flags, optional content lists, and an optional
 * banner group or slide group. Menu and Fab hold the menu and floating-button entries, and the
 * nested classes hold the string and int codes these fields take. The only behaviour is in
 * ImageBase, which turns its numeric action into a click listener and its scale_type into an
 * ImageView scale. Most holders are non-static inner classes, so creating one needs an enclosing
 * LayoutCore instance.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import ir.torravel.prestashop.Modules.ProductVideoCore;
import ir.torravel.prestashop.Modules.YbcInstagramCore;
import ir.torravel.prestashop.PrestaShopClasses.BlogPostCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;
import ir.torravel.prestashop.PrestaShopClasses.ManufacturerCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

import app.ui.CartActivity;

public class LayoutCore {

    /**
     * Block kinds are String codes, so a match against them must use equals rather than reference
     * comparison.
     */
    public static class LayoutTypes {
        public static final String CATEGORY_SLIDER = "category_slider";
        public static final String PRODUCT_SLIDER = "slider";
        public static final String BLOG_SLIDER = "blog_slider";
        public static final String MANUFACTURER_SLIDER = "manufacturer_slider";
        public static final String IMAGE_SLIDER = "slide";
        public static final String INSTAGRAM_SLIDER = "ybc_instagram";
        public static final String BANNER_GROUP = "banner";
    }

    /**
     * Product slider kinds, also compared as strings.
     */
    public static class ProductSliderTypes {
        public static final String CATEGORY = "";
        public static final String NEWS = "news";
        public static final String SPECIALS = "specials";
        public static final String SPECIAL_OFFER = "special_offer";
        public static final String BEST_SELLERS = "best_sellers";
    }

    /**
     * Int codes for how a category block is drawn, from plain buttons through small, large and
     * ribbon sliders.
     */
    public static class CategorySliderTypes {
        public static final int BUTTON = 0;
        public static final int SLIDER_SMALL = 1;
        public static final int SLIDER_LARGE = 2;
        public static final int SLIDER_RIBBON = 3;
        public static final int BUTTON_CUSTOM = 4;
    }

    /**
     * Groups several banners and spaces them horizontally and vertically; banners stays null until
     * a list is assigned.
     */
    public class BannerGroup extends FrameBase {
        public int horizontal_spacing;
        public int vertical_spacing;
        public ArrayList<Banner> banners = null;

        public class BannerCell {
            /**
             * Share of the row width as a percentage, so 50 gives a cell half the row wide.
             */
            public int widthInPercent;
            public int height;
        }
    }

    /**
     * Auto-scrolling image slider with indicator settings and a height per device class; slides is
     * null until set.
     */
    public class SlideGroup extends FrameBase {
        public ArrayList<ImageBase> slides = null;
        public int paging = 0;
        public int delay;
        public int animation_time;
        public int show_indicator = 0;
        public String indicator_fg1;
        /**
         * Each opacity is stored in a signed Java byte, so it can only hold -128 to 127.
         */
        public byte indicator_fg1_opacity;
        public String indicator_fg2;
        public byte indicator_fg2_opacity;
        public String indicator_bg;
        public byte indicator_bg_opacity;
        /**
         * Both alignments default to 0, which is BELOW vertically and CENTER horizontally in the
         * constants below.
         */
        public int indicator_v_align = 0;
        public int indicator_h_align = 0;
        public int show_indicator_background = 0;
        public int height_in_mobile;
        public int height_in_phablet;
        public int height_in_tablet;
        public int preview_start;
        public int preview_end;
        public int gap;

        public class VerticalAlignment {
            public static final int BELOW = 0;
            public static final int BOTTOM = 1;
            public static final int TOP = 2;
        }

        public class HorizontalAlignment {
            public static final int CENTER = 0;
            public static final int START = 1;
            public static final int END = 2;
        }
    }

    /**
     * Inherits ImageBase's click and scale behaviour and adds a width and height for each device
     * class.
     */
    public class Banner extends ImageBase {
        public int width_in_mobile;
        public int height_in_mobile;
        public int width_in_tablet;
        public int height_in_tablet;
        public int width_in_phablet;
        public int height_in_phablet;
    }

    /**
     * Common data for a tappable image: what to show, what tapping does, and how to scale it.
     */
    public class ImageBase {
        public String name = null;
        public ImageCore.Image image = null;
        public String url = null;
        /**
         * Holds one of the Actions codes; the default 0 matches none of them, so setOnClick
         * attaches nothing.
         */
        public byte action = 0;
        public String color_bg;
        public int corner_radius;
        public int scale_type;
        /**
         * id_object is the target for the category, product and manufacturer actions; tag is used
         * only by the tag action.
         */
        int id_object = 0;
        String tag = null;

        /**
         * Read only by openLink, where 1 means true and any other value means false.
         */
        private byte customer_centric = 0;

        /**
         * The codes are not in numeric order: TAG is 9 and sits between PRODUCT (2) and URL_APP
         * (3).
         */
        public class Actions {
            static final int CATEGORY = 1;
            static final int PRODUCT = 2;
            static final int TAG = 9;
            static final int URL_APP = 3;
            static final int URL_BROWSER = 4;
            static final int MANUFACTURER = 5;
            static final int SPECIAL_PRODUCTS = 6;
            static final int BEST_SELLER_PRODUCTS = 7;
            static final int NEW_PRODUCTS = 8;
        }

        /**
         * Chooses a listener from action and sets it on the view. The lambdas read the fields when
         * the view is clicked, so later changes to id_object, name, tag or url still apply. For an
         * unknown action it returns before calling setOnClickListener, so any listener the view
         * already had stays in place.
         */
        public void setOnClick(CartActivity context, ImageView imageView) {
            View.OnClickListener onClickListener;
            switch (action) {
                case Actions.CATEGORY:
                    onClickListener = view -> ToolsCore.gotoCategoryPage(context, id_object, name);
                    break;
                case Actions.PRODUCT:
                    onClickListener = view -> context.openProductPageById(id_object, name);
                    break;
                case Actions.TAG:
                    onClickListener = view -> ToolsCore.gotoTagPage(context, tag);
                    break;
                case Actions.URL_APP:
                case Actions.URL_BROWSER:
                    // Both URL actions share one handler; openLink tells them apart by the action
                    // code.
                    onClickListener = view -> openLink(context);
                    break;
                case Actions.MANUFACTURER:
                    // Passes the image's url, or null when no image is set, so a missing image
                    // does not stop navigation.
                    onClickListener = view -> ToolsCore.gotoManufacturerPage(context, id_object, name, image == null ? null : image.url);
                    break;
                case Actions.SPECIAL_PRODUCTS:
                    onClickListener = view -> ToolsCore.gotoSpecialProducts(context);
                    break;
                case Actions.BEST_SELLER_PRODUCTS:
                    onClickListener = view -> ToolsCore.gotoBestSellerProducts(context);
                    break;
                case Actions.NEW_PRODUCTS:
                    onClickListener = view -> ToolsCore.gotoNewProducts(context);
                    break;
                default:
                    return;
            }
            imageView.setOnClickListener(onClickListener);
        }

        /**
         * URL_APP gives mode 1 and every other action, URL_BROWSER included, gives mode 0.
         * customer_centric becomes a boolean that is true only when it equals 1.
         */
        public void openLink(Activity activity) {
            ToolsCore.openLink(activity, url, action == Actions.URL_APP ? 1 : 0, name, customer_centric == 1);
        }

        /**
         * Only CENTER_CROP and FIT_XY are mapped directly. FIT_CENTER (0) and any unknown value
         * fall through to defaultScale, so scale_type 0 with a default of CENTER_INSIDE produces
         * CENTER_INSIDE, not FIT_CENTER.
         */
        public void setScaleType(ImageView imageView, ImageView.ScaleType defaultScale) {
            switch (scale_type) {
                case ImageScaleTypes.CENTER_CROP:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case ImageScaleTypes.FIT_XY:
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    imageView.setScaleType(defaultScale);
            }
        }
    }

    /**
     * Int codes read by ImageBase.setScaleType.
     */
    public static class ImageScaleTypes {
        public static final int FIT_CENTER = 0;
        public static final int CENTER_CROP = 1;
        public static final int FIT_XY = 2;
    }

    /**
     * Name and padding on four sides shared by banner and slide groups; all padding defaults to 0.
     */
    public class FrameBase {
        public String name = null;
        public int padding_start = 0;
        public int padding_end = 0;
        public int padding_top = 0;
        public int padding_bottom = 0;
    }

    /**
     * One block of the layout. type is an int, while layout_type holds a LayoutTypes string. The
     * general items and height fields come in mobile, phablet and tablet variants, one for each
     * device class.
     */
    public class Layout {
        public int type;
        public String layout_type = null;
        public int items_in_mobile;
        public int items_in_phablet;
        public int items_in_tablet;
        public int height_in_mobile;
        public int height_in_phablet;
        public int height_in_tablet;

        /**
         * Separate item counts and heights per device class for the product grid, list and slider
         * presentations.
         */
        public int product_grid_items_in_mobile;
        public int product_grid_items_in_phablet;
        public int product_grid_items_in_tablet;
        public int product_grid_height_in_mobile;
        public int product_grid_height_in_phablet;
        public int product_grid_height_in_tablet;
        public int product_list_items_in_mobile;
        public int product_list_items_in_phablet;
        public int product_list_items_in_tablet;
        public int product_list_height_in_mobile;
        public int product_list_height_in_phablet;
        public int product_list_height_in_tablet;
        public int product_slider_items_in_mobile;
        public int product_slider_items_in_phablet;
        public int product_slider_items_in_tablet;
        public int product_slider_height_in_mobile;
        public int product_slider_height_in_phablet;
        public int product_slider_height_in_tablet;
        public String product_slider_type;

        public int id_category = 0;
        /**
         * Byte switches that default to 0 when not set.
         */
        public byte product_display_button = 0;
        public byte product_no_stickers = 0;
        public byte display_name = 0;
        /**
         * name_position and name_style default to 0, which is BOTTOM in NamePositions and REGULAR
         * in NameStyles.
         */
        public byte name_position = 0;
        public byte name_style = 0;
        public byte item_size = 0;
        public byte corner_radius = 0;
        public byte padding = 0;
        public byte padding_top = 0;
        public byte padding_bottom = 0;
        public byte no_header = 0;
        public byte no_click = 0;
        public String border_color;
        public String color_fg;
        public String color_bg;
        public String color_bg2;
        public ImageCore.Image image_start;
        public ImageCore.Image image_end;
        /**
         * Null when the block has no "more" button.
         */
        public MoreButton more= null;

        public String name = null;
        public byte display_quantity_box = 0;
        public byte stretch_image = 0;
        public byte grid_stretch_image = 0;
        public byte list_stretch_image = 0;
        public byte grid_no_image_margin = 0;
        public byte list_no_image_margin = 0;
        public byte name_lines = 0;

        public int click_action;
        public ArrayList<String> button_labels;

        /**
         * Every content list starts null, so readers must check for null before iterating.
         */
        public ArrayList<CategoryCore.Category> categories = null;
        public ArrayList<ManufacturerCore.Manufacturer> manufacturers = null;
        public ArrayList<ProductCore.ProductItem> products = null;
        public ArrayList<ProductVideoCore.Video> videos = null;
        public ArrayList<BlogPostCore.BlogPost> posts = null;

        public ArrayList<YbcInstagramCore.Post> ybc_instagram_posts = null;
        public YbcInstagramCore.Settings ybc_instagram_settings = null;

        /**
         * Null unless the block is a banner group or slide group.
         */
        public BannerGroup banner_group = null;
        public SlideGroup slide_group = null;

        public float grid_font_size_name;
        public float grid_font_size_price;
        public float list_font_size_name;
        public float list_font_size_price;
        public byte grid_font_style_name;
        public byte grid_font_style_price;
        public byte list_font_style_name;
        public byte list_font_style_price;
        public byte aligned = 0;
    }

    /**
     * Static nested class, so unlike most holders here it can be created without a LayoutCore
     * instance.
     */
    public static class MoreButton{
        public String text = null;
        public String url = null;
        public byte action;
        public byte arrow;
        public String bg = null;
        public String fg = null;
        public String icon = null;
    }

    /**
     * Byte codes for Layout.name_position.
     */
    public static class NamePositions {
        public static final byte BOTTOM = 0;
        public static final byte TOP = 1;
    }

    /**
     * Byte codes for Layout.name_style.
     */
    public static class NameStyles {
        public static final byte REGULAR = 0;
        public static final byte BOLD = 1;
    }

    /**
     * Drawer menu entry. action and predefined_key are plain strings, so an unknown value is not
     * rejected at this level.
     */
    public class Menu {
        public class Actions {
            public static final String CONTENT = "content";
            public static final String PREDEFINED = "predefined";
            public static final String URL_APP = "url_app";
            public static final String URL_BROWSER = "url_browser";
            public static final String URL_SHARE = "url_share";
        }

        public class PredefinedKeys {
            public static final String VERSION = "version";
            public static final String SHARE_APPLICATION = "share_application";
            public static final String CAFEBAZAAR_REVIEW = "cafebazaar_review";
            public static final String ALERTS = "alerts";
            public static final String LANGUAGE = "language";
            public static final String CURRENCY = "currency";
            public static final String CART = "cart";
            public static final String ACCOUNT = "account";
            public static final String WISH_LIST = "wishlist";
            public static final String ORDERS = "orders";
            public static final String NEW_PRODUCTS = "new_products";
            public static final String SPECIAL_PRODUCTS = "special_products";
            public static final String BEST_SELLER_PRODUCTS = "best_seller_products";
            public static final String CATEGORIES = "categories";
            public static final String CONTACT = "contact";
        }

        public ImageCore.Image image = null;
        public String action = null;
        public String predefined_key = null;
        public String link = null;
        public String name = null;
        public String share_subject = null;
        public String share_body = null;
        public String content = null;

        public String color_cf = null;
        public String color_fg = null;
        public String color_bg = null;
        public byte separator = 0;
        public byte bold = 0;
        /**
         * Byte flags that default to 0.
         */
        public byte customer_centric = 0;
    }

    /**
     * Floating action button entry; size defaults to 0 and action takes one of the Fab.Actions
     * strings.
     */
    public class Fab {
        public class Actions {
            public static final String CONTACT = "contact";
            public static final String CALL = "call";
            public static final String URL_APP = "url_app";
            public static final String URL_BROWSER = "url_browser";
            public static final String URL_SHARE = "url_share";
        }

        public ImageCore.Image image = null;
        public String action = null;
        public String icon = null;
        public String link = null;
        public String name = null;
        public String share_subject = null;
        public String share_body = null;
        public String content = null;
        public String color_fg = null;
        public String color_bg = null;
        public int size = 0;
        public byte customer_centric = 0;
    }
}
