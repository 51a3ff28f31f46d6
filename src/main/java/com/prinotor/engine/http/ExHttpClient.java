/*
 * Sends GET or POST requests, each on a new thread through HttpURLConnection. postAsync builds the
 * body and content type up front. execute handles the connection, reads the body in the charset
 * named by the response, and sorts the result by status. Both deliver methods post to the main
 * looper, so handler callbacks never run on the worker thread.
 */
package com.prinotor.engine.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous HTTP client. Each request runs on its own worker thread over HttpURLConnection and
 * its result is handed to the ExHttpResponseHandler on the main looper. Every call passes an
 * absolute url; the url given to the constructor is not used.
 */
public class ExHttpClient {
	/**
	 * Used in milliseconds for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	public ExHttpClient(String url) {
	}

	/**
	 * POST. The body is the given entity, else the params as a UTF-8 form, else an empty form.
	 */
	public void postAsync(Context context, String url, Header[] headers, ExRequestParams params,
			HttpEntity entity, ExHttpResponseHandler handler) {
		byte[] body;
		// Form type unless the entity supplies its own content type.
		String contentType = FORM_CONTENT_TYPE;
		try {
			if (entity != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole entity is buffered in memory so its length is known for fixed-length
				// streaming.
				entity.writeTo(out);
				body = out.toByteArray();
				if (entity.getContentType() != null) {
					contentType = entity.getContentType().getValue();
				}
			} else if (params != null) {
				body = params.getParamString().getBytes("UTF-8");
			} else {
				body = new byte[0];
			}
		} catch (IOException e) {
			// Even this early failure goes through the main looper; no thread is started.
			deliverFailure(handler, e, "");
			return;
		}
		execute("POST", url, headers, contentType, body, handler);
	}

	/** GET, with the params appended to the url. */
	public void getAsync(Context context, String url, Header[] headers, ExRequestParams params,
			ExHttpResponseHandler handler) {
		// A null body means no output stream and no Content-Type header.
		execute("GET", params == null ? url : params.appendToUrl(url), headers, null, null, handler);
	}

	private void execute(final String method, final String url, final Header[] headers,
			final String contentType, final byte[] body, final ExHttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setUseCaches(false);
					if (headers != null) {
						for (Header h : headers) {
							conn.setRequestProperty(h.getName(), h.getValue());
						}
					}
					// A POST always has a body here, an empty array included, which is sent with
					// length 0.
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int status = conn.getResponseCode();
					// Statuses from 400 up are read from the error stream, which may be null;
					// readBody then gives "".
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String content = readBody(in, charsetOf(conn.getContentType()));
					// Only 2xx succeeds; any other status, 3xx included, becomes an
					// HttpResponseException with the body read.
					if (status >= 200 && status < 300) {
						deliverSuccess(handler, status, responseHeaders(conn), content);
					} else {
						deliverFailure(handler, new HttpResponseException(status, conn.getResponseMessage()), content);
					}
				} catch (Exception e) {
					// Any exception, including a bad url or unknown charset, reports "" as the
					// content.
					deliverFailure(handler, e, "");
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Reads to end of stream and always closes it.
	 */
	private static String readBody(InputStream in, String charset) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * "text/html; Charset=\"gbk\"" gives gbk: the match ignores case and quotes are stripped;
	 * without a charset, UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * A header with several values becomes one Header per value.
	 */
	private static Header[] responseHeaders(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
			if (entry.getKey() == null) {
				continue; // the status line
			}
			for (String value : entry.getValue()) {
				list.add(new BasicHeader(entry.getKey(), value));
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	private static void deliverSuccess(final ExHttpResponseHandler handler, final int status,
			final Header[] headers, final String content) {
		// A new main-looper Handler per delivery, so this works from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onSuccess(status, headers, content);
			}
		});
	}

	private static void deliverFailure(final ExHttpResponseHandler handler, final Throwable error,
			final String content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onFailure(error, content);
			}
		});
	}
}
