// Replacement for pull-to-refresh's PullToRefreshBase: wraps a scrollable view; dragging down at its top or up at its bottom past a threshold fires OnRefreshListener2 (written from this app's calls).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0;
	private static final int START = 1; // pulled down at the top
	private static final int END = 2; // pulled up at the bottom
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final Indicator header;
	private final Indicator footer;
	private final int touchSlop;
	private final int releaseDistance;
	private final int refreshingHeight;

	private OnRefreshListener2<T> listener;
	private int refreshing = NONE;
	private int dragging = NONE;
	private float downX;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0); // padding from XML belongs to the inner view
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = dp(context, 48);
		refreshingHeight = dp(context, 40);

		header = new Indicator(context, "Pull to refresh...", "Release to refresh...", "Refreshing...");
		footer = new Indicator(context, "Pull to load more...", "Release to load more...", "Loading...");
		refreshableView = createRefreshableView(context, attrs);

		addView(header.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** Creates the wrapped view; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view is scrolled to its very top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view is scrolled to its very bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LabelProxy(includeStart ? header : null, includeEnd ? footer : null);
	}

	public boolean isRefreshing() {
		return refreshing != NONE;
	}

	/** Ends a refresh started by a pull; does nothing when no refresh is running. */
	public void onRefreshComplete() {
		if (refreshing == NONE) {
			return;
		}
		refreshing = NONE;
		header.hide();
		footer.hide();
	}

	/** Acts as if the user pulled down at the top and released: shows the refreshing header and calls onPullDownToRefresh. */
	public void pullDown() {
		startRefresh(START);
	}

	/** Acts as if the user pulled up at the bottom and released: shows the refreshing footer and calls onPullUpToRefresh. */
	public void pullUp() {
		startRefresh(END);
	}

	private void startRefresh(int direction) {
		dragging = NONE;
		refreshing = direction;
		Indicator shown = direction == START ? header : footer;
		(direction == START ? footer : header).hide();
		shown.show(shown.refreshingLabel, refreshingHeight);
		OnRefreshListener2<T> l = listener;
		if (l != null) {
			if (direction == START) {
				l.onPullDownToRefresh(this);
			} else {
				l.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing != NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dragging == NONE) {
				dragging = detectDrag(ev);
			}
			return dragging != NONE;
		default:
			dragging = NONE;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing != NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging == NONE) {
				dragging = detectDrag(ev);
			}
			if (dragging != NONE) {
				int distance = pullDistance(ev);
				Indicator ind = dragging == START ? header : footer;
				ind.show(distance >= releaseDistance ? ind.releaseLabel : ind.pullLabel, distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging != NONE) {
				int direction = dragging;
				if (pullDistance(ev) >= releaseDistance && listener != null) {
					startRefresh(direction);
				} else {
					dragging = NONE;
					header.hide();
					footer.hide();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging != NONE) {
				dragging = NONE;
				header.hide();
				footer.hide();
			}
			return true;
		default:
			return true;
		}
	}

	private int detectDrag(MotionEvent ev) {
		float dy = ev.getY() - downY;
		float dx = ev.getX() - downX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return NONE;
		}
		if (dy > 0 && isReadyForPullStart()) {
			return START;
		}
		if (dy < 0 && isReadyForPullEnd()) {
			return END;
		}
		return NONE;
	}

	private int pullDistance(MotionEvent ev) {
		float dy = ev.getY() - downY;
		float d = dragging == START ? dy : -dy;
		return d <= 0 ? 0 : (int) (d / FRICTION);
	}

	private static int dp(Context context, int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	/** The header or footer strip: one TextView showing the current label. */
	private static final class Indicator {
		final TextView view;
		CharSequence pullLabel;
		CharSequence releaseLabel;
		CharSequence refreshingLabel;

		Indicator(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			pullLabel = pull;
			releaseLabel = release;
			refreshingLabel = refreshing;
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.GRAY);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			view.setSingleLine(true);
			view.setVisibility(View.GONE);
		}

		void show(CharSequence label, int height) {
			view.setText(label);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null && lp.height != height) {
				lp.height = height;
				view.setLayoutParams(lp);
			}
			view.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		}

		void hide() {
			view.setVisibility(View.GONE);
		}
	}

	private static final class LabelProxy implements ILoadingLayout {
		private final List<Indicator> targets = new ArrayList<Indicator>();

		LabelProxy(Indicator start, Indicator end) {
			if (start != null) {
				targets.add(start);
			}
			if (end != null) {
				targets.add(end);
			}
		}

		@Override
		public void setPullLabel(CharSequence label) {
			for (Indicator i : targets) {
				i.pullLabel = label;
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			for (Indicator i : targets) {
				i.refreshingLabel = label;
			}
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			for (Indicator i : targets) {
				i.releaseLabel = label;
			}
		}
	}
}
