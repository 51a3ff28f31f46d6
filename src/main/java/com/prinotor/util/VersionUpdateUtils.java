/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK with a
 * progress dialog, checks that its package name and signatures match the installed app, and then
 * starts the system installer. getHttpUpdate reads the installed versionCode, sends the version
 * request and starts a 10-second watchdog thread. A failed request retries every second until
 * isTimeOut is set, either by a valid response or by the watchdog's NET_TIMEOUT message. The
 * download thread reports to MyHandler through sendMessage with codes 1 (total length), 2 (bytes
 * so far) and 3 (finished). The handler updates the dialog views and launches the install, so the
 * request callback, download thread and handler all share this object's fields.
 */
package com.prinotor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinotor.contact.util.FileUtil;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.VersionUpdateCommand;
import com.prinotor.kuaidi.R;
import com.prinotor.update.Updateialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 版本更新辅助类
 */
public class VersionUpdateUtils {
	private final String TAG = VersionUpdateUtils.class.getSimpleName();

	private TextView updateDownlength;
	private TextView updateFilelength;
	private ProgressBar updateProgress;

	private Activity mContext;
	private int versionCode;
	private String download;
	private String versionName;
	private File file;
	private String description;
	private Dialog downloadDialog;
	/**
	 * Byte count from the server's Content-Length, set before message 1 is sent; it is -1 when the
	 * server sends no length.
	 */
	private long length = 0;

	private Updateialog d7hDialog;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates this object, and it holds this object only through a SoftReference.
	 */
	MyHandler mHandler = new MyHandler(this);

	/**
	 * Message code for the watchdog, kept distinct from the download codes 1 to 3.
	 */
	private static final int NET_TIMEOUT = 1027;
	private boolean isUrlError = true;
	/**
	 * Set by a valid response or by the watchdog; while it is false, failed version requests keep
	 * retrying.
	 */
	private boolean isTimeOut = false;

	private UpdateHDialogListener listener;

	
	// autoUpdate 为 true：有新版本时弹出版本更新提示
	public void getHttpUpdate(final Activity context, boolean autoUpdate,
			UpdateHDialogListener listener) {
		this.listener = listener;
		// Rebuilds the handler if its back reference was cleared, before any callback can post to
		// it.
		ismHandlerNull();
		mContext = context;
		try {
			// The installed versionCode is the baseline that the server's versionCode must exceed;
			// if this lookup fails, the exception is swallowed and no request is sent.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			versionCode = pi.versionCode;
			getVersionInfo(mContext, autoUpdate);
		} catch (Exception e) {
		}
		// Starts the 10-second watchdog; thread is a single field, so a second getHttpUpdate on
		// the same instance throws IllegalThreadStateException here.
		thread.start();
	}

