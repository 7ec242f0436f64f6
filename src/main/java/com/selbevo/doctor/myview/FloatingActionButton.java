/*
 * An ImageView that paints a green circle behind its icon, darker while pressed, at 56dp by
 * default. The constructor sets scaleType and 14dp padding only when the layout XML leaves them
 * out, and on API 21 and above adds an oval outline and 6dp elevation so the shadow follows the
 * circle. drawableStateChanged invalidates so the press colour appears.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.selbevo.doctor.R;

/**
 * 悬浮的圆形按钮：绿色圆底，图标(android:src)居中
 */
public class FloatingActionButton extends ImageView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final int SIZE_DP = 56;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor;
	private int mPressedColor;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColor = context.getResources().getColor(R.color.all_green);
		// 按下时颜色加深
		mPressedColor = darker(mColor);
		// Only padding and paddingLeft are checked below, so other per-side padding from XML is
		// replaced by 14dp.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
			setScaleType(ScaleType.CENTER_INSIDE);
		}
		if (attrs == null || (attrs.getAttributeValue(ANDROID_NS, "padding") == null
				&& attrs.getAttributeValue(ANDROID_NS, "paddingLeft") == null)) {
			int p = dp(14);
			setPadding(p, p, p, p);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// The outline is the centred square of the shorter side, matching the circle
					// drawn in onDraw.
					int size = Math.min(view.getWidth(), view.getHeight());
					int left = (view.getWidth() - size) / 2;
					int top = (view.getHeight() - size) / 2;
					outline.setOval(left, top, left + size, top + size);
				}
			});
			setElevation(dp(6));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时取56dp
		int size = dp(SIZE_DP);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// The circle is drawn before super.onDraw so the icon sits on top.
		mPaint.setColor(isPressed() ? mPressedColor : mColor);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private static int darker(int color) {
		int a = color >>> 24;
		// Each channel is scaled by 4/5 with integer division and alpha kept, e.g. 200 becomes 160
		// and 255 becomes 204; >>> avoids sign extension of alpha.
		int r = ((color >> 16) & 0xFF) * 4 / 5;
		int g = ((color >> 8) & 0xFF) * 4 / 5;
		int b = (color & 0xFF) * 4 / 5;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
