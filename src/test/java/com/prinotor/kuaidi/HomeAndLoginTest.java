package com.prinotor.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.control.ZMButton;
import com.prinotor.db.PackageDBHelper;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Start, guide, home tabs, login by SMS code, push messages, web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndLoginTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = Screens.server();
		app = RuntimeEnvironment.getApplication();
	}

	// ---------------------------------------------------------------- 1. start

	@Test
	public void startAutoLogsInAKnownUserAndLogsOutAnExpiredOneClearingTheLocalTables() throws Exception {
		later();
		logIn("13911112222");
		Robolectric.buildActivity(Welcome_Animation.class).setup();
		assertEquals(MainTabActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("1", server.user("13911112222").versionCode); // automatic_login reached the server
		assertTrue(ZMApplication.getInstance().getUserInfo().isLogin());

		PackageInfo parcel = new PackageInfo();
		parcel.orderId = "abc";
		PackageDBHelper.getInstance().addPackageInfo(parcel, app);
		HContact contact = new HContact();
		contact.setAdress_name("李雷");
		contact.setAdress_phone("13800000001");
		WhiteNumberDao.getInsDao(app).addContact(contact);
		server.reset(); // the server forgets the user: its answer is 507
		Robolectric.buildActivity(Welcome_Animation.class).setup();
		assertEquals(MainTabActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertFalse(ZMApplication.getInstance().getUserInfo().isLogin());
		assertTrue(PackageDBHelper.getInstance().getAllPackage().isEmpty());
		assertEquals(0, WhiteNumberDao.getInsDao(app).getContactCount());
	}

	@Test
	public void cachedBrandListIsReplacedByTheServersWithoutListingABrandTwice() {
		String icon = server.baseUrl() + "icons/huoxing.png";
		SharedPreferencesUtils.setParam(app, "AllexpressBrandInfo", "{\"expressBrandList\":["
				+ "{\"zmExpressBrandCode\":\"huoxing\",\"expressBrandName\":\"火星快递\",\"expressBrandIconURL\":\"" + icon
				+ "\",\"expressBrandLocationIconURL\":\"" + icon + "\"}]}"); // an older list of one brand
		Robolectric.buildActivity(Welcome_Animation.class).setup();
		Screens.idleUntil(() -> ((String) SharedPreferencesUtils.getParam(app, "AllexpressBrandInfo", "")).contains("tianma"));
		assertEquals(5, ZMApplication.getInstance().getExpressBrandName().size());
		assertEquals(5, new HashSet<String>(ZMApplication.getInstance().getExpressBrandName()).size());
		assertEquals(5, ZMApplication.getInstance().getZmExpressBrandCode().size());
	}

	@Test
	public void startMovesOnOnceWhenTheTimerComesBeforeTheAnswer() throws Exception {
		H5UrlInfo.getInstance().setZmprotocolURL("");
		synchronized (server) { // the server answers nothing for 8.5 s: the splash's 8 s timer moves on first
			Robolectric.buildActivity(Welcome_Animation.class).setup();
			Thread.sleep(8500);
		}
		assertEquals(Welcome_Guide.class.getName(), Screens.nextStarted().getComponent().getClassName());
		Screens.idleUntil(() -> !H5UrlInfo.getInstance().getZmprotocolURL().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity()); // the late answer does not start a second screen
	}

	// ---------------------------------------------------------------- 2. guide

	@Test
	public void guideFromSettingsWelcomeRowJustCloses() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_llWelcome).performClick();
		Welcome_Guide guide = Screens.open(Screens.nextStarted());
		((ViewPager) guide.findViewById(R.id.ViewPager_Welcome_Guide)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.Guide_Btn).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(app.getSharedPreferences("One_Install", Context.MODE_PRIVATE).getBoolean("one_install", false));
	}

	// ---------------------------------------------------------------- 3. main tabs

	@Test
	public void tabsSwitchAndTheSendCellOpensAFreshSendFormWhoseBackPressLeavesTheHomeOpen() throws Exception {
		SharedPreferencesUtils.setParam(app, "isPackage", true); // left by an order opened from the package list
		SharedPreferencesUtils.setParam(app, "orderId", "5645afeb0cf218cd8f63bb91");
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity home = controller.get();
		assertEquals("package", home.getTabHost().getCurrentTabTag());
		home.findViewById(R.id.main_rl_discovery).performClick();
		assertEquals("discovery", home.getTabHost().getCurrentTabTag());
		assertTrue(home.findViewById(R.id.main_btn_discovery).isSelected());
		home.findViewById(R.id.main_btn_me).performClick();
		assertEquals("me", home.getTabHost().getCurrentTabTag());

		home.findViewById(R.id.main_rl_send).performClick();
		Intent send = Screens.nextStarted();
		assertEquals(SelectAddressActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(false, SharedPreferencesUtils.getParam(app, "isPackage", true));
		assertEquals("", SharedPreferencesUtils.getParam(app, "orderId", "?"));
		assertEquals("me", home.getTabHost().getCurrentTabTag());

		controller.pause().stop();
		SelectAddressActivity form = Screens.open(send);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(form.isFinishing());
		controller.restart().resume();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		assertEquals(false, SharedPreferencesUtils.getParam(app, "isTransionOnkeyDown", true));
	}

	@Test
	public void packageDotFollowsUpdateStatusAndAnEndedSendShowsTheSentList() {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity home = controller.get();
		View dot = home.findViewById(R.id.main_imgRemind_package);
		assertEquals(View.GONE, dot.getVisibility());
		broadcast(new Intent("com.prinotor.updateStatus").putExtra("isReceive", false).putExtra("sendUpdateStatus", 1));
		assertEquals(View.VISIBLE, dot.getVisibility());
		broadcast(new Intent("com.prinotor.updateStatus")); // an order flow ending carries no extras
		assertEquals(View.VISIBLE, dot.getVisibility());
		broadcast(new Intent("com.prinotor.updateStatus").putExtra("isReceive", false).putExtra("sendUpdateStatus", 0));
		assertEquals(View.GONE, dot.getVisibility());

		PackageActivity packages = Robolectric.buildActivity(PackageActivity.class).setup().get(); // the package tab's page
		home.findViewById(R.id.main_rl_me).performClick();
		controller.pause();
		SharedPreferencesUtils.setParam(app, "isNoticePackageRefresh", true); // an order begun from the send cell ended
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("package", home.getTabHost().getCurrentTabTag());
		assertEquals(false, SharedPreferencesUtils.getParam(app, "isNoticePackageRefresh", true));
		assertEquals(Color.WHITE, ((TextView) packages.findViewById(R.id.package_tvRight)).getCurrentTextColor()); // sent list
		assertEquals(View.VISIBLE, packages.findViewById(R.id.package_rlsendNotPackage).getVisibility());
	}

	// ---------------------------------------------------------------- 4. login

	@Test
	public void loginBySmsCode() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.login_zmedittvPhoneNo);
		EditText code = (EditText) login.findViewById(R.id.login_zmedittvVerifyCode);
		final ZMButton getCode = (ZMButton) login.findViewById(R.id.login_zmbtnVerifyPhoneNo);
		View formatRow = login.findViewById(R.id.login_rlFormatError);
		phone.setText("23911112222");
		assertEquals(View.VISIBLE, formatRow.getVisibility());
		phone.setText("13911112222");
		assertEquals(View.GONE, formatRow.getVisibility());
		assertTrue(getCode.enable());
		View mask = getCode.findViewById(R.id.button_mask); // pressed, then the touch is cancelled: the mask goes
		getCode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, mask.getVisibility());
		getCode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(View.INVISIBLE, mask.getVisibility());

		getCode.performClick();
		assertFalse(getCode.enable());
		Screens.idleUntil(() -> Screens.texts(getCode).contains("29s") && server.lastCode("13911112222") != null);
		assertFalse(getCode.enable());
		String right = server.lastCode("13911112222");
		code.setText(right.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.login_zmbtnStartBtn).performClick();
		Screens.idleUntil(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ZMApplication.getInstance().getUserInfo().isLogin());

		code.setText(right);
		login.findViewById(R.id.login_zmbtnStartBtn).performClick();
		Screens.idleUntil(() -> login.isFinishing());
		UserInfo user = ZMApplication.getInstance().getUserInfo();
		assertTrue(user.isLogin());
		assertEquals("13911112222", user.getPhoneNo());
		assertEquals(server.user("13911112222").id, user.getShipperId());
		assertEquals(XGPushConfig.getToken(app), server.user("13911112222").token);
	}

	// ---------------------------------------------------------------- 5. push messages

	@Test
	public void pushTokenIsKeptAndMessagesReachTheScreens() throws Exception {
		final String token = XGPushConfig.getToken(app);
		Screens.idleUntil(() -> token.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""))
				&& server.pushDevices().containsKey(token));
		logIn("13911112222");
		Robolectric.buildActivity(SettingActivity.class).setup(); // a screen that is open
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String first = order(shipperId), second = order(shipperId);

		server.accept(first, null); // 0003
		Screens.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已接单"));
		assertTrue(refreshedSentList());
		shadowOf(app).clearBroadcastIntents();
		server.refuse(second, "超出服务范围"); // 0006
		Screens.idleUntil(() -> "超出服务范围".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(refreshedSentList());

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server.askForCall(first, "稍后再打"); // an earlier call request, not tapped
		Screens.idleUntil(() -> shadowOf(nm).getNotification(2) != null);
		server.askForCall(first, "请给我回电"); // 0203
		Screens.idleUntil(() -> "请给我回电".equals(shadowOf(shadowOf(nm).getNotification(2)).getContentText()));
		Notification notification = shadowOf(nm).getNotification(2);
		notification.contentIntent.send(); // tapped
		Intent waiting = Screens.nextStarted();
		assertEquals(WaitingExpressActivity.class.getName(), waiting.getComponent().getClassName());
		assertEquals(first, waiting.getStringExtra("orderId"));
		assertEquals("请给我回电", waiting.getStringExtra("content")); // the latest request, not the earlier one
		Screens.open(waiting);
		boolean callDialog = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			callDialog |= d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("请给我回电");
		}
		assertTrue(callDialog);

		// a notification shown by the push service itself, tapped: the receiver opens the waiting screen
		server.pushNotification("13911112222", "在么快递", "您的快递员正在赶来");
		final Notification[] shown = new Notification[1];
		Screens.idleUntil(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ("您的快递员正在赶来".equals(shadowOf(n).getContentText())) {
					shown[0] = n;
				}
			}
			return shown[0] != null;
		});
		assertEquals("在么快递", shadowOf(shown[0]).getContentTitle());
		shown[0].contentIntent.send(); // tapped
		assertEquals(WaitingExpressActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- 6. web pages

	@Test
	public void webPagesShowEachCallersTitleAndPage() throws Exception {
		Robolectric.buildActivity(Welcome_Animation.class).setup(); // the splash fetches the addresses
		Screens.nextStarted();
		H5UrlInfo h5 = H5UrlInfo.getInstance();
		logIn("13911112222");
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();

		click(MeActivity.class, R.id.me_rlMenu_free);
		page("免费发快递", h5.getFreeDeliveryURL());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_llAgreement).performClick();
		page("服务协议", h5.getZmprotocolURL());
		settings.findViewById(R.id.setting_llAbout).performClick();
		page("联系我们", h5.getContactUsURL());
		settings.findViewById(R.id.setting_llUseguide).performClick();
		page("使用指南", h5.getUserGuideURL());
		DiscoveryActivity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
		discovery.findViewById(R.id.discovery_llSendLove).performClick();
		page("送爱心", h5.getZmlovepackageURL());
		discovery.findViewById(R.id.discovery_UAV).performClick();
		page("无人机计划", h5.getZmuavURL());
		click(LoginActivity.class, R.id.login_tv_url);
		page("服务协议", h5.getZmprotocolURL());
		click(CouponActivity.class, R.id.Coupon_attention);
		page("代金券使用规则", h5.getZmcouponURL());

		server.giveMessage("13911112222", "寄件立减", "本周寄件立减2元", "");
		final ListView messages = (ListView) Robolectric.buildActivity(NotificationsActivity.class).setup().get()
				.findViewById(R.id.notification_listview);
		Screens.idleUntil(() -> messages.getCount() > 0);
		messages.performItemClick(null, 0, 0);
		assertTrue(page("寄件立减", null).contains("/h5/notification/"));

		post(server.trackBaseUrl() + "orderTrack/inform/friend", "shipperId=" + shipperId + "&orderNum=ZM0001&companyId=zaimekuaidi");
		final ListView parcels = (ListView) Robolectric.buildActivity(PackageActivity.class).setup().get()
				.findViewById(R.id.package_listTask);
		Screens.idleUntil(() -> parcels.getCount() > 0 && parcels.getAlpha() == 1);
		parcels.performItemClick(null, 0, 0);
		assertTrue(page("在么快递", null).contains("/h5/lucky/"));

		H5Activity empty = Robolectric.buildActivity(H5Activity.class,
				new Intent(app, H5Activity.class).putExtra("title", "送爱心").putExtra("url", "")).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.h5nodatalayout).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.h5webview).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** Not the first run: the splash goes to the tabs. */
	private void later() {
		app.getSharedPreferences("One_Install", Context.MODE_PRIVATE).edit().putBoolean("one_install", true).commit();
	}

	/** Logs in through the login screen with the code the server sent. */
	private void logIn(String phone) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.login_zmedittvPhoneNo)).setText(phone);
		login.findViewById(R.id.login_zmbtnVerifyPhoneNo).performClick();
		Screens.idleUntil(() -> server.lastCode(phone) != null);
		((android.widget.EditText) login.findViewById(R.id.login_zmedittvVerifyCode)).setText(server.lastCode(phone));
		login.findViewById(R.id.login_zmbtnStartBtn).performClick();
		Screens.idleUntil(() -> login.isFinishing());
		shadowOf(app).clearNextStartedActivities();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(Class<? extends Activity> screen, int id) {
		Robolectric.buildActivity(screen).setup().get().findViewById(id).performClick();
	}

	/** The web page just opened shows this title and loads this address (null: any), which the server serves. */
	private String page(String title, String url) throws Exception {
		H5Activity page = Screens.open(Screens.nextStarted());
		assertEquals(title, ((TextView) page.findViewById(R.id.name_title_base)).getText().toString());
		String loaded = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		if (url != null) {
			assertEquals(url, loaded);
		}
		assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
		return loaded;
	}

	private boolean refreshedSentList() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.prinotor.packageRefresh".equals(i.getAction()) && i.getBooleanExtra("isRefreshSend", false)) {
				return true;
			}
		}
		return false;
	}

	/** A new order calling the couriers of one brand, as the send form submits it. */
	private String order(String shipperId) throws Exception {
		return post(server.baseUrl() + "shipper/submitOrder", "shipperId=" + shipperId
				+ "&isSave=false&expressBrandName=" + URLEncoder.encode("火星快递", "UTF-8")).getJSONObject("data").getString("orderId");
	}

	private JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
