/*
 * Draws a header view over an ExpandableListView that shows the group of the first visible row,
 * and pushes it upward as the next group's row arrives. The list registers itself as its own
 * scroll listener and forwards each event to any outside listener. After each layout and scroll,
 * refreshHeader recomputes the header's group and vertical offset, and dispatchDraw paints the
 * header at that offset over the children. The header is measured with the list's specs and placed
 * at the top-left, and dispatchTouchEvent turns a tap on it into expanding or collapsing that
 * group.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题吸顶的ExpandableListView：第一个可见分组的标题固定画在顶部，下一个分组上来时把它往上推；
 * 点击吸顶标题展开/收起该分组
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** 返回吸顶用的标题View(只调用一次) */
		View getPinnedHeader();

		/** 把标题View更新为第firstVisibleGroupPos组 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private OnScrollListener mScrollListener;
	private View mHeaderView;
	private boolean mHeaderVisible;
	/**
	 * -1 means no group is bound yet, so the next refresh calls updatePinnedHeader.
	 */
	private int mHeaderGroup = -1;
	private int mHeaderOffset;
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;
	private boolean mHeaderTouched;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Registered through super because the overridden setOnScrollListener only stores an
		// outside listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener != null ? listener.getPinnedHeader() : null;
		mHeaderGroup = -1;
		// Gives the header layout params when it has none, so measureChild has params to read.
		if (mHeaderView != null && mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
		refreshHeader();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Resetting makes the header rebind after an adapter change even when the first group
		// index stays the same.
		mHeaderGroup = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 自己要监听滚动，外部的监听转发过去
		mScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The specs are kept so refreshHeader can re-measure the header between layouts; while
		// they are still 0, it skips that step.
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			layoutHeader();
			refreshHeader();
		}
	}

	private void layoutHeader() {
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			int save = canvas.save();
			// The offset is 0 or negative, so the header slides up by that amount and is clipped
			// to its own size.
			canvas.translate(0, mHeaderOffset);
			canvas.clipRect(0, 0, mHeaderView.getWidth(), mHeaderView.getHeight());
			mHeaderView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	/**
	 * 按当前第一个可见项更新吸顶标题的内容和位置
	 */
	private void refreshHeader() {
		if (mHeaderView == null || mHeaderUpdateListener == null || getExpandableListAdapter() == null) {
			mHeaderVisible = false;
			return;
		}
		int firstVisible = getFirstVisiblePosition();
		long packed = getExpandableListPosition(firstVisible);
		// A NULL position type means the first visible row is a list header or footer view, so no
		// group header is drawn.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			// 第一项是列表头或尾
			if (mHeaderVisible) {
				mHeaderVisible = false;
				invalidate();
			}
			return;
		}
		int group = getPackedPositionGroup(packed);
		if (group != mHeaderGroup) {
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
			mHeaderGroup = group;
		}
		if (mHeaderView.isLayoutRequested() && mWidthMeasureSpec != 0) {
			measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
			layoutHeader();
		}
		// 下一组(或列表尾)顶上来时把标题往上推
		int headerHeight = mHeaderView.getHeight();
		// The push boundary is the flat row of the next group or, after the last group, the first
		// footer position. Example: a header 40 high and that row's top at 25 give an offset of
		// -15; if the boundary row is not on screen, the offset stays 0.
		int nextFlat = group + 1 < getExpandableListAdapter().getGroupCount()
				? getFlatListPosition(getPackedPositionForGroup(group + 1))
				: getCount() - getFooterViewsCount();
		View next = getChildAt(nextFlat - firstVisible);
		int offset = 0;
		if (next != null && next.getTop() < headerHeight) {
			offset = next.getTop() - headerHeight;
		}
		mHeaderOffset = offset;
		mHeaderVisible = true;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 点击吸顶标题：展开/收起该组，并取消下面列表项的这次点击；拖动照常滚动列表
		if (mHeaderView != null && mHeaderVisible) {
			// The hit test uses the header as drawn, including its offset.
			boolean inHeader = ev.getY() >= mHeaderOffset && ev.getY() < mHeaderOffset + mHeaderView.getHeight()
					&& ev.getX() >= 0 && ev.getX() < mHeaderView.getWidth();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mHeaderTouched = inHeader;
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving past the touch slop hands the gesture back to ordinary list scrolling.
				if (mHeaderTouched && (Math.abs(ev.getX() - mDownX) > mTouchSlop
						|| Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
					mHeaderTouched = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mHeaderTouched && inHeader) {
					mHeaderTouched = false;
					// A cancel copy is sent through the list so the row under the header drops its
					// press and gets no click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					toggleHeaderGroup();
					return true;
				}
				mHeaderTouched = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mHeaderTouched = false;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void toggleHeaderGroup() {
		int group = mHeaderGroup;
		if (group < 0) {
			return;
		}
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			// After collapsing, the group is selected so the list moves to that group's row.
			setSelectedGroup(group);
		} else {
			expandGroup(group);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mHeaderView != null) {
			refreshHeader();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
