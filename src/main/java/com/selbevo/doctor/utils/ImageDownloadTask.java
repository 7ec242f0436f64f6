/*
 * Downloads an image from a URL on a background thread and then, on the UI thread, puts it into an
 * ImageView or shows a failure toast. execute takes the URL string first and the ImageView second.
 * The view is kept in a field so onPostExecute can reach it.
 */
package com.selbevo.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片并显示：execute(图片地址, ImageView)
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {
	private Context context;
	private ImageView imageView;

	public ImageDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		imageView = (ImageView) params[1];
		try {
			InputStream in = new URL((String) params[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A malformed URL or a network error ends here. Data that cannot be decoded makes
			// decodeStream return null, which also leads to the toast.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			ToastUtil.showToast(context, "图片加载失败");
		}
	}
}
