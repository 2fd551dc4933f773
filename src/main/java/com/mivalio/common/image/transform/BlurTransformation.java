/*
 * A Glide bitmap transformation that copies all pixels into an array and runs a sliding-window box
 * blur along rows. Each call writes its output transposed, so the second call of a pass blurs the
 * original columns and restores row order. The result goes into a pooled ARGB_8888 bitmap of the
 * input's size. equals, hashCode and the disk cache key depend on radius alone, so Glide reuses a
 * cached result only for the same radius.
 */
package com.mivalio.common.image.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the bitmap: two box-blur passes of the given radius in each direction (close to a Gaussian blur).
 */
public class BlurTransformation extends BitmapTransformation {
	private static final String ID = "com.mivalio.common.image.transform.BlurTransformation";
	private final int radius;

	public BlurTransformation(int radius) {
		this.radius = radius;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		int[] pixels = new int[width * height];
		// Holds the transposed image between the two calls of a pass, so pixels is back in width x
		// height row order after every pass.
		int[] buffer = new int[width * height];
		toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 2; pass++) {
			blurRowsTransposed(pixels, buffer, width, height, radius);
			blurRowsTransposed(buffer, pixels, height, width, radius);
		}
		// The result keeps the source size; outWidth and outHeight do not enter the computation.
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Box-blurs each row of in (width x height) and writes it as a column of out (height x width).
	 */
	private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
		// Samples per window; with radius 2 each output averages 5 pixels.
		int size = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Indices are clamped to the row, so the edge pixel repeats; with radius 2 the
				// first sum counts in[row] three times (i = -2, -1, 0).
				int p = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Integer division truncates each channel; alpha is read with >>> so that an
				// opaque 255 stays positive.
				out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
				// Slides the window one step: it adds the pixel entering on the right, clamped to
				// the last column, and drops the pixel at x - radius, clamped to column 0.
				int next = in[row + Math.min(x + radius + 1, width - 1)];
				int last = in[row + Math.max(x - radius, 0)];
				a += (next >>> 24) - (last >>> 24);
				r += ((next >> 16) & 0xff) - ((last >> 16) & 0xff);
				g += ((next >> 8) & 0xff) - ((last >> 8) & 0xff);
				b += (next & 0xff) - (last & 0xff);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
	}

	@Override
	public int hashCode() {
		return ID.hashCode() + radius;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
	}
}
