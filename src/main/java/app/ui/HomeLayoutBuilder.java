/*
 * Turns the layouts list into stacked views inside the given container. scheduleMeasure posts
 * build, so the container's measured width is available when items are sized. build makes one
 * vertical block per layout, adds a heading when wanted, and then hands the block to addContent,
 * which picks a horizontal list, slide group, banner grid, product slider or video list by
 * layout_type. Widths flow down from that one measured width, and bySize picks the mobile, phablet
 * or tablet value of each setting. Each build appends to the container and never removes what is
 * already in it.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BlogSliderAdapter;
import adapters.CategorySliderAdapter;
import adapters.ImageSliderAdapter;
import adapters.InstagramAdapter;
import adapters.ProductAdapter;
import adapters.ProductListAdapter;
import adapters.RoundCategoryAdapter;
import adapters.RoundImageAdapter;
import adapters.TagAdapter;
import adapters.VideoAdapter;
import enums.ScreenSize;
import interfaces.SlideController;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

/**
 * Builds the home page from the layouts of get_shop_info: one block per layout, a heading and
 * then the slider, list or banners its layout_type names. The statics of UiHelper are reached
 * through this class too.
 */
public class HomeLayoutBuilder extends UiHelper {
    /**
     * May be null, in which case build adds nothing.
     */
    private final ArrayList<LayoutCore.Layout> layouts;
    private final CartActivity activity;
    private final LinearLayout container;

    /**
     * Nothing is built here; the arguments are only kept until scheduleMeasure runs build.
     */
    public HomeLayoutBuilder(ArrayList<LayoutCore.Layout> layouts, CartActivity activity, LinearLayout container) {
        this.layouts = layouts;
        this.activity = activity;
        this.container = container;
    }

    /**
     * Item sizes come from the container's width, which is known only once it is laid out.
     */
    public void scheduleMeasure() {
        // build runs later on the container's UI thread queue; every call appends another full set
        // of blocks.
        container.post(this::build);
    }