	/**
	 * 从网络获取版本信息(Json, 版本数据在 "data" 字段中)
	 */
	public void getVersionInfo(final Activity context, final boolean autoUpdate) {
		VersionUpdateCommand command = new VersionUpdateCommand(context,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only an errorCode of "200" counts as success; any other value reports
						// false to the listener.
						if (GsonUtils.code(content, "errorCode").equals("200")) {
							Log.d("返回的更新信息", jsonvalue.toString());
							JSONObject data = jsonvalue
									.optJSONObject("data");
							download = data.optString("download");
							String version = data.optString("versionCode");
							versionName = data.optString("versionName");
							description = data.optString("description");
							Log.e("", description);
							// Marking the request as answered stops both the watchdog report and
							// the retry loop.
							isTimeOut = true;
							// An empty versionCode leaves versionNum at 0, so it never exceeds the
							// installed code; for example, server 12 against installed 11 shows
							// the dialog.
							int versionNum = 0;
							if (!StringUtils.empty(version)) {
								versionNum = Integer.valueOf(version);
							}
							// With autoUpdate false, nothing is shown and the listener is not
							// called.
							if (autoUpdate) {
								if (versionNum > versionCode) {
									showDialog(versionName, listener);
									if (listener != null) {
										listener.onResultIsUpdate(true);
									}
								} else {// 不弹出版本更新提示
									if (listener != null) {
										listener.onResultIsUpdate(false);
									}
								}
							}
						} else {
							if (listener != null) {
								listener.onResultIsUpdate(false);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// 一秒后重试，10 秒超时后不再重试
						if (!isTimeOut) {
							// Retries one second later on the handler's thread and repeats until
							// isTimeOut becomes true.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getVersionInfo(context, autoUpdate);
								}
							}, 1000);
						}
					}
				});
		command.Excute();
	}

	/**
	 * 下载apk安装
	 */
	private void download(final String urlStr, final String versionName) {
		// Opens one connection only to read the content length, then reads the body through a
		// second stream from the same URL.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The length is read before the body so that message 1 can size the progress
					// bar first.
					length = conn.getContentLength();
					sendMessage(1, null);
					InputStream is = new URL(urlStr).openStream();
					// The path is FileUtil.getFilePath() followed by "zmkd", the version name and
					// ".apk"; an existing file with that name is overwritten.
					file = new File(FileUtil.getFilePath() + "zmkd"
							+ versionName + ".apk");
					File parentFile = file.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					int len;
					byte[] buffer = new byte[1024];
					long allLen = 0;
					// Copies in 1 KB chunks and posts the running total after each chunk, so a 3
					// MB file sends about 3000 progress messages.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						allLen += len;
						sendMessage(2, allLen);
						Log.d("EEEEEEEE", allLen + "");
					}
					fos.flush();
					fos.close();
					// The stream is closed before the check so that the package parser reads the
					// whole file; a mismatched APK is deleted and sent to the failure path.
					if (!isSignedAsInstalledApp(file)) {
						file.delete();
						throw new IOException("apk package or signature mismatch");
					}
					sendMessage(3, null);

				} catch (Exception e) {
					e.printStackTrace();
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					// A Looper is prepared on this worker thread before ToastUtil.show, and loop()
					// then keeps the thread processing its messages.
					Looper.prepare();
					ToastUtil.show(mContext, "更新失败");
					Looper.loop();
				}
				super.run();
			}
		}.start();

	}

	/**
	 * True only if the archive parses, declares this app's package name, has at least one
	 * signature, and its signature set equals the installed one; comparing HashSets ignores order
	 * and duplicates.
	 */
	private boolean isSignedAsInstalledApp(File apk) throws Exception {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null
				|| !mContext.getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
				PackageManager.GET_SIGNATURES);
		if (installed.signatures == null) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(archive.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
	}

	/**
	 * 下载apk的dialog
	 */
	private void downloadDialog(final String url, final String versionName) {
		

		// Builds a non-cancelable dialog and binds the bar and labels that MyHandler updates; they
		// are assigned before download starts, so message 1 finds them set.
		downloadDialog = new Dialog(mContext, R.style.LLSDKDialog);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialog = inflater.inflate(R.layout.update_dialog_download,
				null);
		downloadDialog.setContentView(dialog);

		updateProgress = (ProgressBar) dialog.findViewById(R.id.update_bar);
		updateDownlength = (TextView) dialog.findViewById(R.id.update_data);
		updateFilelength = (TextView) dialog.findViewById(R.id.update_data2);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		download(url, versionName);
	}

	/**
	 * 从网络获取数据以后的处理
	 */
	static class MyHandler extends Handler {
		/**
		 * Soft reference, so the handler doesn't keep the utility object alive; ismHandlerNull
		 * replaces a handler whose reference has been cleared.
		 */
		SoftReference<VersionUpdateUtils> mReference;

		MyHandler(VersionUpdateUtils utils) {
			mReference = new SoftReference<VersionUpdateUtils>(utils);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VersionUpdateUtils mUtils = mReference.get();
			switch (msg.what) {
			case 1:
				// Progress is counted in KB: a 2,560,000-byte file gives a max of 2500 and the
				// label "2500kb".
				mUtils.updateProgress.setMax((int) (mUtils.length / 1024));
				mUtils.updateFilelength.setText(mUtils.length / 1024 + "kb");
				break;
			case 2:
				// msg.obj is the running byte total as a Long; 512,000 bytes show as 500.
				mUtils.updateProgress.setProgress((int) ((Long) msg.obj / 1024));
				mUtils.updateDownlength.setText(((Long) msg.obj / 1024) + "kb/");
				break;
			case 3:
				if (mUtils.downloadDialog != null
						&& mUtils.downloadDialog.isShowing()) {
					mUtils.downloadDialog.dismiss();
				}
				// Opens the downloaded file with the package-archive MIME type so the system
				// installer handles it; this process then ends itself.
				Intent intent = new Intent();
				// 执行动作
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// 执行的数据类型
				intent.setDataAndType(Uri.fromFile(mUtils.file),
						"application/vnd.android.package-archive");
				mUtils.mContext.startActivity(intent);
				// 杀死该应用进程
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
				break;
			case NET_TIMEOUT:
				// On watchdog timeout, further retries stop and the listener gets
				// onException(false).
				mUtils.isTimeOut = true;
				if (mUtils.listener != null) {
					mUtils.listener.onException(false);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The replacement handler binds to the Looper of whichever thread calls this method.
	 */
	public void ismHandlerNull() {
		if (mHandler == null || mHandler.mReference == null
				|| mHandler.mReference.get() == null) {
			mHandler = new MyHandler(this);
		}
	}

	/**
	 * A payload, when given, is carried in obj; the others are sent as empty messages, because
	 * cases 1, 3 and NET_TIMEOUT read only fields.
	 */
	private void sendMessage(int what, Object obj) {
		ismHandlerNull();
		if (obj != null) {
			Message msg = mHandler.obtainMessage(what, obj);
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(what);
		}

	}

	private void showDialog(final String versionName, UpdateHDialogListener listener) {
		// Semicolons in the description become line breaks, so "a;b" shows as two lines.
		String updataContent = description.replaceAll(";", "\n");
		d7hDialog = new Updateialog(mContext, "在么快递v"+ versionName,
				updataContent, "关闭应用", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d7hDialog.dismiss();
						// Uses the URL stored by getVersionInfo, so this dialog must follow a
						// successful response.
						downloadDialog(download, versionName);
					}
				});
		d7hDialog.setCancelClick(listener);
		d7hDialog.show();
	}

	/**
	 * Watchdog that, after 10 seconds, posts NET_TIMEOUT unless isTimeOut was already set.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			try {
				sleep(10000);
				if (isUrlError && !isTimeOut) {
					sendMessage(NET_TIMEOUT, null);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage() + "");
			}
		};
	};
}
