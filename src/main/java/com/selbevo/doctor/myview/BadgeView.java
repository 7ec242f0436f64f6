/*
 * A TextView styled as a red rounded badge with white bold centred text and an 18dp minimum size,
 * placed at the top right of another view. setTargetView swaps the target for a private
 * FrameLayout subclass in the same slot, puts the target inside and lays the badge over it; later
 * calls on that target reuse the container. setBadgeMargin depends on the FrameLayout params set
 * in the constructor.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbevo.doctor.R;

/**
 * 红底白字的数字角标，叠在目标View的右上角
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setPadding(dp(5), 0, dp(5), 0);
		setMinWidth(dp(18));
		setMinHeight(dp(18));
		// The radius is half the 18dp minimum height, so a single digit draws as a circle and
		// longer text as a pill.
		float r = dp(9);
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		bg.getPaint().setColor(context.getResources().getColor(R.color.red));
		setBackgroundDrawable(bg);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(lp);
	}

	/**
	 * 显示的数字
	 */
	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	/**
	 * 角标到目标View边缘的距离，单位dp
	 */
	public void setBadgeMargin(int leftDp, int topDp, int rightDp, int bottomDp) {
		// The constructor installed FrameLayout params and the container keeps them, so this cast
		// holds.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = dp(leftDp);
		lp.topMargin = dp(topDp);
		lp.rightMargin = dp(rightDp);
		lp.bottomMargin = dp(bottomDp);
		setLayoutParams(lp);
	}

	/**
	 * 把角标放到target上：target换成一个FrameLayout(占target原来的位置和布局参数)，target和角标都放进去
	 */
	public void setTargetView(View target) {
		// Detaching first lets the badge move between targets; a null target simply removes it.
		ViewParent current = getParent();
		if (current instanceof ViewGroup) {
			((ViewGroup) current).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent parent = target.getParent();
		// A target wrapped by an earlier call reuses its container, so wrappers never nest; a
		// target without a parent gets no badge.
		if (parent instanceof BadgeContainer) {
			((BadgeContainer) parent).addView(this);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			group.removeView(target);
			BadgeContainer container = new BadgeContainer(getContext());
			if (targetParams != null) {
				// The container takes the target's index and original params so the parent places
				// it where the target was.
				group.addView(container, index, targetParams);
			} else {
				group.addView(container, index);
			}
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5, truncated to 8px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	// 包住目标View和角标的容器
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
