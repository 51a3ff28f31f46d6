/*
 * Robolectric tests for the signed-in and signed-out "me" tab and the screens it opens, run
 * against the StubServer that Screens.server() hands back. setUp reads the configuration answer
 * over HTTP and fills the shared H5UrlInfo instance, so every page-opening assertion compares
 * against those addresses. login() does the SMS check and auth straight over HTTP and then saves a
 * logged-in UserInfo on ZMApplication, which is what later-built activities read. Tests move
 * between activities with Screens.nextStarted and Screens.open, and wait on background loading
 * with Screens.idleUntil, wrapped here as waitFor and waitForToast.
 */
package com.prinotor.kuaidi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.contact.util.FileUtil;
import com.prinotor.db.PackageDBHelper;
import com.prinotor.kuaidi.service.processor.ReceiveOrdersProcessor;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.update.Updateialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The me tab, personal info, settings, version, messages, feedback, coupons, discovery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MeTest {
	/**
	 * One phone number serves as the server account key, the key for server.lastCode and the value
	 * the screens are expected to show.
	 */
	private static final String PHONE = "13800000001";
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// post() sends to this server's baseUrl, and the tests read its recorded users, uploads,
		// notices and feedback to check what the app sent.
		server = Screens.server();
		app = RuntimeEnvironment.getApplication();
		// sounds play: any media source is a short clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// the H5 addresses, as the splash screen loads them
		JSONObject c = new JSONObject(post("shipper/configuration", "")).getJSONObject("data");
		// H5UrlInfo is a process-wide instance, so it is filled before any activity is built; rows
		// that open web pages read their addresses from it.
		H5UrlInfo h5 = H5UrlInfo.getInstance();
		h5.setZmlovepackageURL(c.getString("zmlovepackageURL"));
		h5.setContactUsURL(c.getString("contactUsURL"));
		h5.setZmprotocolURL(c.getString("zmprotocolURL"));
		h5.setZmuavURL(c.getString("zmuavURL"));
		h5.setZmcouponURL(c.getString("zmcouponURL"));
		h5.setUserGuideURL(c.getString("userGuideURL"));
	}

	/** Signs the user in on the server over HTTP and keeps the session as the login screen does. */
	private String login() throws Exception {
		// The SMS request comes first because auth needs the code the server produced for it,
		// which server.lastCode(PHONE) returns.
		post("common/sms_verification", "phone=" + PHONE);
		String body = post("shipper/auth", "phone=" + PHONE + "&captcha=" + server.lastCode(PHONE));
		// The shipperId sits inside the "data" object of the auth answer; it is returned so tests
		// can put it into later form posts.
		String id = new JSONObject(body).getJSONObject("data").getString("shipperId");
		UserInfo info = new UserInfo();
		info.setLogin(true);
		info.setShipperId(id);
		info.setPhoneNo(PHONE);
		// Saving a UserInfo with login set to true is what makes screens built afterwards act
		// signed in; before this call MeActivity sends every row to LoginActivity.
		ZMApplication.getInstance().saveUserInfo(info);
		return id;
	}

	/**
	 * Posts a form body to a path under the server's base URL and returns the whole answer as a
	 * string; no content type is set, and a non-2xx answer makes getInputStream throw.
	 */
	private String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// setDoOutput(true) makes HttpURLConnection send the request as a POST with the written
		// body.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes Scanner return the entire stream as one token; an empty answer
		// body makes next() throw NoSuchElementException.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertStarted(Class<?> screen, Intent intent) {
		// Compares class names from the intent's component, so an implicit intent with no
		// component fails with NullPointerException rather than an assertion message.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Clicks a row and checks it opens the web page with the given title and address. */
	private void assertOpensPage(Activity a, int row, String title, String url) throws Exception {
		// The click must start exactly the next activity that nextStarted returns, so any other
		// start in between makes the check fail.
		a.findViewById(row).performClick();
		Intent page = Screens.nextStarted();
		assertStarted(H5Activity.class, page);
		assertEquals(title, page.getStringExtra("title"));
		assertEquals(url, page.getStringExtra("url"));
	}

	private void waitFor(Callable<Boolean> condition) {
		Screens.idleUntil(condition);
	}

	private static void waitForToast(final String text) {
		// Only the latest toast counts, so an earlier toast with the same text does not end the
		// wait if another toast followed it.
		Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void meTab() throws Exception {
		// Built before login(), so every guarded row must lead to the login screen.
		MeActivity out = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("登录/注册", text(out, R.id.me_tvTitle));
		// The personal info, address, message, feedback and coupon rows each start LoginActivity
		// while signed out.
		for (int row : new int[] { R.id.me_rlPersonal_info, R.id.me_llAddress, R.id.me_rlMenu_message, R.id.me_rlMenu_feedback,
				R.id.me_rlMenu_youhui }) {
			out.findViewById(row).performClick();
			assertStarted(LoginActivity.class, Screens.nextStarted());
		}

		String id = login();
		// The name is URL-encoded as UTF-8 because it travels in an urlencoded form body.
		post("shipper/update_profile", "shipperId=" + id + "&name=" + URLEncoder.encode("王小明", "UTF-8"));
		// The address fields become the server-side contact that MeActivity later stores locally
		// as the default contact.
		post("shipper/uploadContact", "shipperId=" + id + "&address_name=" + URLEncoder.encode("王小明", "UTF-8") + "&address_phone=" + PHONE
				+ "&province=p&city=c&district=d&address=" + URLEncoder.encode("中山路一百二十三号院三单元", "UTF-8") + "&houseNum=1");
		// A single coupon, so the coupon counter reads "1张".
		server.giveCoupon(PHONE, 500, "1", 30);
		server.giveMessage(PHONE, "s", "d", "b");
		// Following a parcel through the tracking service produces the lucky draw counted on the
		// red-packet counter.
		PackagesTest.post(PackagesTest.track() + "orderTrack/luckyNumber", "focusId", PackagesTest.follow(id, "880000000001", "zaimekuaidi", ""));
		// A second MeActivity is built because the first one was created signed out and holds none
		// of the server data.
		final MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The phone comes from the saved UserInfo and is asserted at once, while the name loads
		// from the server and needs waiting for.
		assertEquals(PHONE, text(me, R.id.me_tvInfo));
		waitFor(() -> text(me, R.id.me_tvTitle).equals("王小明"));
		assertEquals("1张", text(me, R.id.me_tvMenuCouponsCount));
		assertEquals("1", text(me, R.id.me_tvHong_bao)); // a lucky draw
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_imgMenu_messageRight).getVisibility());
		// The server-side address ends up in the local WhiteNumberDao as the default contact.
		HContact stored = WhiteNumberDao.getInsDao(me).getDefultHContact();
		assertEquals("中山路一百二十三号院三单元", stored.getAdress_address());
		assertEquals(PHONE, stored.getAdress_phone());
		// The stored address has 13 characters; the row shows its first 10 followed by "...".
		assertEquals("中山路一百二十三号院...", text(me, R.id.me_tvDefault_address));
	}

	/** The camera hands the app a real JPEG (the framework's shadow hands an empty picture). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(Color.RED), real);
		}
	}

	/**
	 * Builds a JPEG with the JVM's java.awt and ImageIO rather than Android's Bitmap, filling
	 * every pixel of a 120x90 image with one colour.
	 */
	static byte[] jpeg(int color) {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 90; y++) {
				image.setRGB(x, y, color);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			// The IOException becomes an AssertionError so callers, including the shadow method,
			// need not declare it.
			throw new AssertionError(e);
		}
		return out.toByteArray();
	}

	/**
	 * The JpegCamera shadow replaces Robolectric's ShadowCamera for this test only.
	 */
	@Test
	@Config(shadows = JpegCamera.class)
	public void personalInfo() throws Exception {
		login();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_rlPersonal_info).performClick();
		// Screens.open turns the started intent into a running activity of the expected type.
		final PersonalInfoActivity info = Screens.open(Screens.nextStarted());
		assertEquals(PHONE, text(info, R.id.selected_phone));

		// name
		info.findViewById(R.id.personal_rlName).performClick();
		Intent toName = Screens.nextStarted();
		ChangeNameActivity name = Screens.open(toName);
		// The title bar's right-hand save text is expected in the app's orange colour on the name
		// page.
		assertEquals(info.getResources().getColor(R.color.prinotor_orange),
				((TextView) name.findViewById(R.id.rightBtn_text_title_base)).getCurrentTextColor());
		((TextView) name.findViewById(R.id.changename_Etcontent)).setText("李雷");
		name.findViewById(R.id.rightBtn_text_title_base).performClick();
		// Robolectric does not route a child's result back on its own, so the name page's result
		// is handed to the personal info page by hand.
		shadowOf(info).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		// The wait ends only when both the server record and the displayed name have changed, so
		// the update really went over the network.
		waitFor(() -> "李雷".equals(server.user(PHONE).name) && "李雷".equals(text(info, R.id.selected_name)));
		// gender
		info.findViewById(R.id.gender).performClick();
		// The female option is clicked after the gender row opens its chooser.
		info.findViewById(R.id.female).performClick();
		waitFor(() -> "女".equals(server.user(PHONE).gender) && "女".equals(text(info, R.id.selected_gender)));
		// signature
		info.findViewById(R.id.signature).performClick();
		Intent toSignature = Screens.nextStarted();
		SignatureActivity signature = Screens.open(toSignature);
		((TextView) signature.findViewById(R.id.signature_text)).setText("天天开心");
		signature.findViewById(R.id.rightBtn_text_title_base).performClick();
		shadowOf(info).receiveResult(toSignature, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		waitFor(() -> "天天开心".equals(server.user(PHONE).signature) && "天天开心".equals(text(info, R.id.selected_signature)));
		// The name is checked again to show the gender and signature updates left it in place.
		assertEquals("李雷", text(info, R.id.selected_name));

		// avatar: from the album, the picked file goes to the crop page
		File picked = new File(app.getFilesDir(), "picked.jpg");
		Files.write(picked.toPath(), jpeg(Color.BLUE));
		info.findViewById(R.id.avatar).performClick();
		info.findViewById(R.id.select_from_album).performClick();
		Intent album = Screens.nextStarted();
		// The album result carries only the picked file's Uri; the page must start the crop page
		// with that file's absolute path under "ImagePath".
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent toCrop = Screens.nextStarted();
		assertStarted(PhotoReshapeActivity.class, toCrop);
		assertEquals(picked.getAbsolutePath(), toCrop.getStringExtra("ImagePath"));

		// avatar: taken with the camera page, cropped, uploaded
		info.findViewById(R.id.avatar).performClick();
		// The camera route goes through TakeAvatarActivity instead of a system camera intent.
		info.findViewById(R.id.take_photo).performClick();
		Intent toCamera = Screens.nextStarted();
		TakeAvatarActivity camera = Screens.open(toCamera);
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_avatar);
		SurfaceHolder holder = surface.getHolder();
		// Calling surfaceCreated on each callback registered on the fake holder stands in for the
		// surface appearing, which the camera page waits for before it can take a picture.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The shutter button's takePicture is answered at once by JpegCamera with the red JPEG.
		camera.findViewById(R.id.take_photo_button).performClick();
		toCrop = Screens.nextStarted();
		assertTrue(camera.isFinishing());
		// FLAG_ACTIVITY_FORWARD_RESULT sends the crop page's result to whoever started the camera
		// page, which is why it is later delivered under the toCamera intent.
		assertTrue((toCrop.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		final PhotoReshapeActivity crop = Screens.open(toCrop);
		assertFalse(crop.isFinishing());
		crop.findViewById(R.id.PhotoReshape_sunMit_Btn).performClick();
		// The crop page saves and finishes asynchronously, so its result is only read after it is
		// finishing.
		waitFor(() -> crop.isFinishing());
		// 5003 is the result code the crop page sets; the same code is passed on to the personal
		// info page below.
		assertEquals(5003, shadowOf(crop).getResultCode());
		String cropped = shadowOf(crop).getResultIntent().getStringExtra("mClipImagefilePath");
		// the crop result was forwarded to the personal info page
		shadowOf(info).receiveResult(toCamera, 5003, shadowOf(crop).getResultIntent());
		// The avatar URI is only set on the saved UserInfo once the upload has been answered.
		waitFor(() -> !ZMApplication.getInstance().getUserInfo().getAvatarURI().isEmpty());
		// The first recorded upload must equal the cropped file byte for byte, so the test expects
		// exactly the cropped file to be sent.
		assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), server.uploads().values().iterator().next());

		final MeActivity back = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The avatar loads asynchronously through the image loader, and its RoundedBitmapDisplayer
		// leaves a RoundedDrawable once done.
		waitFor(() -> ((ImageView) back.findViewById(R.id.me_imgSelected_avatar)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertEquals("李雷", text(back, R.id.me_tvTitle));
	}

	@Test
	public void settings() throws Exception {
		// A contact and a stored package are seeded so that logout can be shown to clear both
		// local stores.
		login();
		HContact contact = new HContact();
		contact.setAdress_name("王小明");
		contact.setAdress_phone(PHONE);
		WhiteNumberDao.getInsDao(app).addContact(contact);
		PackageInfo parcel = new PackageInfo();
		parcel.orderId = "o1";
		PackageDBHelper.getInstance().addPackageInfo(parcel, app);

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_llMenu_settings).performClick();
		Intent toSettings = Screens.nextStarted();
		SettingActivity settings = Screens.open(toSettings);
		// Sound starts switched off, so the click turns it on; the vibrate click does the same for
		// vibration.
		assertFalse(((CheckBox) settings.findViewById(R.id.setting_checkSound)).isChecked());
		settings.findViewById(R.id.setting_checkSound).performClick();
		settings.findViewById(R.id.setting_checkVibrate).performClick();
		// Opening the same intent again builds a fresh SettingActivity, so checked boxes there
		// prove the switches were persisted.
		settings = Screens.open(toSettings);
		assertTrue(((CheckBox) settings.findViewById(R.id.setting_checkSound)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.setting_checkVibrate)).isChecked());

		// the push alerts read the switches
		app.sendBroadcast(new Intent(app.getPackageName() + ".command").putExtra("cmd",
				"{\"message_type\":\"0203\",\"content\":\"快递员请您回电\",\"orderId\":\"o1\",\"phone\":\"13900000010\"}"));
		// Idling the main looper delivers the broadcast to its receiver before the notification is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The push alert is expected under notification id 2.
		Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		// With vibration on the alert carries the vibrate pattern, and with sound on it carries
		// DEFAULT_SOUND.
		assertArrayEquals(new long[] { 0, 300 }, alert.vibrate);
		assertTrue((alert.defaults & Notification.DEFAULT_SOUND) != 0);
		// Even with an empty JSON object, processing a received order must start the vibrator now
		// that vibration is switched on.
		new ReceiveOrdersProcessor(new JSONObject(), app).process();
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		assertOpensPage(settings, R.id.setting_llAgreement, "服务协议", H5UrlInfo.getInstance().getZmprotocolURL());
		assertOpensPage(settings, R.id.setting_llAbout, "联系我们", H5UrlInfo.getInstance().getContactUsURL());
		assertOpensPage(settings, R.id.setting_llUseguide, "使用指南", H5UrlInfo.getInstance().getUserGuideURL());
		// The welcome row replays the guide instead of opening a web page.
		settings.findViewById(R.id.setting_llWelcome).performClick();
		Intent welcome = Screens.nextStarted();
		assertStarted(Welcome_Guide.class, welcome);
		// The default passed is true, so the assertion only holds if the extra is present and set
		// to false.
		assertFalse(welcome.getBooleanExtra("isWelcom", true));

		// logout, after its confirmation
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_llExitParent).getVisibility());
		// Logout asks for confirmation in a dialog before doing anything.
		settings.findViewById(R.id.setting_llExit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出么？", ((TextView) confirm.findViewById(R.id.dialog_iphone_message)).getText().toString());
		// The left button is the confirming one; after it the settings page finishes and shows
		// "退出成功".
		confirm.findViewById(R.id.dialog_iphone_LeftBtn).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ZMApplication.getInstance().getUserInfo().isLogin());
		// Logout empties the local contact store and package database, not just the login flag.
		assertTrue(WhiteNumberDao.getInsDao(app).queryAllContact().isEmpty());
		assertTrue(PackageDBHelper.getInstance().getAllPackage().isEmpty());
	}

	@Test
	public void versionPage() throws Exception {
		// Built without login, so the version page works signed out.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_llVersion).performClick();
		Intent toVersion = Screens.nextStarted();
		VersionActivity current = Screens.open(toVersion);
		assertEquals("当前版本 v1.0", text(current, R.id.about_version_code));
		// With no newer version published, the check ends in the "已是最新版本" toast.
		waitForToast("已是最新版本");

		// The release notes are given with ';' separators; the update dialog shows each part on
		// its own line.
		server.publishVersion(2, "2.0", "修复问题;速度更快");
		// Reopening the version page runs the check again, now against the published 2.0.
		Screens.open(toVersion);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Updateialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("在么快递v2.0", ((TextView) update.findViewById(R.id.d7h_dialog_title_text)).getText().toString());
		assertEquals("修复问题\n速度更快", ((TextView) update.findViewById(R.id.d7h_dialog_body_text)).getText().toString());
		// Confirming the update opens a download dialog, which becomes the latest dialog.
		update.findViewById(R.id.d7h_dialog_enter).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		// the stand-in's package is downloaded, but it is not this app signed as installed: nothing is installed
		waitForToast("更新失败");
		// The download dialog still shows "0kb/" once the update has failed.
		assertEquals("0kb/", ((TextView) download.findViewById(R.id.update_data)).getText().toString());
		// No package file named after the new version is left in the app's file path, and no
		// installer activity is started.
		assertFalse(new File(FileUtil.getFilePath() + "zmkd2.0.apk").exists());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void messages() throws Exception {
		login();
		// The notice record is kept so its id can be matched against the opened page's address.
		final StubServer.Notice notice = server.giveMessage(PHONE, "取件通知", "您的包裹已揽收", "快递员已上门取件。");
		final MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The red marker on the message row shows that an unread notice exists.
		waitFor(() -> me.findViewById(R.id.me_imgMenu_messageRight).getVisibility() == View.VISIBLE);
		me.findViewById(R.id.me_rlMenu_message).performClick();
		ActivityController<NotificationsActivity> controller =
				Robolectric.buildActivity(NotificationsActivity.class, Screens.nextStarted()).setup();
		NotificationsActivity list = controller.get();
		final ListView rows = (ListView) list.findViewById(R.id.notification_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(Screens.texts(row).containsAll(Arrays.asList("取件通知", "您的包裹已揽收")));
		// An unread notice shows its left-hand marker.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_message_imgleft).getVisibility());

		rows.performItemClick(row, 0, 0);
		Intent toPage = Screens.nextStarted();
		assertStarted(H5Activity.class, toPage);
		assertEquals("取件通知", toPage.getStringExtra("title"));
		H5Activity page = Screens.open(toPage);
		// The web page must load exactly the address the list passed in the intent.
		assertEquals(toPage.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(toPage.getStringExtra("url").endsWith("/" + notice.id));
		// Opening the notice marks it read on the server.
		waitFor(() -> server.notices().get(0).read == 1);
		// Pausing and resuming makes the list reload, after which the row's marker turns
		// INVISIBLE.
		controller.pause().resume();
		waitFor(() -> rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_message_imgleft).getVisibility() == View.INVISIBLE);
		final MeActivity back = Robolectric.buildActivity(MeActivity.class).setup().get();
		// A fresh me tab hides the message marker with GONE once no unread notice is left.
		assertEquals(View.GONE, back.findViewById(R.id.me_imgMenu_messageRight).getVisibility());
	}

	@Test
	public void feedback() throws Exception {
		String id = login();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_rlMenu_feedback).performClick();
		final FeedBackActivity feedback = Screens.open(Screens.nextStarted());
		// A submit with empty text must not close the page.
		feedback.findViewById(R.id.feedbackZmBtn).performClick();
		// Idling lets any posted work run, so an empty submit that closed the page would show
		// here.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(feedback.isFinishing());
		((TextView) feedback.findViewById(R.id.feedbackEditContent)).setText("希望增加夜间取件");
		feedback.findViewById(R.id.feedbackZmBtn).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("谢谢您的建议,我们会尽快解决", ShadowToast.getTextOfLatestToast());
		// Exactly one feedback record is sent, with the text under "context" and the shipper id
		// under "userId".
		assertEquals(1, server.feedback().size());
		assertEquals("希望增加夜间取件", server.feedback().get(0).get("context"));
		assertEquals(id, server.feedback().get(0).get("userId"));
	}

	@Test
	public void coupons() throws Exception {
		login();
		// The two coupons differ in value and type, and the list shows them in this order.
		server.giveCoupon(PHONE, 500, "1", 30);
		server.giveCoupon(PHONE, 800, "0", 30);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_rlMenu_youhui).performClick();
		CouponActivity coupons = Screens.open(Screens.nextStarted());
		final ListView rows = (ListView) coupons.findViewById(R.id.Coupon_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(0, null, rows);
		// The first coupon's 500 shows as "5" with the voucher label "代金券".
		assertTrue(Screens.texts(row).containsAll(Arrays.asList("5", "代金券")));
		// The first row's view is passed back as convertView, so a recycled view must still show
		// the second coupon, whose 800 reads "最高可抵8元".
		assertTrue(Screens.texts(rows.getAdapter().getView(1, row, rows)).containsAll(Arrays.asList("免费券", "最高可抵8元")));
		rows.performItemClick(row, 0, 0);
		assertFalse(coupons.isFinishing()); // view only
		assertOpensPage(coupons, R.id.Coupon_attention, "代金券使用规则", H5UrlInfo.getInstance().getZmcouponURL());
	}

	@Test
	public void discoveryPages() throws Exception {
		// The discovery page needs no login.
		DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		assertOpensPage(discovery, R.id.discovery_UAV, "无人机计划", H5UrlInfo.getInstance().getZmuavURL());
		assertOpensPage(discovery, R.id.discovery_llSendLove, "送爱心", H5UrlInfo.getInstance().getZmlovepackageURL());
		// The love row is clicked again so the opened page's title bar and the WebView's loaded
		// address can be checked.
		discovery.findViewById(R.id.discovery_llSendLove).performClick();
		H5Activity page = Screens.open(Screens.nextStarted());
		assertEquals("送爱心", text(page, R.id.name_title_base));
		assertEquals(H5UrlInfo.getInstance().getZmlovepackageURL(),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void redPacketsSmallChangeAndPoints() throws Exception {
		// Built without login; the three counters still open their own pages.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		int[] counters = { R.id.me_tvHong_bao, R.id.me_tvLing_qian, R.id.me_tvJi_fen };
		String[] shows = { "红包", "零钱余额（元）", "我的积分" };
		for (int i = 0; i < 3; i++) {
			me.findViewById(counters[i]).performClick();
			Activity page = Screens.open(Screens.nextStarted());
			// Each page's view tree must contain the matching title text.
			assertTrue(Screens.texts(page.getWindow().getDecorView()).contains(shows[i]));
		}
		// HongBaoActivity is driven through a controller so its lifecycle can be ended right after
		// the taps.
		ActivityController<HongBaoActivity> hongBao = Robolectric.buildActivity(HongBaoActivity.class).setup();
		View cover = hongBao.get().findViewById(R.id.transparent_cover);
		cover.performClick();
		cover.performClick(); // tapped twice, then the page closes: no tick runs on
		hongBao.pause().stop().destroy();
		// The 300 ms sleep gives any leftover timer time to tick after destroy; tickCount must
		// stay at zero.
		Thread.sleep(300);
		assertEquals(0, hongBao.get().tickCount);
	}

	@Test
	public void aboutAndAgreementPages() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The about page shows the app_name string somewhere in its view tree.
		assertTrue(Screens.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.app_name)));
		Activity agreement = Robolectric.buildActivity(AggrementActivity.class).setup().get();
		List<String> texts = Screens.texts(agreement.getWindow().getDecorView());
		assertTrue(texts.contains("服务协议"));
		// The agreement text is expected to be the last text in the page's view tree.
		assertTrue(texts.get(texts.size() - 1).startsWith("欢迎使用本寄件服务"));
	}
}
