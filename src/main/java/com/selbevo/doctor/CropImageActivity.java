/*
 * Crops an image file to its centered square and returns the saved result. onCreate decodes the
 * "PATH" extra through cropSquare. cropSquare reads the bounds first, decodes with a power-of-two
 * sample size, cuts the middle square and scales it down to at most 800 pixels a side. Confirming
 * writes that bitmap as a JPEG into a cache directory and returns its absolute path under "PATH"
 * with RESULT_OK. Cancel, back or an unreadable file return RESULT_CANCELED.
 */
package com.selbevo.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selbevo.doctor.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：取图片中间的正方形，确定后保存为临时jpg，返回其路径"PATH"
 */
public class CropImageActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.iv_crop)
	private ImageView iv_crop;

	private static final int MAX_SIDE = 800;

	private Bitmap cropBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image);
		ViewUtils.inject(this);
		title.setText("裁剪图片");
		back_button.setImageResource(R.drawable.icon_back);

		String path = getIntent().getStringExtra("PATH");
		if (!TextUtils.isEmpty(path)) {
			cropBitmap = cropSquare(path);
		}
		// Covers both a missing path and a failed decode.
		if (cropBitmap == null) {
			ToastUtil.showToast(getApplicationContext(), "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		iv_crop.setImageBitmap(cropBitmap);
	}

	/**
	 * 读取图片并裁剪出中间的正方形，边长不超过MAX_SIDE
	 */
	private Bitmap cropSquare(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the dimensions are filled in; a file that is not an
		// image leaves them non-positive.
		decode(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int side = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample while the sampled side would stay at least MAX_SIDE: a 3000-pixel
		// short side stops at 2 (1500 pixels), while a 1000-pixel side stays at 1.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = decode(path, opts);
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int size = Math.min(w, h);
		// The offsets center the square; for 1500x2000 it starts at (0, 250) with side 1500.
		Bitmap square = Bitmap.createBitmap(src, (w - size) / 2, (h - size) / 2, size, size);
		if (size > MAX_SIDE) {
			// Example: a 1500 side becomes 800x800; sides up to 800 are kept as they are.
			Bitmap scaled = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
			// createBitmap may return the source itself when the crop covers the whole image, so
			// recycling is guarded to avoid freeing a bitmap still in use.
			if (square != src) {
				square.recycle();
			}
			square = scaled;
		}
		if (square != src) {
			src.recycle();
		}
		return square;
	}

	private Bitmap decode(String path, BitmapFactory.Options opts) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 确定：保存裁剪后的图片并返回路径
	 */
	@OnClick(R.id.tv_confirm)
	private void tv_confirm(View v) {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		// A timestamped name keeps each confirm from overwriting an earlier crop.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			// On a write error the screen stays open so the user can try again.
			ToastUtil.showToast(getApplicationContext(), "图片保存失败");
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("PATH", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 取消
	 */
	@OnClick({R.id.tv_cancel, R.id.back_button})
	private void tv_cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
