package com.prinotor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.prinotor.kuaidi.SelectAddressActivity;

import java.io.File;

/**
 * Bitmap decoding and image file helpers.
 */
public class BitmapUtil {

	/** Decodes the file scaled down to about reqWidth x reqHeight; null when it cannot be read. */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		if (filePath == null) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = SelectAddressActivity.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The file path behind a file:// Uri, or the media store's data column of a content:// Uri;
	 * "" when it cannot be resolved (yet).
	 */
	public static String UriConversionAbsoluteURL(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						String path = cursor.getString(0);
						if (path != null) {
							return path;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return "";
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}
}
