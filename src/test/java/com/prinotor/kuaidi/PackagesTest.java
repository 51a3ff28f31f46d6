/*
 * Drives the app's package screens under Robolectric against a local HTTP server, the StubServer,
 * that each test seeds over HTTP before building any activity. A test logs a phone number in with
 * login, creates followed packages with follow and sent orders with order, then builds
 * PackageActivity and waits on the main looper until a list's adapter settles before reading each
 * row back as its texts. Moving between screens works the same way each time: take the next
 * started intent from Screens, open it, act, then hand the finished activity's result code and
 * intent to the caller with receiveResult. The helpers at the end produce touches, key presses, a
 * camera frame holding a barcode, and clicks found by a view's text.
 */
package com.prinotor.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.ServiceOrderTrack;
import com.prinotor.model.UserInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The package tab, tracking, details, adding a package by waybill number, local search. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	/**
	 * Assigned before every test; tests read its followed(), orders() and smsOutbox() lists and
	 * change tracking events, prices and order status directly, without going through the app.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = Screens.server();
	}

	@Test
	public void packageTabListsPagesAndDeletes() throws Exception {
		// No login has happened yet, so both the received tab and, after package_tvRight, the sent
		// tab show their empty-state texts.
		ActivityController<PackageActivity> closed = Robolectric.buildActivity(PackageActivity.class).setup();
		PackageActivity out = closed.get();
		assertTrue(Screens.texts(out.getWindow().getDecorView()).contains("还没有收到的包裹"));
		out.findViewById(R.id.package_tvRight).performClick();
		assertTrue(Screens.texts(out.getWindow().getDecorView()).contains("还没有寄出的包裹\n点击下方“寄件”发快递"));
		// The destroy has to come before the receiver check, because the check asserts that no
		// receiver for the refresh action is left registered at all.
		closed.destroy(); // a closed tab no longer hears the refresh broadcast
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.prinotor.packageRefresh")));

		String me = login("13800000001");
		// Creates eleven followed packages, one more than a page holds. For i=0 the waybill is
		// "100000000000"; for i=10 it is "1000000000010", the newest and the only one with a note.
		for (int i = 0; i < 11; i++) {
			follow(me, "10000000000" + i, "huoxing", i == 10 ? "书" : "");
		}
		// Only the newest package gets an event. Row 0 therefore shows its note and this event,
		// while row 1 (i=9) falls back to the waybill and the not-yet-moving text.
		server.addTrackingEvent("1000000000010", null, "北京", "已到达北京转运中心", false);
		// One sent order, used later when the test switches to the sent tab.
		order(me, "王五", false);
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		waitRows(list, 10);
		assertEquals("[书, 火星快递, 已到达北京转运中心]", rows(list).get(0).toString());
		assertEquals("[100000000009, 火星快递, 这个包裹还没上路呢～]", rows(list).get(1).toString());
		// The remind marker is visible here; trackingShowsEventsAndEditsTheNote expects it to
		// become GONE once a tracking screen has returned.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.package_imgleftRemind).getVisibility());

		View pull = tab.findViewById(R.id.package_AbPullToRefreshView);
		// Scrolls to the last loaded row first, so the upward drag below counts as a pull-up at
		// the list end. From the view, each of the ten move steps goes (h-400 - (h-20)) / 10 = -38
		// px.
		list.setSelection(9);
		idle();
		gesture(pull, 100, pull.getHeight() - 20, 100, pull.getHeight() - 400); // pull up: the next page
		waitRows(list, 11);
		// The eleventh row is the oldest package, i=0.
		assertEquals("100000000000", rows(list).get(10).get(0));
		// Back at the top, a downward drag reloads the first page only, so the count drops from 11
		// to 10.
		list.setSelection(0);
		idle();
		gesture(pull, 100, 20, 100, 400); // pull down: page 1 again
		waitRows(list, 10);

		// Row 0 is the newest package, the eleventh created, so index 10 of the server's followed
		// list is the one expected to be marked deleted.
		deleteRow(list, 0);
		waitRows(list, 9);
		assertTrue(server.followed().get(10).deleted);

		// The sent tab holds only the order made above.
		tab.findViewById(R.id.package_tvRight).performClick();
		waitRows(list, 1);
		assertEquals("[王五, 正在呼叫快递员...]", rows(list).get(0).toString());
		deleteRow(list, 0);
		// The order deletion finishes asynchronously, so the test polls the server before checking
		// for the empty-state layout.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.orders().get(0).deleted;
			}
		});
		assertEquals(View.VISIBLE, tab.findViewById(R.id.package_rlsendNotPackage).getVisibility());
	}

	@Test
	public void sentOrderOpensWhereItsStatusSays() throws Exception {
		String me = login("13800000002");
		// Five orders, each taken to a different stage: only saved, submitted and calling,
		// accepted, accepted with status forced to "10", and accepted with a price of 1200 set.
		String saved = order(me, "保存", true);
		String calling = order(me, "呼叫", false);
		String accepted = order(me, "接单", false);
		server.accept(accepted, null);
		String onTheWay = order(me, "路上", false);
		server.accept(onTheWay, null);
		server.order(onTheWay).status = "10";
		String toPay = order(me, "支付", false);
		server.accept(toPay, null);
		server.setPrice(toPay, 1200, null);

		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		tab.findViewById(R.id.package_tvRight).performClick();
		waitRows(list, 5); // newest first
		// Rows run in reverse creation order: row 0 is toPay and row 4 is saved.
		assertEquals("[[支付, 请支付], [路上, 快递员已接单], [接单, 快递员已接单], [呼叫, 正在呼叫快递员...], [保存, 订单已保存]]", rows(list).toString());
		// Row 3 is the order still calling a courier. It reopens the calling screen and leaves its
		// id in the orderId preference.
		Intent next = clickRow(list, 3);
		assertEquals(CallSenderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isSaveDefultAddress", false));
		assertEquals(calling, SharedPreferencesUtils.getParam(tab, "orderId", ""));
		// The default passed to getBooleanExtra is the opposite of the expected value for every
		// row. A missing isCash extra therefore fails: row 0 would read false against an expected
		// true, and rows 1 and 2 would read true against an expected false.
		for (int row : new int[] { 2, 1, 0 }) {
			next = clickRow(list, row);
			assertEquals(WaitingExpressActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(row == 0, next.getBooleanExtra("isCash", row != 0)); // status 3: to pay
		}
		// Row 0 was the last one clicked in the loop, so the stored package info is that order's.
		assertTrue(((String) SharedPreferencesUtils.getParam(tab, "pakageinfo", "")).contains("支付"));
		// Clicking the saved order overwrites orderId again, this time with the saved order's id.
		next = clickRow(list, 4);
		assertEquals(SelectAddressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(saved, SharedPreferencesUtils.getParam(tab, "orderId", ""));
		Activity form = Screens.open(next); // the send form with the saved order
		// The recipient name and phone from order appear together as one text on the send form.
		assertTrue(Screens.texts(form.getWindow().getDecorView()).toString().contains("保存 13900000009"));
	}

	@Test
	public void ownCourierPackageOpensTheLuckyNumberPage() throws Exception {
		String me = login("13800000003");
		// Follows a package under the company code "zaimekuaidi"; the returned id ends the
		// lucky-number URL checked below.
		String id = follow(me, "880000000001", "zaimekuaidi", "");
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		waitRows(list, 1);
		Intent next = clickRow(list, 0);
		assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("在么快递", next.getStringExtra("title"));
		String url = next.getStringExtra("url");
		assertTrue(url.endsWith("/orderTrack/h5/lucky/" + id));
		H5Activity page = Screens.open(next);
		// The WebView has loaded the intent's URL unchanged.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The server gives the package a six-character lucky number, and a plain GET of the same
		// URL must return a page that contains it.
		String number = server.followed().get(0).luckyNumber;
		assertEquals(6, number.length());
		assertTrue(get(url).contains(number));
	}

	@Test
	public void trackingShowsEventsAndEditsTheNote() throws Exception {
		String me = login("13800000004");
		follow(me, "100000000001", "huoxing", "");
		// Two events are added in order. The screen lists the later one first, and both show the
		// same relative time because they are only moments old.
		server.addTrackingEvent("100000000001", null, "北京", "快递员已揽件", false);
		server.addTrackingEvent("100000000001", null, "上海", "正在派送", false);
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		waitRows(list, 1);
		Intent next = clickRow(list, 0);
		assertEquals(PackageTrackingActivity.class.getName(), next.getComponent().getClassName());
		PackageTrackingActivity tracking = Screens.open(next);
		ListView events = (ListView) tracking.findViewById(R.id.package_tracking_list);
		waitRows(events, 2);
		assertEquals("[[正在派送, 刚刚], [快递员已揽件, 刚刚]]", rows(events).toString());
		List<String> header = Screens.texts(tracking.getWindow().getDecorView());
		assertTrue(header.toString(), header.contains("火星快递") && header.contains("100000000001"));

		// The right title button opens the note editor. Robolectric does not pass results between
		// activities by itself, so the editor's result is handed to the tracking screen with
		// receiveResult.
		tracking.findViewById(R.id.rightBtn_RL_title_base).performClick();
		Intent edit = Screens.nextStarted();
		assertEquals("修改备注", edit.getStringExtra("titleName"));
		ChangeNameActivity editor = Screens.open(edit);
		((TextView) editor.findViewById(R.id.changename_Etcontent)).setText("生日礼物");
		click(editor.getWindow().getDecorView(), "确认");
		shadowOf(tracking).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Saving the note is a network round trip, so the test waits until the server has it and
		// the tracking screen shows it.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "生日礼物".equals(server.followed().get(0).note)
						&& Screens.texts(tracking.getWindow().getDecorView()).contains("生日礼物");
			}
		});

		// Leaving through the left title button finishes the screen. Its result, passed to the
		// tab, must refresh row 0 with the new note and latest event and hide the remind marker.
		tracking.findViewById(R.id.leftBtn_RL_title_base).performClick();
		assertTrue(tracking.isFinishing());
		shadowOf(tab).receiveResult(next, shadowOf(tracking).getResultCode(), shadowOf(tracking).getResultIntent());
		assertEquals("[生日礼物, 火星快递, 正在派送]", rows(list).get(0).toString());
		assertEquals(View.GONE, tab.findViewById(R.id.package_imgleftRemind).getVisibility());
	}

	@Test
	public void trackingWithoutEventsFindsThemOnRetryAndKeepsTheNumberAsTheRowTitle() throws Exception {
		String me = login("13800000005");
		follow(me, "100000000002", "huoxing", "");
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		waitRows(list, 1);
		Intent next = clickRow(list, 0);
		final PackageTrackingActivity tracking = Screens.open(next);
		// With no events yet, the screen settles on its no-data layout, and only then is an event
		// added for the retry to find.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tracking.findViewById(R.id.packageTracking_llNoData).getVisibility() == View.VISIBLE;
			}
		});
		server.addTrackingEvent("100000000002", null, "北京", "快递员已揽件", false);
		tracking.findViewById(R.id.packageTracking_noDatabtnSelect).performClick();
		waitRows((ListView) tracking.findViewById(R.id.package_tracking_list), 1);
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.packageTracking_rlList).getVisibility());
		// Leaving through the back key, not the title button, must still produce a result the tab
		// can take.
		tracking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(tab).receiveResult(next, shadowOf(tracking).getResultCode(), shadowOf(tracking).getResultIntent());
		assertEquals("100000000002", rows(list).get(0).get(0)); // not the brand name of the tracking title
	}

	@Test
	public void sentPackageTrackingOpensTheOrderDetails() throws Exception {
		String me = login("13800000006");
		String id = order(me, "李四", false);
		server.accept(id, null);
		server.setPrice(id, 1250, "100000000077");
		// Posting the cash payment directly moves the order on to a collected state, which the
		// sent row then shows with the courier's name.
		post(base() + "shipper/paid_v2", "orderId", id, "shipperId", me, "channel", "Cash");
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		tab.findViewById(R.id.package_tvRight).performClick();
		waitRows(list, 1);
		assertEquals("[李四, 火星快递, 快递员张伟已揽件]", rows(list).get(0).toString());
		Intent next = clickRow(list, 0);
		assertEquals(PackageTrackingActivity.class.getName(), next.getComponent().getClassName());
		PackageTrackingActivity tracking = Screens.open(next);
		ListView events = (ListView) tracking.findViewById(R.id.package_tracking_list);
		waitRows(events, 1);
		assertEquals("快递员张伟已揽件", rows(events).get(0).get(0));

		click(tracking.getWindow().getDecorView(), "订单详情");
		Intent details = Screens.nextStarted();
		assertEquals(PackageDetailActivity.class.getName(), details.getComponent().getClassName());
		Locale locale = Locale.getDefault();
		// The default locale is changed only while the detail screen is created and is restored in
		// finally, so other tests keep theirs. The price of 1250 set above must appear as "￥12.50"
		// with a dot even under this locale.
		Locale.setDefault(Locale.GERMANY); // a comma as decimal separator
		PackageDetailActivity detail;
		try {
			detail = Screens.open(details);
		} finally {
			Locale.setDefault(locale);
		}
		List<String> shown = Screens.texts(detail.getWindow().getDecorView());
		// Each text has to match one whole TextView exactly, because contains checks whole list
		// entries.
		for (String text : new String[] { "张三", "13800000009", "北京市朝阳区", "建国路1号", "李四", "13900000009", "上海市浦东新区",
				"世纪大道2号", "在么订单号:" + id, "单号:100000000077", "￥12.50" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	@Test
	public void addPackageScannedWithAFriendFromTheContacts() throws Exception {
		// Registers Screens.PhoneContacts under the contacts authority, so that the picked URI
		// ending in "/7" resolves to a name and phone.
		Robolectric.setupContentProvider(Screens.PhoneContacts.class, ContactsContract.AUTHORITY);
		login("13800000007");
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.package_listTask);
		tab.findViewById(R.id.package_llAddpackage).performClick();
		Intent next = Screens.nextStarted();
		final AddPackageActivity add = Screens.open(next);

		add.findViewById(R.id.addpackage_imgScanPackage).performClick();
		Intent scan = Screens.nextStarted();
		assertEquals(ScanPackageCode.class.getName(), scan.getComponent().getClassName());
		ScanPackageCode scanner = scanBarcode(scan, "100000000123");
		// The scanner has already finished, and its result carries the decoded number to the add
		// screen.
		shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		final TextView company = (TextView) add.findViewById(R.id.addpackage_etPackageCompany);
		// The company is filled in asynchronously after the number arrives, so the test polls for
		// it.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return company.getText().toString().equals("火星快递"); // found from the number
			}
		});
		assertEquals("100000000123", ((TextView) add.findViewById(R.id.addpackage_etPackageOrderCode)).getText().toString());

		// Opens the reminder section, switches it to phone, then taps the contact search, which
		// must start an ACTION_PICK.
		add.findViewById(R.id.addpackage_LLAttentionshow).performClick();
		add.findViewById(R.id.addpackage_llphone).performClick();
		add.findViewById(R.id.addpackage_imgAttentionPhoneSearch).performClick();
		Intent pick = Screens.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result carries only the contact URI; the add screen looks up the name and phone
		// through the provider registered above.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("小明", ((TextView) add.findViewById(R.id.addpackage_etAttentionName)).getText().toString());
		assertEquals("13900001111", ((TextView) add.findViewById(R.id.addpackage_etAttentionPhone)).getText().toString());

		((TextView) add.findViewById(R.id.addpackage_etPackageCollapse)).setText("鞋");
		// Confirming goes to the server; the screen finishing marks the end of the request.
		add.findViewById(R.id.addpackage_btnConfirm).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		StubServer.Followed f = server.followed().get(0);
		assertEquals("100000000123 huoxing 鞋", f.waybill + " " + f.company + " " + f.note);
		// Reminding a friend by phone adds a text message to the server's outbox, naming the
		// friend, the user's number and the waybill.
		assertTrue(server.smsOutbox().toString().contains("13900001111: 小明，您的朋友13800000007提醒您关注包裹100000000123"));
		shadowOf(tab).receiveResult(next, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitRows(list, 1);
		assertEquals("[鞋, 火星快递, 这个包裹还没上路呢～]", rows(list).get(0).toString());
	}

	@Test
	public void addPackageTypedWithThePickedCompanySharedToWeChat() throws Exception {
		login("13800000008");
		final AddPackageActivity add = Robolectric.buildActivity(AddPackageActivity.class).setup().get();
		TextView number = (TextView) add.findViewById(R.id.addpackage_etPackageOrderCode);
		// Enter on an empty number only shows a toast.
		key(number, KeyEvent.KEYCODE_ENTER);
		assertEquals("运单号不能为空哦", ShadowToast.getTextOfLatestToast());
		// Of A, B, minus, 7, space and 8, the minus and the space are dropped, leaving "AB78".
		for (int code : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_7,
				KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_8 }) {
			key(number, code);
		}
		assertEquals("AB78", number.getText().toString()); // only letters and digits
		key(number, KeyEvent.KEYCODE_ENTER);
		idle();
		// No company is recognised for this number, so confirming stays disabled until one is
		// picked.
		assertFalse(add.findViewById(R.id.addpackage_btnConfirm).isEnabled()); // no company for such a number

		add.findViewById(R.id.addpackage_etPackageCompany).performClick();
		Intent pick = Screens.nextStarted();
		AddPackageExpressCompanyList companies = Screens.open(pick);
		ListView brands = (ListView) companies.findViewById(R.id.activityAddpackageExpresscompanyListView);
		// The picker lists five brands; item 1 is clicked, and its code is the one the server
		// later records.
		assertEquals(5, brands.getAdapter().getCount());
		brands.performItemClick(brands.getAdapter().getView(1, null, brands), 1, 0);
		shadowOf(add).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
		assertEquals("极速快运", ((TextView) add.findViewById(R.id.addpackage_etPackageCompany)).getText().toString());
		assertTrue(add.findViewById(R.id.addpackage_btnConfirm).isEnabled());

		add.findViewById(R.id.addpackage_LLAttentionshow).performClick(); // remind by WeChat, the default
		// Emptied first so that index 0 below is the share sent by this confirm.
		WXAPIFactory.sentRequests.clear();
		add.findViewById(R.id.addpackage_btnConfirm).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		StubServer.Followed f = server.followed().get(0);
		assertEquals("AB78 jisu", f.waybill + " " + f.company);
		SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals("包裹AB78的最新动态", share.message.title);
		// The shared page is the package page for the server-side id of the new followed package.
		assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("/orderTrack/h5/package/" + f.id));
	}

	@Test
	public void logoutForgetsTheReceivedPackages() throws Exception {
		String me = login("13800000010");
		follow(me, "100000000011", "huoxing", "");
		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		waitRows((ListView) tab.findViewById(R.id.package_listTask), 1);

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Logs out through the settings screen and its confirmation dialog.
		setting.findViewById(R.id.setting_llExit).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertFalse(ZMApplication.getInstance().getUserInfo().isLogin());

		login("13800000011");
		synchronized (server) { // the server answers nothing meanwhile: the tab shows what it kept
			tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
			String shown = rows((ListView) tab.findViewById(R.id.package_listTask)).toString();
			// The previous user's waybill must not appear in what the new tab kept locally.
			assertFalse(shown, shown.contains("100000000011"));
		}
	}

	@Test
	public void searchFindsSavedPackagesAndTheAddressBook() throws Exception {
		// One package stored in the local database and one contact in the local address book, both
		// matching the search "欧阳".
		PackageInfo saved = new PackageInfo();
		saved.orderId = "5645afeb0cf218cd8f63bb91";
		saved.recipientName = "欧阳四";
		saved.company = "火星快递";
		saved.state = "";
		saved.currentPlace = "-1";
		saved.saveToDB(RuntimeEnvironment.getApplication());
		HContact contact = new HContact();
		contact.setAdress_name("欧阳小二");
		contact.setAdress_phone("13700001234");
		contact.setAdress_address("人民路8号");
		contact.setIs_senderReceiver("2");
		WhiteNumberDao.getInsDao(RuntimeEnvironment.getApplication()).addContact(contact);

		PackageActivity tab = Robolectric.buildActivity(PackageActivity.class).setup().get();
		tab.findViewById(R.id.package_llSearchBlock).performClick();
		SearchAllActivity search = Screens.open(Screens.nextStarted());
		TextView field = (TextView) search.findViewById(R.id.searchContent);
		ListView list = (ListView) search.findViewById(R.id.searchAll_ListPackage);
		TextView hint = (TextView) search.findViewById(R.id.hint);
		// Clearing the field before any search already shows the prompt hint.
		field.setText(""); // cleared before any search
		assertEquals("请输入搜索内容", hint.getText().toString());
		// Filtering runs on the text change with no looper idle, listing a section header row and
		// the package before the contact row.
		field.setText("欧阳");
		assertEquals(View.VISIBLE, list.getVisibility());
		String shown = rows(list).toString();
		assertTrue(shown, shown.startsWith("[[包裹], [欧阳四, 火星快递, 正在派送]") && shown.contains("[欧阳小二, 13700001234, 人民路8号]"));
		// With no match the list is hidden and the hint shows the no-result text.
		field.setText("无此人");
		assertEquals("没有相关信息", hint.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		field.setText("");
		assertEquals("请输入搜索内容", hint.getText().toString());
	}

	@Test
	public void orderTrackPackageDetailsShowsTheTrack() throws Exception {
		String me = login("13800000012");
		follow(me, "100000000013", "huoxing", "");
		server.addTrackingEvent("100000000013", null, "北京", "快递员已揽件", false);
		server.addTrackingEvent("100000000013", null, "上海", "已签收", true);
		ServiceOrderTrack track = new ServiceOrderTrack();
		// The track uses the server's trackId of the followed package, which is what the details
		// screen loads its events by.
		track.setOrderId(server.followed().get(0).trackId);
		track.setCompanyId("huoxing");
		track.setExpressNumber("100000000013");
		track.setContext("已签收");
		OrderTranckPackageDetails details = Screens.open(new Intent(RuntimeEnvironment.getApplication(), OrderTranckPackageDetails.class)
				.putExtra("serviceOrderTrack", track));
		ListView list = (ListView) details.findViewById(R.id.OrderTranckPackageDetails_List);
		waitRows(list, 2);
		// Events appear newest first, as on the tracking screen.
		assertEquals("[[已签收, 刚刚], [快递员已揽件, 刚刚]]", rows(list).toString());
		List<String> shown = Screens.texts(details.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("包裹足迹") && shown.contains("100000000013") && shown.contains("已签收"));
	}

	// ---------------------------------------------------------------- helpers

	static void idle() {
		// Runs every task already queued on the main looper, then returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitRows(final ListView list, final int n) {
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count must equal n exactly, so a list holding more rows keeps being polled.
				// Alpha 1 also requires the list to be fully opaque before its rows count.
				return list.getAdapter() != null && list.getAdapter().getCount() == n && list.getAlpha() == 1;
			}
		});
	}

	/** What each row of a list shows. */
	static List<List<String>> rows(ListView list) {
		// Builds a fresh view for each position with a null convertView, so rows outside the
		// visible area are included and no recycled view is read.
		ListAdapter adapter = list.getAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(Screens.texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	/** Taps a row and returns the screen it starts. */
	static Intent clickRow(ListView list, int position) {
		// Clicks with a freshly built row view and id 0, then returns the intent the click
		// started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return Screens.nextStarted();
	}

	/** Swipes a row left, taps its delete button and confirms the dialog. */
	static void deleteRow(ListView list, int position) {
		// Scrolls and idles so the row is laid out. Its child index is the position minus the
		// first visible position.
		list.setSelection(position);
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2;
		// A right-to-left swipe across the row reveals its delete button, and a zero-length
		// gesture near the right edge then taps that button.
		gesture(list, list.getWidth() - 20, y, 20, y);
		gesture(list, list.getWidth() - 10, y, list.getWidth() - 10, y);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("您确定要删除此包裹么？"));
		click(dialog.getWindow().getDecorView(), "确定");
	}

	/** Clicks the view that shows this text. */
	static void click(View root, String text) {
		// Fails with the text as the message when no view shows it.
		View v = find(root, text);
		assertNotNull(text, v);
		v.performClick();
		idle();
	}

	static View find(View view, String text) {
		// Depth-first, children in index order; the first TextView, or subclass such as Button,
		// whose whole text equals the argument wins. Returns null when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger moving in a straight line across a view. */
	static void gesture(View v, float x0, float y0, float x1, float y1) {
		// All events share the down time t. The ten moves interpolate linearly at 10 ms steps, and
		// the up event lands on the end point at t+120.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	static void key(View v, int code) {
		// A down and an up event go straight to the view, one key press each.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Opens the scanner and holds a Code 128 label with this text before its camera. */
	static ScanPackageCode scanBarcode(Intent intent, String text) throws Exception {
		// Registers back camera 0 before the scanner opens, so it has a camera to open.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ScanPackageCode scanner = Screens.open(intent);
		// Reads the scanner's private field by its name "camera", so renaming that field breaks
		// this helper.
		Field field = ScanPackageCode.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The barcode spans three quarters of the preview width and a third of its height; a
		// 640x480 preview would give 480x160.
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.width * 3 / 4, size.height / 3);
		// A frame in the default NV21 preview layout: a w*h luminance plane followed by w*h/2
		// chroma bytes. Filling it with 255 makes the image white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Offsets of w/8 and h/3 centre the code: w/8 + 3w/4 + w/8 = w across, and it
					// runs from h/3 to 2h/3 down. Only luminance bytes are set.
					frame[(y + size.height / 3) * size.width + x + size.width / 8] = 0;
				}
			}
		}
		// Delivers the frame to the scanner's preview callback; decoding it has to finish the
		// scanner.
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
		assertTrue(scanner.isFinishing());
		return scanner;
	}


	static String base() {
		// The base URL serves the shipper and common endpoints; track() serves the orderTrack
		// endpoints. Both are read from system properties named by StubServer.
		return System.getProperty(StubServer.PROP_BASE);
	}

	static String track() {
		return System.getProperty(StubServer.PROP_TRACK);
	}

	static String get(String url) throws Exception {
		// Reuses read, so error bodies come back as text instead of exceptions.
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/** A form POST to the stand-in server; the answer's JSON. */
	static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments go in key-value pairs; only the values are URL-encoded. An odd count makes
		// kv[i + 1] throw.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The answer must be JSON, or the constructor throws.
		return new JSONObject(read(c));
	}

	static String read(HttpURLConnection c) throws Exception {
		// Below 400 the body is read from the input stream; otherwise it comes from the error
		// stream, so error answers are returned rather than thrown.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter makes the whole stream a single token, and an empty body gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** A user of the server, logged in in the app as LoginActivity leaves it, with the splash screen's brand list; its shipperId. */
	String login(String phone) throws Exception {
		// The verification code has to be requested first so that server.lastCode has a code for
		// this phone when auth runs.
		post(base() + "common/sms_verification", "phone", phone);
		JSONObject data = post(base() + "shipper/auth", "phone", phone, "captcha", server.lastCode(phone), "token", "", "zmuaID", "1")
				.getJSONObject("data");
		// Saves the user as LoginActivity would, and sets both refresh flags so that each tab
		// loads from the server.
		UserInfo info = new UserInfo();
		info.setLogin(true);
		info.setShipperId(data.getString("shipperId"));
		info.setPhoneNo(phone);
		ZMApplication app = ZMApplication.getInstance();
		app.saveUserInfo(info);
		SharedPreferencesUtils.setParam(app, "zmUid", "1");
		SharedPreferencesUtils.setParam(app, "ReceivedRefresh", true);
		SharedPreferencesUtils.setParam(app, "SentRefresh", true);

		// Asks for the brand list with a count of "0". The four app lists are filled in the same
		// order, and the icon list is used for both icon fields.
		JSONArray list = post(base() + "common/expressBrandList", "expressBrandCount", "0").getJSONObject("data").getJSONArray("expressBrandList");
		List<String> codes = new ArrayList<String>(), names = new ArrayList<String>(), icons = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			codes.add(list.getJSONObject(i).getString("zmExpressBrandCode"));
			names.add(list.getJSONObject(i).getString("expressBrandName"));
			icons.add(list.getJSONObject(i).getString("expressBrandIconURL"));
		}
		app.setZmExpressBrandCode(codes);
		app.setExpressBrandName(names);
		app.setExpressBrandIconURL(icons);
		app.setExpressBrandLocationIconURL(icons);
		return data.getString("shipperId");
	}

	/** A package the user follows on the server; its id. */
	static String follow(String me, String waybill, String company, String note) throws Exception {
		// Posts to the track server, not the base server. The returned id is the one used in the
		// lucky and package page URLs.
		return post(track() + "orderTrack/inform/friend", "shipperId", me, "orderNum", waybill, "companyId", company, "note", note)
				.getJSONObject("data").getString("id");
	}

	/** An order the user sends (or only saves) from 北京 to 上海; its id. */
	static String order(String me, String recipient, boolean save) throws Exception {
		// isSave is sent as the text "true" or "false". Every address and phone is fixed, so only
		// the recipient name tells orders apart in rows.
		return post(base() + "shipper/submitOrder", "shipperId", me, "isSave", String.valueOf(save), "expressBrandName", "火星快递",
				"shipperName", "张三", "shipperPhone", "13800000009", "shipperProvince", "北京市", "shipperCity", "北京市",
				"shipperDistrict", "朝阳区", "shipperAddress", "建国路1号", "recipientName", recipient, "recipientPhone", "13900000009",
				"recipientProvince", "上海市", "recipientCity", "上海市", "recipientDistrict", "浦东新区", "recipientAddress", "世纪大道2号",
				"pickupProvince", "北京市", "pickupCity", "北京市", "pickupDistrict", "朝阳区", "pickupAddress", "建国路1号",
				"message", "一本书", "totalWeight", "1000", "countOfObjects", "1").getJSONObject("data").getString("orderId");
	}
}
