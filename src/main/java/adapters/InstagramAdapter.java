/*
 * Renders Instagram-style posts as fixed-width cards, with like and comment counters on a strip
 * over the image, and opens the post's link on tap. The shared Settings object supplies the
 * counter icons, their text colors, and the strip's background color and opacity. Each Post
 * supplies its image, counts, display strings and link fields. onCreateViewHolder forces every
 * card to the width passed to the constructor. onBindViewHolder converts the color strings from
 * the settings on each bind.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.YbcInstagramCore.Post;
import ir.torravel.prestashop.Modules.YbcInstagramCore.Settings;

import java.util.ArrayList;

import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.PostHolder>
{
	private Activity activity;
	private ArrayList<Post> posts;
	private Settings settings;
	private int itemWidth;

	static class PostHolder extends RecyclerView.ViewHolder
	{
		TextView commentsIcon, commentsLabel, likesIcon, likesLabel;
		ViewGroup bottomContainer;
		ImageView imageView;
		CardView cardView;

		PostHolder( View view )
		{
			super( view );
			commentsIcon = view.findViewById( R.id.ybcInstagramItemCommentsIcon );
			commentsLabel = view.findViewById( R.id.ybcInstagramItemCommentsLabel );
			likesIcon = view.findViewById( R.id.ybcInstagramItemLikesIcon );
			likesLabel = view.findViewById( R.id.ybcInstagramItemLikesLabel );
			bottomContainer = view.findViewById( R.id.ybcInstagramItemBottomContainer );
			imageView = view.findViewById( R.id.ybcInstagramItemImageView );
			cardView = view.findViewById( R.id.ybcInstagramItemCardView );
		}
	}

	public InstagramAdapter( final Activity activity, final ArrayList<Post> posts, final Settings settings, final int itemWidth )
	{
		this.activity = activity;
		this.posts = posts;
		this.settings = settings;
		this.itemWidth = itemWidth;

		HomeLayoutBuilder.getIranSansFont( activity );
	}

	@Override
	public int getItemCount()
	{
		return posts.size();
	}

	private void onPostClick( final Post post, final View view )
	{
		ToolsCore.openLink( activity, post.url, post.target, post.name );
	}

	@Override
	public void onBindViewHolder( final PostHolder holder, final int position )
	{
		final Post post = posts.get( position );
		// A zero count hides both the icon and the label. A non-zero count sets VISIBLE again,
		// because a recycled holder may have been hidden for an earlier post.
		if ( post.likes == 0 )
		{
			holder.likesIcon.setVisibility( View.GONE );
			holder.likesLabel.setVisibility( View.GONE );
		}
		else
		{
			holder.likesIcon.setTextColor( ToolsCore.fromHtml( settings.likes_fg ) );
			holder.likesIcon.setText( settings.likes_icon );
			holder.likesIcon.setVisibility( View.VISIBLE );

			holder.likesLabel.setTextColor( ToolsCore.fromHtml( settings.likes_fg ) );
			// The label shows the preformatted likes_display string; the numeric likes field only
			// decides visibility.
			holder.likesLabel.setText( post.likes_display );
			holder.likesLabel.setVisibility( View.VISIBLE );
		}

		if ( post.comments == 0 )
		{
			holder.commentsIcon.setVisibility( View.GONE );
			holder.commentsLabel.setVisibility( View.GONE );
		}
		else
		{
			holder.commentsIcon.setTextColor( ToolsCore.fromHtml( settings.comments_fg ) );
			holder.commentsIcon.setText( settings.comments_icon );
			holder.commentsIcon.setVisibility( View.VISIBLE );

			holder.commentsLabel.setTextColor( ToolsCore.fromHtml( settings.comments_fg ) );
			holder.commentsLabel.setText( post.comments_display );
			holder.commentsLabel.setVisibility( View.VISIBLE );
		}

		// fromAHtml takes the bg color together with bg_opacity, so the strip's alpha comes from
		// the settings.
		holder.bottomContainer.setBackgroundColor( ToolsCore.fromAHtml( settings.bg, settings.bg_opacity ) );

		// The placeholder drawable is passed as the error resource for this load.
		CartImageLoader.loadImageWithErrorResource( post.image, holder.imageView, R.drawable.placeholder );

		holder.cardView.setOnClickListener( v -> onPostClick( post, v ) );
	}

	@Override
	public PostHolder onCreateViewHolder( final ViewGroup parent, final int viewType )
	{
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.ybc_instagram_item, parent, false );
		// Overrides the inflated layout's width so every card is exactly itemWidth pixels wide.
		view.getLayoutParams().width = itemWidth;
		return new PostHolder( view );
	}
}
