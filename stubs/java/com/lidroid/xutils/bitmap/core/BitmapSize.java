/*
 * Stand-in for the xUtils library's BitmapSize (com.lidroid.xutils.bitmap.core): a width and height in pixels.
 */
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

	private final int mWidth;

	private final int mHeight;

	public BitmapSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** This size divided by the factor. */
	public BitmapSize scaleDown(int factor) {
		return new BitmapSize(mWidth / factor, mHeight / factor);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
