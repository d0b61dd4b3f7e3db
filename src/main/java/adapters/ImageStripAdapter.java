/*
 * Lists image URLs as a strip of thumbnails and reports a tapped thumbnail to the GalleryHost by
 * its index. Each item is a plain ImageView built in code, 80dp wide with 8dp top and bottom
 * margins, and images load through the host's context. setUrls replaces the whole list and redraws
 * every item.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.CartImageLoader;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.ArrayList;

import gallery.GalleryHost;

public class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageHolder>
{
	private GalleryHost host;
	private ArrayList<String> urls;

	class ImageHolder extends RecyclerView.ViewHolder
	{
		ImageView imageView;

		ImageHolder( View view )
		{
			super( view );
			// The item view is the ImageView itself, because onCreateViewHolder builds no layout
			// around it.
			imageView = (ImageView) view;
		}
	}

	public ImageStripAdapter( GalleryHost host, ArrayList<String> urls )
	{
		this.host = host;
		this.urls = urls;
	}


	private void onItemClick( final int pos, final View view )
	{
		host.onImageSelected( pos );
	}

	@Override
	public int getItemCount()
	{
		return urls.size();
	}

	@Override
	public long getItemId( final int position )
	{
		return position;
	}

	@Override
	public void onBindViewHolder( final ImageHolder holder, final int position )
	{
		CartImageLoader.loadImage( host.getHostContext(), urls.get( position ), holder.imageView );
		// The index captured here is what host.onImageSelected receives, matching the urls list as
		// it was at bind time.
		holder.imageView.setOnClickListener( view -> onItemClick( position, view ) );
	}

	@Override
	public ImageHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View view = new ImageView( host.getHostContext() );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ToolsCore.dpToPx( 80 ), ViewGroup.LayoutParams.MATCH_PARENT );
		params.setMargins( 0, ToolsCore.dpToPx( 8 ), 0, ToolsCore.dpToPx( 8 ) );
		view.setLayoutParams( params );

		return new ImageHolder( view );
	}


	public void setUrls( final ArrayList<String> urls )
	{
		this.urls = urls;
		// Rebinds every item, so each click listener is reset to its index in the new list.
		notifyDataSetChanged();
	}
}
