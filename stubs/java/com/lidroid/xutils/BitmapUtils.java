/*
 * Stand-in for the xUtils library's BitmapUtils (com.lidroid.xutils): shows an image in an ImageView,
 * scaled down to fit the configured largest size. The image is a local file path, or an http(s) URL
 * (the callers pass those), read on a worker thread and decoded with BitmapFactory; the bitmap is
 * set on the main thread. An image that cannot be read leaves the view as it was.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	private BitmapSize mMaxSize;

	public BitmapUtils(Context context) {
		mMaxSize = BitmapCommonUtils.getScreenSize(context);
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		mMaxSize = maxSize;
		return this;
	}

	public void display(final ImageView view, final String uri) {
		final BitmapSize max = mMaxSize;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, max);
				if (bitmap != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	private static Bitmap load(String uri, BitmapSize max) {
		byte[] data;
		try {
			InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / sample > max.getWidth() || options.outHeight / sample > max.getHeight()) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
