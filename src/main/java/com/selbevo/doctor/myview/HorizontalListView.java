/*
 * Lays every adapter item out in one row, left to right, and scrolls that row by moving the view's
 * own scrollX, kept between 0 and the content width minus the visible width. The data observer and
 * setAdapter set mDataChanged, and the next onLayout then rebuilds one child per item through
 * fillChildren. A touch becomes a drag once it passes the slop, and on release a fling that
 * computeScroll advances each frame; with no drag it is a tap that clickAt turns into
 * performItemClick.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向列表：适配器的各项从左到右排成一行，左右拖动/快速滑动，点击时回调OnItemClickListener(被点的子View和位置)
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/**
	 * Both callbacks only mark the data dirty and ask for layout; children are rebuilt in
	 * onLayout, not here.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	private final OverScroller mScroller;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMaxFling;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private int mContentWidth;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Dropping the children keeps views built by the old adapter from reaching the new one as
		// convertView, and the scroll position restarts at 0.
		removeAllViewsInLayout();
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Child index equals adapter position because onLayout creates one child per item; before
		// the first layout there is no child and the call does nothing.
		View child = getChildAt(position);
		if (child != null) {
			mScroller.forceFinished(true);
			scrollTo(clamp(child.getLeft() - getPaddingLeft()), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// 高度取第一项的高度
			int childHeight = 0;
			if (mAdapter != null && mAdapter.getCount() > 0) {
				// Measures the existing first child when the data is unchanged, otherwise a
				// freshly built view for item 0. Example: an item 80 high with padding 10 top and
				// bottom wants 100; under AT_MOST 90 the height is 90.
				View first = getChildCount() > 0 && !mDataChanged ? getChildAt(0) : mAdapter.getView(0, null, this);
				first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				childHeight = first.getMeasuredHeight();
			}
			int wanted = childHeight + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			mContentWidth = 0;
			return;
		}
		if (mDataChanged || getChildCount() != mAdapter.getCount()) {
			fillChildren();
			mDataChanged = false;
		}
		int childHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureItem(child, childHeight);
			int w = child.getMeasuredWidth();
			// Children are packed edge to edge; with left padding 8 and widths 50 and 60 they
			// start at 8 and 58, and mContentWidth becomes 110.
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		mContentWidth = x - getPaddingLeft();
		if (getScrollX() != clamp(getScrollX())) {
			scrollTo(clamp(getScrollX()), 0);
		}
	}

	// 按位置取适配器的View，旧的子View作为convertView复用
	private void fillChildren() {
		int count = mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		// Old children are reused index for index only when all items share one view type;
		// otherwise the child at index i could be of a different type than item i needs.
		boolean reuse = mAdapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			View convert = reuse && i < old.length ? old[i] : null;
			View child = mAdapter.getView(i, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	private void measureItem(View child, int height) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Only a positive layout width is exact; WRAP_CONTENT and MATCH_PARENT are negative
		// constants, so both measure unconstrained. Height is always exact: the row height, or a
		// smaller positive layout height.
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(Math.min(lp.height, height), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
	}

	private int maxScroll() {
		// Example: content 500 wide in a visible area 300 wide gives 200; content narrower than
		// the area gives 0.
		int visible = getWidth() - getPaddingLeft() - getPaddingRight();
		return Math.max(0, mContentWidth - visible);
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch that lands during a fling stops it and counts as a drag at once, so catching
			// the list never becomes an item click.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			if (mDragging) {
				// Moving the finger left gives a positive dx and raises scrollX. The first step
				// after the slop is zero because startDragIfMoved has just set mLastX to the
				// current point.
				int dx = (int) (mLastX - ev.getX());
				scrollTo(clamp(getScrollX() + dx), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFling) {
					// Velocity is negated because a rightward swipe must lower scrollX. The fling
					// is bounded to 0 through maxScroll, and a velocity at or below the minimum
					// fling simply stops the list.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
					postInvalidate();
				}
			} else {
				clickAt(ev.getX());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void startDragIfMoved(float x) {
		if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
			mDragging = true;
			mLastX = x;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// 找到点中的子View并回调
	private void clickAt(float x) {
		// Converts the touch to content coordinates; with scrollX 120, a tap at x 30 hits the
		// child that covers 150.
		int contentX = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
