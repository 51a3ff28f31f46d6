package com.prinotor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Key/value settings kept in a properties file in the app's private files folder.
 */
public class AppConfig {
	private static final String CONFIG_FILE = "app_config.properties";
	private static AppConfig appConfig;
	private Context mContext;

	private AppConfig() {
	}

	public static synchronized AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		appConfig.mContext = context;
		return appConfig;
	}

	/** All stored settings; empty when none are stored. */
	public synchronized Properties get() {
		Properties props = new Properties();
		File file = getFile();
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	/** The stored value, or null when the key is absent. */
	public synchronized String get(String key) {
		return get().getProperty(key);
	}

	/** Adds or replaces the given settings and saves. */
	public synchronized void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		save(props);
	}

	public synchronized void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		save(props);
	}

	public synchronized void remove(String... keys) {
		Properties props = get();
		for (String key : keys) {
			props.remove(key);
		}
		save(props);
	}

	private File getFile() {
		return new File(mContext.getFilesDir(), CONFIG_FILE);
	}

	private void save(Properties props) {
		try {
			FileOutputStream out = new FileOutputStream(getFile());
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
