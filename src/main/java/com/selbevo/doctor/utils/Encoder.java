/*
 * Turns text into a QR code bitmap. Builder holds the colors, size and margin, with defaults of
 * black on white, 500 by 500 and margin 0. encode asks ZXing's QRCodeWriter for a module matrix
 * from UTF-8 text and paints each cell in one of the two colors.
 */
package com.selbevo.doctor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class Encoder {
	private final int backgroundColor;
	private final int codeColor;
	private final int width;
	private final int height;
	private final int padding;

	private Encoder(Builder builder) {
		backgroundColor = builder.backgroundColor;
		codeColor = builder.codeColor;
		width = builder.width;
		height = builder.height;
		padding = builder.padding;
	}

	/**
	 * 把内容编码为二维码位图，失败返回null
	 */
	public Bitmap encode(String content) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// ZXing's margin is the width of the quiet zone around the code, counted in modules.
		hints.put(EncodeHintType.MARGIN, padding);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// Uses the matrix size rather than the requested one, since the writer can return a
			// larger matrix when the requested size is too small for the code.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Row-major index: at width 500, the cell at x 3, y 2 lands at 1003.
					pixels[y * w + x] = matrix.get(x, y) ? codeColor : backgroundColor;
				}
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			return null;
		}
	}

	public static class Builder {
		private int backgroundColor = Color.WHITE;
		private int codeColor = Color.BLACK;
		private int width = 500;
		private int height = 500;
		private int padding;

		public Builder setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
			return this;
		}

		public Builder setCodeColor(int codeColor) {
			this.codeColor = codeColor;
			return this;
		}

		public Builder setOutputBitmapWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setOutputBitmapHeight(int height) {
			this.height = height;
			return this;
		}

		public Builder setOutputBitmapPadding(int padding) {
			this.padding = padding;
			return this;
		}

		public Encoder build() {
			return new Encoder(this);
		}
	}
}
