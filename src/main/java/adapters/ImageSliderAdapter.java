/*
 * Builds a horizontal image slider from a layout's slide group and exposes it through
 * SlideController. getView creates a RecyclerView backed by this adapter on first use,
 * createIndicator returns dots when they are wanted, and getItemHeight reports the computed
 * height. The constructor picks the item count and height for the detected screen size and turns
 * them into pixel width and height once. Binding then either uses that fixed width or, when the
 * width is 0, sizes each slide from its own image's aspect ratio. Padding, preview, gap and height
 * values are in dp and are converted with ToolsCore.dpToPx.
 */
package adapters;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.CartActivity;
import app.ui.CartImageLoader;
import app.ui.DotsIndicator;
import interfaces.SlideController;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ImageViewHolder> implements SlideController
{
    /**
     * Pixel sizes fixed in the constructor; an itemWidth of 0 means each slide takes its width
     * from its image at itemHeight.
     */
    private int itemWidth,itemHeight;
    private CartActivity activity;
    private LayoutCore.SlideGroup slideGroup;
    /**
     * Created on the first getView call and returned again on later calls.
     */
    private RecyclerView recyclerView=null;

    public ImageSliderAdapter(CartActivity activity, LayoutCore.Layout layout,int screenWidth)
    {
        this.activity=activity;
        this.slideGroup= layout.slide_group;
        int items=0;
        int height=0;
        // Mobile and Phablet have their own settings; every other screen size uses the tablet
        // values.
        switch (ToolsCore.detectScreenSize(activity))
        {
            case Mobile:
                items=layout.items_in_mobile;
                height=slideGroup.height_in_mobile;
                break;
            case Phablet:
                items=layout.items_in_phablet;
                height=slideGroup.height_in_phablet;
                break;
            default:
                items=layout.items_in_tablet;
                height=slideGroup.height_in_tablet;
                break;
        }
        int otherSpace;//the space other than item
        // A count of 0 fixes no width, so each slide's width is worked out from its image when it
        // is bound.
        if (items==0)
        {
            itemWidth=0;
        }
        else
        {
            // Values above 20 are not a count but a width in dp used directly.
            if (items>20)
                itemWidth= ToolsCore.dpToPx(items);
            else
            {
                // Example: screenWidth 1080, padding 8 and 8, gap 8 with 3 items and no preview
                // gives 8+8+16 = 32 dp; at density 3 that is 96 px, so each item is (1080-96)/3 =
                // 328 px.
                otherSpace= ToolsCore.dpToPx(slideGroup.padding_start + slideGroup.padding_end + slideGroup.gap * (items - 1) + slideGroup.preview_start + slideGroup.preview_end);
                itemWidth = (screenWidth - otherSpace) / items;
            }
        }
        // Takes the height from the first slide's image ratio, so at least one slide is required;
        // a 1200x400 source at 328 px width gives 400*328/1200 = 109 px after integer division.
        // Multiplying before dividing keeps precision.
        if (height==0)
        {//height must be adjusted considering the width and aspect ratio
            int srcWidth=this.slideGroup.slides.get(0).image.width;
            int srcHeight=this.slideGroup.slides.get(0).image.height;
            itemHeight = srcHeight * itemWidth / srcWidth;
        }
        else
            itemHeight= ToolsCore.dpToPx(height);
    }
    /**
     * Adds the gap after every item except the last: on the left in RTL and on the right
     * otherwise, so no gap trails the list.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration
    {
        private final int gap;

        SpacingDecoration(int gap) {
            this.gap = gap;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            // add spacing if the view is not the last item in the list
            // add for horizontal layout list view
            if (adapter != null && parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1) {
                if (G.isRtl())
                    outRect.left = gap;
                else
                    outRect.right = gap;
            }
        }
    }

    @Override
    public DotsIndicator createIndicator()
    {
        // Without show_indicator or with fewer than two slides this returns null, and callers must
        // handle that.
        if (slideGroup.show_indicator!=0 && slideGroup.slides.size()>=2)
        {
            DotsIndicator indicator=new DotsIndicator(activity,false , ToolsCore.fromAHtml(slideGroup.indicator_fg1,slideGroup.indicator_fg1_opacity),ToolsCore.fromAHtml(slideGroup.indicator_fg2,slideGroup.indicator_fg2_opacity));
            indicator.setCount(slideGroup.slides.size());
            return indicator;
        }
        return null;
    }
    @Override
    public ViewGroup getView() {
        if (recyclerView==null)
        {
            recyclerView=new RecyclerView(activity);
            // Turning off clip-to-padding lets items scroll into the padding, so the start and end
            // preview areas show the neighbouring slides.
            recyclerView.setClipToPadding(false);
            // Relative padding, so start and end swap in RTL; the horizontal LinearLayoutManager
            // follows the layout direction as well.
            recyclerView.setPaddingRelative(ToolsCore.dpToPx(slideGroup.padding_start+slideGroup.preview_start), 0, ToolsCore.dpToPx(slideGroup.padding_end+slideGroup.preview_end), 0);

            recyclerView.setAdapter(this);
            LinearLayoutManager layoutManager=new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(layoutManager);
            // A gap of 0 adds no decoration at all.
            if (slideGroup.gap>0)
            {//the gap between items is added through an item decoration
                SpacingDecoration divider = new SpacingDecoration(ToolsCore.dpToPx(slideGroup.gap));
                recyclerView.addItemDecoration(divider);
            }
        }
        return recyclerView;
    }

    @Override
    public int getItemHeight() {
        return itemHeight;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView v=new ImageView(parent.getContext());
        // With a fixed width the height matches the parent; otherwise the params are set when the
        // slide is bound. GridLayoutManager.LayoutParams is a subclass of
        // RecyclerView.LayoutParams, so the linear manager accepts it.
        if (itemWidth>0) {
            GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
        }
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        LayoutCore.ImageBase img= slideGroup.slides.get(position);
        holder.imageView.setBackgroundColor(ToolsCore.fromHtml(img.color_bg));
        // Example: an 800x400 image at itemHeight 300 gets a width of 800*300/400 = 600 px.
        if (itemWidth==0)
        {//scale imageView with image
            int srcWidth=img.image.width;
            int srcHeight=img.image.height;
            int newWidth=srcWidth*itemHeight/srcHeight;
            GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(newWidth, itemHeight);
            holder.imageView.setLayoutParams(lp);
            holder.imageView.requestLayout();
            img.setScaleType(holder.imageView, ImageView.ScaleType.CENTER_CROP);
        }
        CartImageLoader.loadImageWithPlaceholder(activity,img.image.url,holder.imageView,R.drawable.placeholder);
        // The slide itself sets the tap behavior on its image view.
        img.setOnClick(activity,holder.imageView);
    }

    //return the number of items
    @Override
    public int getItemCount() {
        return slideGroup.slides.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView=(ImageView) itemView;
        }
    }
}
