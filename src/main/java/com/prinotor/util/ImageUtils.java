package com.prinotor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the system camera or gallery for a photo. Results come back to the activity with
 * request code 5001 (camera, written to imageUriFromCamera) or 5002 (gallery, in the result's
 * data Uri).
 */
public class ImageUtils {
	private static final int GET_IMAGE_BY_CAMERA = 5001;
	private static final int GET_IMAGE_FROM_PHONE = 5002;

	/** Where the last camera request asked the photo to be written. */
	public static Uri imageUriFromCamera;

	public static void openCameraImage(Activity activity) {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		imageUriFromCamera = Uri.fromFile(new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
	}
}
