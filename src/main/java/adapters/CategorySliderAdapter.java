/*
 * Shows categories as image cards in a RecyclerView, with an optional name label above or below
 * each image, and opens the matching category on tap. The two constructors pick the sizing mode:
 * one fixes each item's height and puts a uniform margin around the card, the other fixes only the
 * width. The dimension a constructor doesn't set stays 0, which onCreateViewHolder treats as "keep
 * the layout's own size". Size, margin, label visibility and typeface are applied once per holder
 * at creation, while onBindViewHolder only fills in the per-category text, image and click
 * handler.
 */
package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;

import com.jamedad.R;
import com.squareup.picasso.Picasso;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore.Category;

import java.util.ArrayList;

public class CategorySliderAdapter extends RecyclerView.Adapter<CategorySliderAdapter.CategoryHolder>
{
	/**
	 * Loaded once in each constructor and reused for the name label of every holder.
	 */
	private Typeface typeface;
	private Activity activity;
	private ArrayList<Category> categories;
	private boolean showName, bold, fitCenter;
	private int fixedWidth, fixedHeight, margin;
	/**
	 * 0 puts the name in the bottom label; any other value uses the top label.
	 */
	private byte namePosition;

	public CategorySliderAdapter( Activity activity, ArrayList<Category> categories, int fixedHeight, int margin, boolean fitCenter, boolean showName, byte namePosition, boolean bold )
	{
		typeface = HomeLayoutBuilder.getIranSansFont( activity );
		this.activity = activity;
		this.categories = categories;
		this.showName = showName;
		this.bold = bold;
		this.fixedWidth = 0;
		this.fixedHeight = fixedHeight;
		this.margin = margin;
		this.fitCenter = fitCenter;
		this.namePosition = namePosition;
	}

	public CategorySliderAdapter( Activity activity, ArrayList<Category> categories, int fixedWidth, boolean fitCenter, boolean showName, byte namePosition, boolean bold )
	{
		typeface = HomeLayoutBuilder.getIranSansFont( activity );
		this.activity = activity;
		this.categories = categories;
		this.showName = showName;
		this.fixedWidth = fixedWidth;
		this.bold = bold;
		this.fixedHeight = 0;
		this.margin = 0;
		this.fitCenter = fitCenter;
		this.namePosition = namePosition;
	}

	static class CategoryHolder extends RecyclerView.ViewHolder
	{
		TextView topLabel, bottomLabel;
		ImageView imageView;
		CardView cardView;

		CategoryHolder( View view )
		{
			super( view );
			topLabel = view.findViewById( R.id.categorySliderItemLargeLabelTop );
			bottomLabel = view.findViewById( R.id.categorySliderItemLargeLabelBottom );
			imageView = view.findViewById( R.id.categorySliderItemLargeImageView );
			cardView = view.findViewById( R.id.categorySliderItemLargeCardView );
		}
	}

	private void openCategory( Category category, View view )
	{
		// A category id of 0 opens the full category list instead of a single category page.
		if ( category.id_category == 0 )
			ToolsCore.gotoCategories( activity, null );
		else
			ToolsCore.gotoCategoryPage( activity, category.id_category, category.name );
	}

	@Override
	public void onBindViewHolder( final CategoryHolder holder, final int position )
	{
		final Category category = categories.get( position );
		if ( showName )
		{
			// This must pick the same label that onCreateViewHolder made visible for this
			// namePosition. Otherwise the text is written into a view that is GONE.
			final TextView label = (namePosition == 0) ? holder.bottomLabel : holder.topLabel;
			HomeLayoutBuilder.setTextWithDefaultColor( label, category.name );
		}

		// Categories without an image get the placeholder drawable directly through Picasso. On
		// that path the scale type is not set, so the view keeps whatever scale type it already
		// had.
		if ( category.image != null )
		{
			CartImageLoader.loadImageWithPlaceholder( activity, category.image, holder.imageView, R.drawable.placeholder );
			holder.imageView.setScaleType( fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE );
		}
		else Picasso.get().load( R.drawable.placeholder ).into( holder.imageView );

		holder.cardView.setOnClickListener( v -> openCategory( category, v ) );
	}

	@Override
	public int getItemCount()
	{
		return categories.size();
	}

	@Override
	public CategoryHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.category_slider_item_large, parent, false );
		// A width or height of 0, which is what the other constructor leaves, keeps the size from
		// the inflated layout.
		if ( fixedWidth > 0 )
			view.getLayoutParams().width = fixedWidth;

		if ( fixedHeight > 0 )
			view.getLayoutParams().height = fixedHeight;

		if ( margin > 0 )
		{
			// The margin is applied to the card inside the item, not to the item view itself. The
			// cast requires the card's layout params to be ConstraintLayout params.
			ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) view.findViewById( R.id.categorySliderItemLargeCardView ).getLayoutParams();
			params.setMargins( margin, margin, margin, margin );
		}

		CategoryHolder holder = new CategoryHolder( view );
		// Visibility and typeface are fixed here once per holder. When showName is false, both
		// labels stay hidden and onBindViewHolder never sets their text.
		if ( showName )
		{
			if ( namePosition == 0 )
			{
				holder.bottomLabel.setVisibility( View.VISIBLE );
				holder.topLabel.setVisibility( View.GONE );
				if ( bold )
					holder.bottomLabel.setTypeface( typeface, Typeface.BOLD );
				else
					holder.bottomLabel.setTypeface( typeface, Typeface.NORMAL );
			}
			else
			{
				holder.topLabel.setVisibility( View.VISIBLE );
				holder.bottomLabel.setVisibility( View.GONE );
				if ( bold )
					holder.topLabel.setTypeface( typeface, Typeface.BOLD );
				else
					holder.topLabel.setTypeface( typeface, Typeface.NORMAL );
			}
		}
		else
		{
			holder.topLabel.setVisibility( View.GONE );
			holder.bottomLabel.setVisibility( View.GONE );
		}
		return holder;
	}

}
