/*
 * Builds the navigation drawer's item list from Menu entries and turns each entry's action string
 * into click behavior. onBindViewHolder applies the entry's colors, separator, bold flag and
 * optional tinted icon. It then wires the row to one of five handlers: a predefined app action,
 * HTML content shown in WebViewActivity, a link opened in the browser or in the app, or a share
 * sheet carrying the link. Each of the five handlers closes the drawer after starting its action.
 * The predefined share_application action copies the installed APK into the external cache and
 * offers it through a FileProvider share chooser.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.CoreClasses.LayoutCore.Menu;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.ui.BaseActivity;
import app.ui.CartImageLoader;
import app.ui.HomeLayoutBuilder;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder>
{

	class MenuHolder extends RecyclerView.ViewHolder
	{
		TextView titleView;
		ImageView separatorView, iconView;
		View containerView;

		MenuHolder( View view )
		{
			super( view );
			titleView = view.findViewById( R.id.menuItemTitle );
			separatorView = view.findViewById( R.id.menuItemSeparator );
			iconView = view.findViewById( R.id.menuItemImage );
			containerView = view.findViewById( R.id.menuItemContainer );
		}
	}

	private final ArrayList<Menu> menus;
	private DrawerLayout drawer;
	private BaseActivity navigator;

	public MenuAdapter( final BaseActivity navigator, final DrawerLayout drawer, final ArrayList<Menu> menus )
	{
		this.navigator = navigator;
		this.menus = menus;
		this.drawer = drawer;
	}

	private static void handleAction( final BaseActivity act, final String action, final String title )
	{
		// A key not listed below does nothing here, but openPredefined still closes the drawer.
		// Switching on a null String throws NullPointerException, so action must be non-null.
		switch ( action )
		{
			case "categories":
				ToolsCore.gotoCategories( act, null );
				break;
			case "new_products":
				ToolsCore.gotoNewProducts( act );
				break;
			case "best_seller_products":
				ToolsCore.gotoBestSellerProducts( act );
				break;
			case "special_products":
				ToolsCore.gotoSpecialProducts( act );
				break;
			case "account":
				act.openAccount();
				break;
			case "orders":
				act.requestCustomerOrders( title );
				break;
			case "cart":
				act.openCart();
				break;
			case "alerts":
				act.requestAlerts( title );
				break;
			case "wishlist":
				act.requestWishProducts( title );
				break;
			case "contact":
				act.requestContact( title );
				break;
			case "currency":
				ToolsCore.changeCurrency( act );
				break;
			case "language":
				ToolsCore.changeLanguage( act );
				break;
			case "version":
				act.requestVersionInfo();
				break;
			case "cafebazaar_review":
				ToolsCore.openCafebazaarReview( act );
				break;
			case "share_application":
				shareApk( act );
				break;
		}
	}

	@Override
	public int getItemCount()
	{
		return menus.size();
	}

	@Override
	public long getItemId( final int position )
	{
		return position;
	}

	private void onUrlAppClick( final Menu menu, final View v )
	{
		// Passes target 1 for url_app rows, while onUrlBrowserClick passes 0 for url_browser rows;
		// ToolsCore.openLink interprets the value.
		openLink( menu, 1 );
		drawer.closeDrawers();
	}

	private void onUrlBrowserClick( final Menu menu, final View v )
	{
		openLink( menu, 0 );
		drawer.closeDrawers();
	}

	private void shareUrl( final Menu menu, final View v )
	{
		// The shared text is the share body, then a CRLF, then the link, so the link still arrives
		// with apps that ignore the subject.
		String body = menu.share_body + "\r\n" + menu.link;
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_SUBJECT, menu.share_subject );
		intent.putExtra( Intent.EXTRA_TEXT, body );
		navigator.startActivity( Intent.createChooser( intent, Tr.trans( "Share using..." ) ) );
		drawer.closeDrawers();
	}

	private void openContent( final Menu menu, final View v )
	{
		openHtml( menu.content, menu.name );
		drawer.closeDrawers();
	}

	private void openPredefined( final Menu menu, final View v )
	{
		handleAction( navigator, menu.predefined_key, menu.name );
		drawer.closeDrawers();
	}

	private void openLink( final Menu menu, final int target )
	{
		// A customer_centric value of 1 becomes true for ToolsCore.openLink; any other value
		// passes false.
		ToolsCore.openLink( navigator, menu.link, target, menu.name, menu.customer_centric == 1 );
	}

	private void openHtml( final String html, final String title )
	{
		Intent intent = new Intent( navigator, WebViewActivity.class );
		intent.putExtra( "html", html );
		intent.putExtra( "title", title );

		navigator.startActivity( intent );
	}

	@Override
	public void onBindViewHolder( final MenuHolder holder, final int position )
	{
		final Menu menu = menus.get( position );
		// A disabled row does not respond to clicks, so a listener left on the holder from an
		// earlier bind does not fire.
		if ( ToolsCore.isNullOrEmpty( menu.action ) )
			holder.containerView.setEnabled( false );
		else
		{
			holder.containerView.setEnabled( true );
			// An action string not matched here leaves the row enabled but sets no listener during
			// this bind.
			switch ( menu.action )
			{
				case "predefined":
					holder.containerView.setOnClickListener( v -> openPredefined( menu, v ) );
					break;
				case "content":
					holder.containerView.setOnClickListener( v -> openContent( menu, v ) );
					break;
				case "url_browser":
					holder.containerView.setOnClickListener( v -> onUrlBrowserClick( menu, v ) );
					break;
				case "url_app":
					holder.containerView.setOnClickListener( v -> onUrlAppClick( menu, v ) );
					break;
				case "url_share":
					holder.containerView.setOnClickListener( v -> shareUrl( menu, v ) );
					break;
			}
		}

		// Background and text colors are converted from the entry's HTML color strings on every
		// bind.
		holder.containerView.setBackgroundColor( ToolsCore.fromHtml( menu.color_bg ) );

		// separator and bold are numeric flags, and only the value 1 counts as on.
		if ( menu.separator == 1 )
			holder.separatorView.setVisibility( View.VISIBLE );
		else
			holder.separatorView.setVisibility( View.GONE );

		holder.titleView.setText( menu.name );
		if ( menu.bold == 1 )
			holder.titleView.setTypeface( HomeLayoutBuilder.getIranSansFont( navigator ), Typeface.BOLD );
		else
			holder.titleView.setTypeface( HomeLayoutBuilder.getIranSansFont( navigator ), Typeface.NORMAL );

		holder.titleView.setTextColor( ToolsCore.fromHtml( menu.color_fg ) );

		// The icon is hidden when there is no image object or its URL is empty. Otherwise it is
		// shown and loaded tinted with color_cf.
		if ( menu.image == null || ToolsCore.isNullOrEmpty( menu.image.url ) )
			holder.iconView.setVisibility( View.GONE );
		else
		{
			holder.iconView.setVisibility( View.VISIBLE );
			CartImageLoader.loadImageWithTint( navigator, menu.image.url, holder.iconView, menu.color_cf );
		}
	}

	@Override
	public MenuHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.menu_item, parent, false );
		return new MenuHolder( view );
	}


	/**
	 * Copies the installed APK from sourceDir to ExtractedApk/<package>.apk under the external
	 * cache directory. It then shares that copy through the FileProvider authority
	 * <package>.fileprovider. If the directory or file cannot be created, it returns without any
	 * message. An IOException during the copy or share reports operationFailed instead.
	 */
	private static void shareApk( final Activity activity )
	{
		try
		{
			ApplicationInfo app = activity.getApplicationContext().getApplicationInfo();
			String filePath = app.sourceDir;
			Intent intent = new Intent( Intent.ACTION_SEND );

			intent.setType( "*/*" );

			File originalApk = new File( filePath );

			// Directory that receives the copy of the installed apk
			File tempFile = new File( activity.getExternalCacheDir() + "/ExtractedApk" );

			// If the directory doesn't exist, create it
			if ( !tempFile.isDirectory() )
				if ( !tempFile.mkdirs() )
					return;

			tempFile = new File( tempFile.getPath() + "/" + app.packageName + ".apk" );

			// An existing copy is reused as the target; FileOutputStream truncates it on open, so
			// the APK is copied afresh each time.
			if ( !tempFile.exists() )
				if ( !tempFile.createNewFile() )
					return;

			// Copy file to new location
			// Both streams are closed even when a read or write fails.
			try ( InputStream in = new FileInputStream( originalApk ); OutputStream out = new FileOutputStream( tempFile ) )
			{
				// Copies in 1024-byte chunks until read signals end of file by returning -1.
				byte[] buf = new byte[1024];
				int len;
				while ( ( len = in.read( buf ) ) > 0 )
					out.write( buf, 0, len );
			}

			// Share extracted APK file
			intent.putExtra( Intent.EXTRA_STREAM, FileProvider.getUriForFile( activity, app.packageName + ".fileprovider", tempFile ) );

			activity.startActivity( Intent.createChooser( intent, Tr.trans( "Share using..." ) ) );

		}
		catch ( IOException ignored )
		{
			ToolsCore.operationFailed();
		}
	}
}