    private void build() {
        if (layouts == null)
            return;
        // Width in px; every item width below is derived from it, for lists, slides and banners
        // alike.
        int width = container.getMeasuredWidth();
        // Decides which of the three per-screen values bySize returns for every setting of every
        // layout.
        ScreenSize screenSize = ToolsCore.detectScreenSize(activity);
        for (LayoutCore.Layout layout : layouts) {
            LinearLayout block = new LinearLayout(activity);
            block.setOrientation(LinearLayout.VERTICAL);
            // padding_top and padding_bottom are in dp and are converted to px here.
            block.setPadding(0, ToolsCore.dpToPx(layout.padding_top), 0, ToolsCore.dpToPx(layout.padding_bottom));
            // Any no_header value other than 0 hides the heading, and so does an empty name.
            if (layout.no_header == 0 && !ToolsCore.isNullOrEmpty(layout.name))
                block.addView(buildHeading(layout));
            addContent(block, layout, screenSize, width);
            // Blocks are appended in list order, each spanning the full width and wrapping its
            // content.
            container.addView(block, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private View buildHeading(LayoutCore.Layout layout) {
        LinearLayout heading = new LinearLayout(activity);
        heading.setOrientation(LinearLayout.HORIZONTAL);
        heading.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ToolsCore.dpToPx(8);
        heading.setPadding(padding, padding, padding, padding);
        // A second colour gives a gradient that runs from the start edge, so it is flipped in RTL;
        // with only color_bg the colour is flat, and with neither the heading has no background.
        if (!ToolsCore.isNullOrEmpty(layout.color_bg2))
            heading.setBackground(new GradientDrawable(G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ToolsCore.fromHtml(layout.color_bg), ToolsCore.fromHtml(layout.color_bg2)}));
        else if (!ToolsCore.isNullOrEmpty(layout.color_bg))
            heading.setBackgroundColor(ToolsCore.fromHtml(layout.color_bg));
        // Start image, title and end image are added in this order, so with the weighted title
        // between them the end image sits at the far edge.
        addHeadingImage(heading, layout.image_start);
        TextView title = new TextView(activity);
        setHeadingText(title, layout.name);
        if (!ToolsCore.isNullOrEmpty(layout.color_fg))
            title.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        // Width 0 with weight 1 gives the title all the space the images leave.
        heading.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addHeadingImage(heading, layout.image_end);
        return heading;
    }

    private void addHeadingImage(LinearLayout heading, ImageCore.Image image) {
        if (image == null || ToolsCore.isNullOrEmpty(image.url))
            return;
        ImageView imageView = new ImageView(activity);
        int height = ToolsCore.dpToPx(24);
        // Keeps the image's aspect ratio at a 24dp height: a 200x100 image at density 2 is 48px
        // high and 200*48/100 = 96px wide; without a height it is square.
        int width = image.height > 0 ? image.width * height / image.height : height;
        CartImageLoader.loadImage(activity, image.url, imageView);
        heading.addView(imageView, new LinearLayout.LayoutParams(width, height));
    }

    private void addContent(LinearLayout block, LayoutCore.Layout layout, ScreenSize screenSize, int width) {
        // Computed once per layout; the product slider, slides and banners ignore it and size
        // their items from width themselves.
        int itemWidth = itemWidth(width, bySize(screenSize, layout.items_in_mobile, layout.items_in_phablet, layout.items_in_tablet));
        // A null type becomes "", which matches no case and falls through to the video list.
        String type = layout.layout_type == null ? "" : layout.layout_type;
        switch (type) {
            case LayoutCore.LayoutTypes.CATEGORY_SLIDER:
                block.addView(horizontalList(activity, createCategoryAdapter(layout, itemWidth)));
                break;
            case LayoutCore.LayoutTypes.PRODUCT_SLIDER:
                // Zero padding and margin, so the product list spans the whole block.
                buildProductSlider(activity, block, layout, screenSize, width, 0, 0);
                break;
            case LayoutCore.LayoutTypes.BLOG_SLIDER:
                block.addView(horizontalList(activity, new BlogSliderAdapter(activity, layout, itemWidth)));
                break;
            case LayoutCore.LayoutTypes.MANUFACTURER_SLIDER:
                block.addView(horizontalList(activity, new RoundImageAdapter(activity, layout, itemWidth)));
                break;
            case LayoutCore.LayoutTypes.IMAGE_SLIDER:
                // Without a slide_group the block keeps only its heading.
                if (layout.slide_group != null)
                    addSlides(block, layout, width);
                break;
            case LayoutCore.LayoutTypes.INSTAGRAM_SLIDER:
                block.addView(horizontalList(activity, new InstagramAdapter(activity, layout.ybc_instagram_posts, layout.ybc_instagram_settings, itemWidth)));
                break;
            case LayoutCore.LayoutTypes.BANNER_GROUP:
                if (layout.banner_group != null)
                    block.addView(buildBanners(layout.banner_group, screenSize, width));
                break;
            // Every unknown layout_type lands here and shows something only when videos is
            // non-null.
            default:
                if (layout.videos != null)
                    block.addView(horizontalList(activity, new VideoAdapter(activity, layout.videos, itemWidth, layout.stretch_image == 1, layout.display_name == 1)));
                break;
        }
    }

    private RecyclerView.Adapter<?> createCategoryAdapter(LayoutCore.Layout layout, int itemWidth) {
        // SLIDER_RIBBON takes the global subcategory colours and the layout's padding instead of
        // itemWidth; any type not listed gets the round adapter.
        switch (layout.type) {
            case LayoutCore.CategorySliderTypes.SLIDER_SMALL:
            case LayoutCore.CategorySliderTypes.SLIDER_LARGE:
                return new CategorySliderAdapter(activity, layout.categories, itemWidth, layout.stretch_image == 1,
                        layout.display_name == 1, layout.name_position, layout.name_style == LayoutCore.NameStyles.BOLD);
            case LayoutCore.CategorySliderTypes.SLIDER_RIBBON:
                return new TagAdapter(activity, layout.categories, ToolsCore.fromHtml(G.getConfiguration().colors.subcategories_bg),
                        ToolsCore.fromHtml(G.getConfiguration().colors.subcategories_fg), ToolsCore.dpToPx(layout.padding));
            default:
                return new RoundCategoryAdapter(activity, layout, itemWidth);
        }
    }

    /**
     * Paged groups scroll page by page in a ViewPager; the others scroll freely. The dots go below
     * the slides or over their bottom or top edge.
     */
    private void addSlides(LinearLayout block, LayoutCore.Layout layout, int width) {
        LayoutCore.SlideGroup group = layout.slide_group;
        // Only paging == 1 selects SlideGroupAdapter; any other value gives the free-scrolling
        // ImageSliderAdapter.
        SlideController controller = group.paging == 1
                ? new SlideGroupAdapter(activity, group, width)
                : new ImageSliderAdapter(activity, layout, width);
        ViewGroup slides = controller.getView();
        // The controller's item height fixes the slide strip's height.
        slides.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, controller.getItemHeight()));
        final DotsIndicator indicator = controller.createIndicator();
        if (indicator == null) {
            block.addView(slides);
            return;
        }
        // fromAHtml combines the colour with indicator_bg_opacity; with the flag off the dots keep
        // no background.
        if (group.show_indicator_background == 1)
            indicator.setBackgroundColor(ToolsCore.fromAHtml(group.indicator_bg, group.indicator_bg_opacity));
        // Only RecyclerView slides get a scroll listener here; other slide views are added without
        // one.
        if (slides instanceof RecyclerView) {
            // One-element array so the listener can update it; it starts at 0, matching the first
            // slide.
            final int[] shown = {0};
            ((RecyclerView) slides).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Slides wider than the screen are never fully visible, so the first partly
                    // visible item is used instead.
                    int position = manager.findFirstCompletelyVisibleItemPosition();
                    if (position == RecyclerView.NO_POSITION)
                        position = manager.findFirstVisibleItemPosition();
                    // The indicator is moved only when the index changes, not on every scroll
                    // event.
                    if (position != RecyclerView.NO_POSITION && position != shown[0]) {
                        shown[0] = position;
                        indicator.setPosition(position);
                    }
                }
            });
        }
        // START and END map directly; any other value centres the dots.
        int horizontal = group.indicator_h_align == LayoutCore.SlideGroup.HorizontalAlignment.START ? Gravity.START
                : group.indicator_h_align == LayoutCore.SlideGroup.HorizontalAlignment.END ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        // BELOW stacks the dots under the slides; any other value overlays them in a FrameLayout,
        // at the top for TOP and otherwise at the bottom.
        if (group.indicator_v_align == LayoutCore.SlideGroup.VerticalAlignment.BELOW) {
            block.addView(slides);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = horizontal;
            block.addView(indicator, params);
        } else {
            FrameLayout frame = new FrameLayout(activity);
            // Adding with FrameLayout params replaces the LinearLayout params set above, so the
            // height is given again.
            frame.addView(slides, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, controller.getItemHeight()));
            int vertical = group.indicator_v_align == LayoutCore.SlideGroup.VerticalAlignment.TOP ? Gravity.TOP : Gravity.BOTTOM;
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, vertical | horizontal));
            block.addView(frame);
        }
    }

    /**
     * Banners fill rows by their width in percent of the row; a height of 0 follows the image's
     * aspect ratio.
     */
    private View buildBanners(LayoutCore.BannerGroup group, ScreenSize screenSize, int width) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPaddingRelative(ToolsCore.dpToPx(group.padding_start), ToolsCore.dpToPx(group.padding_top),
                ToolsCore.dpToPx(group.padding_end), ToolsCore.dpToPx(group.padding_bottom));
        if (group.banners == null)
            return column;
        // Banner percentages refer to this width, which excludes the group's start and end
        // padding.
        int inner = width - ToolsCore.dpToPx(group.padding_start + group.padding_end);
        int horizontalSpacing = ToolsCore.dpToPx(group.horizontal_spacing);
        LinearLayout row = null;
        int used = 0;
        for (LayoutCore.Banner banner : group.banners) {
            int percent = bySize(screenSize, banner.width_in_mobile, banner.width_in_phablet, banner.width_in_tablet);
            // Out-of-range widths, including a missing 0, take a whole row.
            if (percent <= 0 || percent > 100)
                percent = 100;
            // Starts a row when this banner would pass 100: widths 50, 30, 40 give a row of 50+30
            // and then a row holding 40, which gets vertical_spacing as its top margin.
            if (row == null || used + percent > 100) {
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (row != null)
                    rowParams.topMargin = ToolsCore.dpToPx(group.vertical_spacing);
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                column.addView(row, rowParams);
                used = 0;
            }
            boolean first = row.getChildCount() == 0;
            // Later items in a row give up the spacing they take as start margin: with inner
            // 1000px and 16px spacing, two 50% banners are 500 and 484+16.
            int itemWidth = inner * percent / 100 - (first ? 0 : horizontalSpacing);
            int height = bySize(screenSize, banner.height_in_mobile, banner.height_in_phablet, banner.height_in_tablet);
            // A dp height wins; else the image's ratio is kept, e.g. an 800x400 image at 484px
            // wide is 242px high; with no image width the view wraps its content.
            int itemHeight = height > 0 ? ToolsCore.dpToPx(height)
                    : banner.image != null && banner.image.width > 0 ? banner.image.height * itemWidth / banner.image.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            ImageView imageView = new ImageView(activity);
            banner.setScaleType(imageView, ImageView.ScaleType.FIT_CENTER);
            if (!ToolsCore.isNullOrEmpty(banner.color_bg))
                imageView.setBackgroundColor(ToolsCore.fromHtml(banner.color_bg));
            if (banner.image != null)
                CartImageLoader.loadImage(activity, banner.image.url, imageView);
            banner.setOnClick(activity, imageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            if (!first)
                params.setMarginStart(horizontalSpacing);
            row.addView(imageView, params);
            // Tracks the percent already placed in the current row; reset when a row starts.
            used += percent;
        }
        return column;
    }

    /**
     * A horizontal product list with the layout's "more" button under it. padding is added
     * inside the list at both ends and margin outside it, both in px.
     */
    public static void buildProductSlider(CartActivity activity, ViewGroup container, LayoutCore.Layout layout, ScreenSize screenSize, int width, int padding, int margin) {
        // Item count and height are both picked per screen size.
        int items = bySize(screenSize, layout.product_slider_items_in_mobile, layout.product_slider_items_in_phablet, layout.product_slider_items_in_tablet);
        int height = bySize(screenSize, layout.product_slider_height_in_mobile, layout.product_slider_height_in_phablet, layout.product_slider_height_in_tablet);
        // Padding and margin are removed on both sides: width 1080, padding 16, margin 8 and 3
        // items give (1080-48)/3 = 344px each.
        int itemWidth = itemWidth(width - 2 * (padding + margin), items);
        // Zero or negative heights fall back to 250dp, as in the product lists.
        int itemHeight = ToolsCore.dpToPx(height > 0 ? height : 250);
        // G.isCustomApp picks the adapter class; both get the same sizes and flags.
        RecyclerView.Adapter<?> adapter = G.isCustomApp()
                ? new ProductListAdapter(activity, layout, itemWidth, itemHeight, false, false, false, false)
                : new ProductAdapter(activity, layout, itemWidth, itemHeight, false, false, false, false);
        RecyclerView list = horizontalList(activity, adapter);
        // With clipping off, items scroll through the padding, which only offsets the first and
        // last item.
        list.setClipToPadding(false);
        list.setPadding(padding, 0, padding, 0);
        ((LinearLayout.LayoutParams) list.getLayoutParams()).setMargins(margin, 0, margin, 0);
        container.addView(list);
        // The button is added only when more has a non-empty text.
        if (layout.more != null && !ToolsCore.isNullOrEmpty(layout.more.text))
            container.addView(createMoreButton(activity, layout));
    }

    private static View createMoreButton(CartActivity activity, LayoutCore.Layout layout) {
        LayoutCore.MoreButton more = layout.more;
        CustomButton button = new CustomButton(activity);
        button.setLabel(more.text, more.icon);
        button.setTypeface(getIranSansFont(activity));
        // Uses the same corner radius as the stickers, given in dp in the configuration.
        button.setBackgroundStyle(more.bg, null, ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius), null, null, false);
        button.setTextColor(ToolsCore.fromHtml(more.fg));
        button.setOnClickListener(v -> openMore(activity, layout));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        int margin = ToolsCore.dpToPx(8);
        // 8dp at the sides and 4dp above and below.
        params.setMargins(margin, margin / 2, margin, margin / 2);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * A url on the button wins; otherwise the list the slider shows a part of is opened.
     */
    private static void openMore(CartActivity activity, LayoutCore.Layout layout) {
        if (!ToolsCore.isNullOrEmpty(layout.more.url)) {
            ToolsCore.openLink(activity, layout.more.url, layout.more.action, layout.more.text);
            return;
        }
        // A null slider type becomes "" and goes to the category page of id_category.
        String type = layout.product_slider_type == null ? "" : layout.product_slider_type;
        switch (type) {
            case LayoutCore.ProductSliderTypes.NEWS:
                ToolsCore.gotoNewProducts(activity);
                break;
            case LayoutCore.ProductSliderTypes.SPECIALS:
            // Both special types open the same special products list.
            case LayoutCore.ProductSliderTypes.SPECIAL_OFFER:
                ToolsCore.gotoSpecialProducts(activity);
                break;
            case LayoutCore.ProductSliderTypes.BEST_SELLERS:
                ToolsCore.gotoBestSellerProducts(activity);
                break;
            default:
                ToolsCore.gotoCategoryPage(activity, layout.id_category, layout.name);
                break;
        }
    }

    private static RecyclerView horizontalList(android.app.Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        // buildProductSlider relies on these being LinearLayout.LayoutParams.
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
    }

    private static int bySize(ScreenSize screenSize, int mobile, int phablet, int tablet) {
        // Any size other than Mobile and Phablet gets the tablet value.
        switch (screenSize) {
            case Mobile:
                return mobile;
            case Phablet:
                return phablet;
            default:
                return tablet;
        }
    }

    /**
     * Counts above 20 are an item width in dp, as in the other sliders; else items share the
     * width.
     */
    private static int itemWidth(int width, int items) {
        // Width 1080 with 4 items gives 270px; 0 or a negative count gives the whole width; 120
        // gives 120dp.
        return items > 20 ? ToolsCore.dpToPx(items) : width / Math.max(items, 1);
    }
}
