package com.prinotor.contact.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage.
 */
public class FileUtil {

	/**
	 * Returns the app folder on external storage, ending with a separator so that a file name can
	 * be appended directly. The folder is not created here.
	 */
	public static String getFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "prinotorKuaidi"
				+ File.separator;
	}
}
