/*
 * Wraps an inflated card layout so that it shows a header label and an optional content view,
 * which the header expands and collapses. setup binds the label and content and always leaves the
 * card collapsed. The expanded state is stored in the header's tag: expand and collapse write it,
 * and the default click handler reads it. setup must run before expand, because the header, icon
 * and separator views are looked up only during binding.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jamedad.R;

public class ExpandableCardView {
	private ViewGroup container;
	private LinearLayout contentRoot;
	private ConstraintLayout headContainer;
	private TextView icon;
	private TextView label;
	private View content;
	private ImageView separator;

	public ExpandableCardView(ViewGroup container) {
		this.container = container;
		this.contentRoot = container.findViewById(R.id.expandableCardViewRoot);
	}

	private void findViews() {
		headContainer = container.findViewById(R.id.expandableCardViewHeadContainer);

		icon = container.findViewById(R.id.expandableCardViewIcon);
		label = container.findViewById(R.id.expandableCardViewLabelHead);
		separator = container.findViewById(R.id.expandableCardSeparator);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes any earlier content view first, so repeated setup calls leave only one content child
	 * from this class in contentRoot. A listener passed by the caller replaces the built-in toggle
	 * entirely.
	 */
	private void bindContent(String labelText, View contentView, View.OnClickListener onClickListener) {
		findViews();
		HomeLayoutBuilder.setTextWithDefaultColor(label, labelText);

		if (content != null)
			contentRoot.removeView(content);

		content = contentView;
		if (contentView != null)
			contentRoot.addView(contentView);

		// Collapsing here also sets the header tag to 0. onHeadClick casts that tag to int, so it
		// relies on the tag being set before the first click.
		collapse();

		if (onClickListener != null)
			headContainer.setOnClickListener(onClickListener);
		else
			headContainer.setOnClickListener(this::onHeadClick);
	}

	private void onHeadClick(View view) {
		// the head's tag holds the state: 0 collapsed, 1 expanded
		if ((int) headContainer.getTag() == 0) {
			expand();
		} else
			collapse();
	}

	public void expand() {
		headContainer.setTag(1);
		icon.setText("\uE809");
		if (content != null) {
			content.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
		} else
			separator.setVisibility(View.GONE);
	}

	private void collapse() {
		headContainer.setTag(0);
		icon.setText("\uE80A");
		if (content != null) {
			content.setVisibility(View.GONE);
			separator.setVisibility(View.INVISIBLE);
		} else
			separator.setVisibility(View.GONE);
	}

	public void setup(String labelText, View contentView, View.OnClickListener onClickListener) {
		bindContent(labelText, contentView, onClickListener);
	}
}
