/*
 * One shared instance serves all callers. uploadFile checks the file on a new thread, and upload
 * then writes each text field part, the file part in 8 KB chunks and the closing boundary. It
 * reads the reply and reports it through sendDone. Every callback goes through post, so listeners
 * run on the main looper.
 */
package com.prinotor.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file with text fields as a multipart/form-data POST on a worker thread. The
 * listener set before uploadFile is called gets the progress and the result on the main thread:
 * onUploadDone(1, response body) on a 2xx reply, another code on failure.
 */
public class UploadUtil {
	/**
	 * Result codes given to onUploadDone: 1 on success, 2 when the file is missing, and 3 on an
	 * HTTP error status or an exception.
	 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;
	/**
	 * Both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	private static final String LINE_END = "\r\n";

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/** Sends the file under fileKey and every non-null param as a text field. */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// The listener is read once here, so a listener set while this upload runs gets only the
		// uploads started after it.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null path counts as a missing file and is reported with code 2 before any
				// connection is opened.
				File file = filePath == null ? null : new File(filePath);
				if (file == null || !file.exists()) {
					sendDone(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				upload(file, fileKey, requestURL, params, listener);
			}
		}).start();
	}

	private void upload(File file, String fileKey, String requestURL, Map<String, String> params,
			final OnUploadProcessListener listener) {
		// A random UUID boundary is unlikely to appear inside the file's bytes or the field
		// values.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunked mode sends the body as it is written, without holding the whole file in
			// memory to compute a length.
			conn.setChunkedStreamingMode(8192);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\""
					+ LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));

			final int fileSize = (int) file.length();
			// Posted before any file bytes are written, so the listener gets the total before any
			// progress.
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.initUpload(fileSize);
					}
				}
			});
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int sent = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					// A final copy of the running total, so each posted callback reports its own
					// count, for example 8192, then 16384.
					final int uploadSize = sent;
					post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onUploadProcess(uploadSize);
							}
						}
					});
				}
			} finally {
				in.close();
			}
			// The CRLF ends the file part, and the boundary followed by "--" marks the last part.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// For 4xx and 5xx statuses HttpURLConnection throws from getInputStream, so the body
			// is read from the error stream instead.
			InputStream response = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = "";
			if (response != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = response.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				response.close();
				body = new String(bytes.toByteArray(), "UTF-8");
			}
			// Only 2xx counts as success. Any other status reports code 3 with the status, for
			// example "上传失败：code=500".
			if (status >= 200 && status < 300) {
				sendDone(listener, UPLOAD_SUCCESS_CODE, body);
			} else {
				sendDone(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + status);
			}
		} catch (Exception e) {
			// A bad URL, a connection failure or a read error all end here as code 3 with the
			// exception message.
			sendDone(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void sendDone(final OnUploadProcessListener listener, final int responseCode,
			final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUploadDone(responseCode, message);
				}
			}
		});
	}

	/**
	 * Runnables posted from one thread run in order, so progress callbacks arrive before the final
	 * onUploadDone.
	 */
	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public interface OnUploadProcessListener {
		/** Upload finished: responseCode 1 with the reply body, or another code with a reason. */
		void onUploadDone(int responseCode, String message);

		/** Bytes of the file sent so far. */
		void onUploadProcess(int uploadSize);

		/** Size of the file about to be sent. */
		void initUpload(int fileSize);
	}
}
