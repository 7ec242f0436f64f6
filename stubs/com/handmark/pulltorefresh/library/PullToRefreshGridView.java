// Replacement for pull-to-refresh's PullToRefreshGridView: a PullToRefreshBase around a GridView built from the same XML attributes (written from this app's calls).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = attrs == null ? new GridView(context) : new GridView(context, attrs);
		// the id, visibility and background from XML stay on this wrapper only
		grid.setId(View.NO_ID);
		grid.setVisibility(View.VISIBLE);
		grid.setBackground(null);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (grid.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = grid.getChildAt(0);
		return first == null || first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = adapter.getCount() - 1;
		int lastVisible = grid.getLastVisiblePosition();
		if (grid.getChildCount() == 0 || lastVisible < last) {
			return false;
		}
		View lastChild = grid.getChildAt(lastVisible - grid.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
