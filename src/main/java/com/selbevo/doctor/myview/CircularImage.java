/*
 * An ImageView that paints its drawable as a circle: the image is scaled to cover the padded area,
 * centred, and drawn through a BitmapShader inside a circle of radius half the shorter side. The
 * shader is rebuilt only when the drawable object or padded size changes, and it stays in mPaint
 * with the drawable and size it was made for. onDraw never calls super, so ImageView's own
 * scaleType drawing is bypassed.
 */
package com.selbevo.doctor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按centerCrop铺满后裁成圆形
 */
public class CircularImage extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();
	// 当前着色器对应的图片和尺寸，变了才重建
	private Drawable mShaderDrawable;
	private int mShaderWidth;
	private int mShaderHeight;

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// The cache test uses object identity plus size; when buildShader fails nothing is drawn
		// this frame.
		if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
			if (!buildShader(drawable, width, height)) {
				return;
			}
		}
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mPaint);
	}

	private boolean buildShader(Drawable drawable, int width, int height) {
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			mShaderDrawable = null;
			mPaint.setShader(null);
			return false;
		}
		// centerCrop
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// The larger ratio makes the bitmap cover both sides. Example: a 200x100 bitmap in a
		// 100x100 area gets scale max(0.5, 1) = 1 and shifts left by (100 - 200) / 2 = -50, so the
		// middle 100 columns show.
		float scale = Math.max((float) width / bw, (float) height / bh);
		mMatrix.reset();
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(getPaddingLeft() + (width - bw * scale) / 2f,
				getPaddingTop() + (height - bh * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		mShaderDrawable = drawable;
		mShaderWidth = width;
		mShaderHeight = height;
		return true;
	}

	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size of their own, reporting -1 intrinsic size, are rendered at the
		// view size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// Out of memory gives null, which buildShader turns into clearing the shader.
			return null;
		}
		// The drawable's previous bounds are restored after rendering so its other drawing is
		// unaffected.
		Rect old = drawable.copyBounds();
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
