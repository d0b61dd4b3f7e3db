/*
 * Adds outer spacing to RecyclerView items and leaves no gaps between neighbours. In horizontal
 * mode (horizontalSpacing above 0), only the first and last items get side spacing, swapped for
 * right-to-left layouts. In grid mode, first-row items get topSpacing and last-row items get
 * bottomSpacing, with the row width taken either from a fixed span count or from a per-view-type
 * lookup.
 */
package app.ui;

import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.torravel.prestashop.G;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	private final int spanCount;
	private final int topSpacing;
	private int bottomSpacing;
	private int horizontalSpacing;
	/**
	 * Maps an item view type to its span count; when this map is non-null it is used instead of
	 * spanCount.
	 */
	private final SparseIntArray spanCountByType;

	public SpacingItemDecoration(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		spanCountByType = null;
		spanCount = 0;
		topSpacing = 0;
	}

	public SpacingItemDecoration(int spanCount, int topSpacing, int bottomSpacing) {
		this.spanCount = spanCount;
		spanCountByType = null;
		this.topSpacing = topSpacing;
		this.bottomSpacing = bottomSpacing;
	}

	SpacingItemDecoration(SparseIntArray spanCountByType, int topSpacing, int bottomSpacing) {
		spanCount = 0;
		this.spanCountByType = spanCountByType;
		this.topSpacing = topSpacing;
		this.bottomSpacing = bottomSpacing;
	}

	/**
	 * Rows are counted by ceiling division. For example, 7 items with span 3 make 3 rows: position
	 * 6 (one-based 7) is in row 3 and counts as last, while position 5 (one-based 6) is in row 2.
	 */
	private boolean isLastRow(RecyclerView.Adapter adapter, Integer itemSpanCount, int itemPosition) {
		int pos = itemPosition + 1;//making position one based
		int count = adapter.getItemCount();
		//calculating count of rows
		int itemRowCount = (count / itemSpanCount) + (count % itemSpanCount > 0 ? 1 : 0);
		//calculating current item's row number
		int itemRowNumber = (pos / itemSpanCount) + (pos % itemSpanCount > 0 ? 1 : 0);
		return itemRowCount == itemRowNumber;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.Adapter adapter = parent.getAdapter();
		if (adapter == null)
			return;

		int itemCount = adapter.getItemCount();
		int itemPosition = parent.getChildAdapterPosition(view);

		if (horizontalSpacing > 0) {
			// horizontal list: only the outer ends get spacing, mirrored for RTL
			int left = 0, right = 0;
			if (itemPosition == 0) {
				left = G.isRtl() ? 0 : horizontalSpacing;
				right = G.isRtl() ? horizontalSpacing : 0;
			} else if (itemPosition == itemCount - 1) {
				left = G.isRtl() ? horizontalSpacing : 0;
				right = G.isRtl() ? 0 : horizontalSpacing;
			}

			outRect.left = left;
			outRect.right = right;

		} else {
			int itemSpanCount = spanCountByType == null ? spanCount: spanCountByType.get(adapter.getItemViewType(itemPosition));
			// Positions below the item's span count fill the first row, so span 2 gives top
			// spacing to positions 0 and 1.
			if (itemPosition < itemSpanCount) {
				//on first row
				outRect.top = topSpacing;
			}
			if (isLastRow(adapter, itemSpanCount, itemPosition)) {
				outRect.bottom = bottomSpacing;
			}
		}
	}

	/**
	 * Changes bottomSpacing after construction; the new value applies the next time getItemOffsets
	 * runs.
	 */
	void reduceBottomSpacing(int how_much) {
		bottomSpacing -= how_much;
	}

	void addBottomSpacing(int how_much) {
		bottomSpacing += how_much;
	}
}
