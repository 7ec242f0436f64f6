/*
 * A self-drawn 20dp check box: a grey rounded outline when unchecked, a green rounded square with
 * a white tick when checked. toggle() flips mChecked and invalidates, and onDraw draws the largest
 * square that fits inside the padding, centred.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selbevo.doctor.R;

/**
 * 自绘的勾选框：未选中是灰色方框，选中是绿底白勾；toggle()切换
 */
public class CheckBoxSample extends View {

	private static final int SIZE_DP = 20;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mTick = new Path();
	private boolean mChecked;

	public CheckBoxSample(Context context) {
		super(context);
	}

	public CheckBoxSample(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 切换选中状态
	 */
	public void toggle() {
		mChecked = !mChecked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = dp(SIZE_DP);
		// Padding is added to the 20dp content, and resolveSize then honours exact or at-most
		// specs from the parent.
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float side = Math.min(w, h);
		if (side <= 0) {
			return;
		}
		// The stroke scales with the box but is at least 1px, e.g. a 60px side gives 5px;
		// insetting mRect by half of it keeps the outline inside the square.
		float stroke = Math.max(1f, side / 12f);
		float left = getPaddingLeft() + (w - side) / 2f;
		float top = getPaddingTop() + (h - side) / 2f;
		mRect.set(left + stroke / 2, top + stroke / 2, left + side - stroke / 2, top + side - stroke / 2);
		float corner = side / 6f;
		int green = getResources().getColor(R.color.all_green);
		if (mChecked) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(green);
			canvas.drawRoundRect(mRect, corner, corner, mPaint);
			// 白色的勾
			mTick.reset();
			// Tick points are fractions of side, so on a 60px box it runs from (15, 31.2) to
			// (25.8, 42) to (45.6, 19.8) relative to the box corner.
			mTick.moveTo(left + side * 0.25f, top + side * 0.52f);
			mTick.lineTo(left + side * 0.43f, top + side * 0.70f);
			mTick.lineTo(left + side * 0.76f, top + side * 0.33f);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(stroke * 1.5f);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setColor(Color.WHITE);
			canvas.drawPath(mTick, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(stroke);
			mPaint.setColor(getResources().getColor(R.color.Grey));
			canvas.drawRoundRect(mRect, corner, corner, mPaint);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
