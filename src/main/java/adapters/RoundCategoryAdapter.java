/*
 * Shows a home Layout's categories as sized image tiles inside fixed-width items, with an optional
 * name label, and opens the matching category on tap. The first onCreateViewHolder call measures
 * the item's inner width, which is the item width minus padding, and runs computeSize once.
 * computeSize caches the image size, border width and corner radius that every later bind reuses.
 * Label placement and boldness come from the layout's display_name, name_position and name_style
 * flags and are set once per holder at creation.
 */
package adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore.Category;

import app.ui.CartActivity;
import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;

public class RoundCategoryAdapter extends RecyclerView.Adapter<RoundCategoryAdapter.RoundItemHolder>
{

	private CartActivity activity;
	private Typeface typeface;
	private LayoutCore.Layout layout;

	private int width, borderWidth;
	private int itemSize;
	private int cornerRadius;

	/**
	 * Set by computeSize so sizing runs only once. It depends on an inflated view's padding, so it
	 * cannot be done in the constructor.
	 */
	private boolean sizeMeasured = false;

	public RoundCategoryAdapter( CartActivity activity, LayoutCore.Layout layout, int width )
	{
		typeface = HomeLayoutBuilder.getIranSansFont( activity );
		this.activity = activity;
		this.layout = layout;
		this.width = width;
	}

	static class RoundItemHolder extends RecyclerView.ViewHolder
	{
		TextView topLabel, bottomLabel;
		ImageView imageView;
		View container;

		RoundItemHolder( View view )
		{
			super( view );
			this.container = view;
			bottomLabel = view.findViewById( R.id.roundItemLabelBottom );
			topLabel = view.findViewById( R.id.roundItemLabelTop );
			imageView = view.findViewById( R.id.roundItemImageView );
		}
	}

	private void openCategory( Category category, View view )
	{
		if ( category.id_category == 0 )
			ToolsCore.gotoCategories( activity, null );
		else
			ToolsCore.gotoCategoryPage( activity, category.id_category, category.name );
	}


	@Override
	public int getItemCount()
	{
		return layout.categories.size();
	}

	private void computeSize( final int innerWidth )
	{
		// Any non-empty border color reserves 1dp, which is taken off the item size.
		borderWidth = ToolsCore.isNullOrEmpty( layout.border_color ) ? 0 : 1;
		byte value = layout.item_size;
		// A value not larger than the border width falls back to 60dp, including 0 and any
		// negative byte. Example: with a border, an item_size of 1 becomes 60, giving a 59dp
		// image.
		if ( value <= borderWidth )
			value = 60;

		itemSize = ToolsCore.dpToPx( value - borderWidth );
		// An image wider than the item's inner width is shrunk to fit, and the radius is scaled by
		// the same ratio. Example at density 2: item_size 100 with no border gives 200px. With a
		// 150px inner width and a 20dp radius, that is 40*150/200 = 30px, which converts back to
		// 15dp.
		if ( itemSize > innerWidth )
		{
			cornerRadius = ToolsCore.pxToDp( ToolsCore.dpToPx( layout.corner_radius ) * innerWidth / itemSize );
			itemSize = innerWidth;
		}
		else
			cornerRadius = layout.corner_radius;

		sizeMeasured = true;
	}

	private void bindImage( final RoundItemHolder holder, final Category category )
	{
		holder.imageView.getLayoutParams().width = itemSize;
		holder.imageView.getLayoutParams().height = itemSize;

		// The border width passed to the loader is 0.5 when border_color is set and 0 otherwise.
		CartImageLoader.loadImageWithBorder( category.image, holder.imageView, (borderWidth == 0 ? 0 : 0.5f), layout.border_color, cornerRadius );
	}

	@Override
	public void onBindViewHolder( final RoundCategoryAdapter.RoundItemHolder holder, final int position )
	{
		final Category category = layout.categories.get( position );

		if ( layout.display_name == 1 )
		{
			// Must choose the same label that onCreateViewHolder made visible for this
			// name_position.
			final TextView label = (layout.name_position == 0) ? holder.bottomLabel : holder.topLabel;
			HomeLayoutBuilder.setTextWithDefaultColor( label, category.name );
		}

		bindImage( holder, category );

		holder.container.setOnClickListener( v -> openCategory( category, v ) );
	}

	@Override
	public RoundItemHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.round_image_item, parent, false );
		// Forces each item to the width given at construction; the image size in computeSize is
		// derived from this width.
		view.getLayoutParams().width = width;

		if ( !sizeMeasured )
			computeSize( width - view.getPaddingLeft() - view.getPaddingRight() );

		RoundItemHolder holder = new RoundCategoryAdapter.RoundItemHolder( view );
		if ( layout.display_name == 1 )
		{
			if ( layout.name_position == 0 )
			{
				holder.bottomLabel.setVisibility( View.VISIBLE );
				holder.topLabel.setVisibility( View.GONE );
				if ( layout.name_style == 1 )
					holder.bottomLabel.setTypeface( typeface, Typeface.BOLD );
				else
					holder.bottomLabel.setTypeface( typeface, Typeface.NORMAL );
			}
			else
			{
				holder.topLabel.setVisibility( View.VISIBLE );
				holder.bottomLabel.setVisibility( View.GONE );
				if ( layout.name_style == 1 )
					holder.topLabel.setTypeface( typeface, Typeface.BOLD );
				else
					holder.topLabel.setTypeface( typeface, Typeface.NORMAL );
			}
		}
		else
		{
			holder.bottomLabel.setVisibility( View.GONE );
			holder.topLabel.setVisibility( View.GONE );
		}
		return holder;
	}
}
