/*
 * Feeds a RecyclerView with account options, each row showing an icon text and a title.
 * onCreateViewHolder inflates one row layout, and OptionHolder keeps its three views.
 * onBindViewHolder fills both labels and attaches a click listener that passes the option's action
 * and title to AccountOptionCore.gotoOption, using the activity given to the constructor.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore.AccountOption;

import java.util.ArrayList;

public class AccountOptionsAdapter extends RecyclerView.Adapter<AccountOptionsAdapter.OptionHolder>
{
	private final BaseActivity navigator;
	private final ArrayList<AccountOption> options;

	public AccountOptionsAdapter( final BaseActivity navigator, final ArrayList<AccountOption> options )
	{
		this.navigator = navigator;
		this.options = options;
	}

	private void onOptionClick( final AccountOption option, final View view )
	{
		AccountOptionCore.gotoOption( navigator, option.action, option.title );
	}

	@Override
	public void onBindViewHolder( final OptionHolder holder, final int position )
	{
		final AccountOption option = options.get( position );
		// The listener captures this row's option object, not its position, and is replaced on
		// every bind. A recycled holder therefore acts on the option most recently bound to it.
		holder.container.setOnClickListener( v -> onOptionClick( option, v ) );
		HomeLayoutBuilder.setTextWithDefaultColor( holder.iconLabel, option.icon );
		HomeLayoutBuilder.setTextWithDefaultColor( holder.titleLabel, option.title );
	}

	@Override
	public int getItemCount()
	{
		return options.size();
	}

	@Override
	public long getItemId( final int position )
	{
		// The ID is simply the position, so an ID follows the slot in the list rather than the
		// option it currently holds.
		return position;
	}

	@Override
	public OptionHolder onCreateViewHolder( final ViewGroup parent, final int viewType )
	{
		View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.account_option_item, parent, false );
		return new OptionHolder( view );
	}

	static class OptionHolder extends RecyclerView.ViewHolder
	{
		final TextView iconLabel, titleLabel;
		final View container;

		OptionHolder( View view )
		{
			super( view );
			iconLabel = view.findViewById( R.id.accountOptionLabelIcon );
			titleLabel = view.findViewById( R.id.accountOptionLabelTitle );
			container = view.findViewById( R.id.accountOptionItemContainer );
		}
	}

}
