/*
 * Stand-in for the XG push SDK's manager. registerPush makes (or reuses) this device's token,
 * registers it with the stand-in push service (XGPushConfig.server(): POST register) and then
 * polls the service every half second (POST poll) for the messages queued for that token. A text
 * message is delivered on the main thread as a PUSH_MESSAGE broadcast to the receiver the manifest
 * declares; a notification message is shown as an Android notification and reported shown, and a
 * tap on it reported clicked, each as a FEEDBACK broadcast. The registration result goes out as a
 * FEEDBACK broadcast and to the callback.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class XGPushManager {
	static final long POLL_INTERVAL_MS = 500;
	static final long RETRY_INTERVAL_MS = 2000;

	/** The tag of the notifications this stand-in shows, apart from the app's own. */
	static final String NOTIFICATION_TAG = "tpush";

	private static Poller poller;

	private static int notificationId;

	public static void registerPush(Context context, XGIOperateCallback callback) {
		Context app = context.getApplicationContext();
		String token = XGPushConfig.obtainToken(app);
		Poller p = new Poller(app, token, callback);
		synchronized (XGPushManager.class) {
			if (poller != null) {
				poller.running = false;
			}
			poller = p;
		}
		p.start();
	}

	public static void unregisterPush(Context context) {
		synchronized (XGPushManager.class) {
			if (poller != null) {
				poller.running = false;
			}
			poller = null;
		}
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliver(app, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("type", "unregister")
						.putExtra("errorCode", XGPushBaseReceiver.SUCCESS));
			}
		});
	}

	static void deliver(Context app, Intent intent) {
		intent.setPackage(app.getPackageName());
		app.sendBroadcast(intent);
	}

	/** Shows a notification message; a tap on it reaches the receiver as a clicked result. */
	static void showNotification(Context app, String title, String content) {
		int id = ++notificationId;
		Intent tapped = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName()).putExtra("type", "clicked");
		Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText(content)
				.setSmallIcon(app.getApplicationInfo().icon).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(app, id, tapped, PendingIntent.FLAG_ONE_SHOT)).build();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_TAG, id, notification);
		deliver(app, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("type", "shown").putExtra("title", title)
				.putExtra("content", content));
	}

	static final class Poller extends Thread {
		volatile boolean running = true;
		private final Context app;
		private final String token;
		private final XGIOperateCallback callback;
		private final Handler main = new Handler(Looper.getMainLooper());

		Poller(Context app, String token, XGIOperateCallback callback) {
			super("xg-push-poller");
			setDaemon(true);
			this.app = app;
			this.token = token;
			this.callback = callback;
		}

		@Override
		public void run() {
			boolean registered = false, failureReported = false;
			while (running) {
				try {
					String server = XGPushConfig.server();
					if (server.isEmpty()) {
						throw new IllegalStateException("no push server (system property tpush.server)");
					}
					if (!registered) {
						post(server + "register", "token=" + token + "&accessId=" + XGPushConfig.accessId + "&package="
								+ URLEncoder.encode(app.getPackageName(), "UTF-8"));
						registered = true;
						onMain(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onSuccess(token, 0);
								}
								deliver(app, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("type", "register")
										.putExtra("errorCode", XGPushBaseReceiver.SUCCESS).putExtra("token", token));
							}
						});
					}
					JSONArray messages = new JSONObject(post(server + "poll", "token=" + token)).getJSONArray("messages");
					for (int i = 0; i < messages.length(); i++) {
						final JSONObject message = messages.getJSONObject(i);
						final String content = message.optString("content");
						onMain(new Runnable() {
							@Override
							public void run() {
								if (message.optBoolean("notification")) {
									showNotification(app, message.optString("title"), content);
								} else {
									deliver(app, new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content", content));
								}
							}
						});
					}
					Thread.sleep(POLL_INTERVAL_MS);
				} catch (InterruptedException e) {
					return;
				} catch (final Exception e) {
					if (!registered && !failureReported && callback != null) {
						failureReported = true;
						onMain(new Runnable() {
							@Override
							public void run() {
								callback.onFail(token, -1, e.toString());
							}
						});
					}
					try {
						Thread.sleep(RETRY_INTERVAL_MS);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}

		/** Runs on the main thread, unless this poller has been replaced or stopped by then. */
		private void onMain(final Runnable r) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (running) {
						r.run();
					}
				}
			});
		}

		private static String post(String url, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try {
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
				if (c.getResponseCode() != 200) {
					throw new IllegalStateException("push server answered " + c.getResponseCode());
				}
				InputStream in = c.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
				return body.toString("UTF-8");
			} finally {
				c.disconnect();
			}
		}
	}
}
