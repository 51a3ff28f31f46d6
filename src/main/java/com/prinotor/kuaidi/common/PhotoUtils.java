package com.prinotor.kuaidi.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows an image through Universal Image Loader: a web address as it is, a local file path, or a
 * drawable resource id given as text.
 */
public class PhotoUtils {

	public enum UriType {
		HTTP, FILE, DRAWABLE
	}

	public static void showPhoto(ImageLoader imageLoader, UriType type, String uri, ImageView imageView,
			Context context) {
		showPhoto(imageLoader, type, uri, imageView, null, context);
	}

	/** A null options uses the loader's default options. */
	public static void showPhoto(ImageLoader imageLoader, UriType type, String uri, ImageView imageView,
			DisplayImageOptions options, Context context) {
		imageLoader.displayImage(wrap(type, uri), imageView, options);
	}

	private static String wrap(UriType type, String uri) {
		switch (type) {
		case FILE:
			return "file://" + uri;
		case DRAWABLE:
			return "drawable://" + uri;
		default:
			return uri;
		}
	}
}
