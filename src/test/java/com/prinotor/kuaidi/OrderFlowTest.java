/*
 * End-to-end Robolectric tests of sending a parcel: choosing couriers and coupons, submitting,
 * waiting, being accepted, cancelling, paying and rating. The StubServer plays the courier side
 * through accept, refuse, askForCall, courierPosition and setPrice, while the tests drive the
 * app's screens. setUp signs in through the real LoginActivity, and openCourierChoice seeds the
 * parcel in shared preferences and the pickup window on ZMApplication before opening
 * SelectExpressActivity. The helpers chain: submit leads to the waiting screen, accepted builds on
 * submit, and paying builds on accepted, so each test starts from the step it needs.
 */
package com.prinotor.kuaidi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.prinotor.contact.adapter.SelectExPressAdapter;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.model.ConmapanyInfo;
import com.prinotor.model.DateDataBean;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Choosing couriers, submitting, waiting, paying, rating; the courier is played through the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
	/**
	 * The number used for signing in and for every coupon the server gives.
	 */
	static final String PHONE = "13800001234";
	StubServer server;

	@Before
	public void setUp() {
		server = Screens.server();
		// Signs in through the login screen's own fields and buttons rather than by saving a
		// UserInfo directly.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_zmedittvPhoneNo)).setText(PHONE);
		login.findViewById(R.id.login_zmbtnVerifyPhoneNo).performClick();
		// The verification code is only typed once the server has recorded one for this phone.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCode(PHONE) != null;
			}
		});
		((EditText) login.findViewById(R.id.login_zmedittvVerifyCode)).setText(server.lastCode(PHONE));
		login.findViewById(R.id.login_zmbtnStartBtn).performClick();
		// The login screen finishing marks a completed sign-in.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** The parcel as the address screen leaves it, then the courier choice as it opens it. */
	SelectExpressActivity openCourierChoice(String city, String photo) {
		// The parcel is filled the way the address screen would leave it before the courier choice
		// opens.
		PackageInfo p = new PackageInfo();
		p.countOfObjects = "1";
		// Both coordinates get the same placeholder; the first test expects a Beijing latitude
		// starting "39." in the submitted order, so the pickup address must be geocoded rather
		// than these values sent.
		p.latitude = p.longitude = "101.1231"; // not yet geocoded
		p.shipperName = "王小明";
		p.shipperPhone = PHONE;
		// The city also serves as province; tests use 北京市 to get couriers and 天津市 to get none.
		p.shipperProvince = city;
		p.shipperCity = city;
		p.shipperDistrict = "";
		p.shipperAddress = "中关村大街";
		p.shipperHousenum = "1号";
		p.recipientName = "李四";
		p.recipientPhone = "13900002222";
		p.recipientProvince = "上海市";
		p.recipientCity = "上海市";
		p.recipientDistrict = "黄浦区";
		p.recipientAddress = "南京东路";
		p.recipientHousenum = "8号楼";
		p.message = "";
		p.iconlocalName = photo;
		p.currentPlace = "4";
		// The pickup window is kept on the application instance, which the courier choice reads.
		ZMApplication.getInstance().startDateDataBean = new DateDataBean("20300101100000");
		ZMApplication.getInstance().endDateDataBean = new DateDataBean("20300101140000");
		// The parcel list is stored as JSON under the "pakageinfo" key exactly as spelled, and the
		// choice screen reads it from there.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "pakageinfo",
				JSON.toJSONString(Collections.singletonList(p)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectExpressActivity.class);
		intent.putExtra("isFirstIntentSEActivity", true);
		final SelectExpressActivity screen = Robolectric.buildActivity(SelectExpressActivity.class, intent).setup().get();
		// The wait ends on either outcome, a filled courier list or the visible no-courier panel.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(R.id.selectexpress_listExpress);
				return list.getAdapter() != null || screen.findViewById(R.id.selectexpress_noDataLL).getVisibility() == View.VISIBLE;
			}
		});
		return screen;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A photo of the parcel, as the camera leaves it. */
	static String photo() throws Exception {
		// A 64x48 JPEG in the cache directory; its path goes into iconlocalName, while an empty
		// string stands for a parcel without a photo.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parcel.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void courierChoiceListsPricesTakesTheNearestOrAPickedCouponAndSubmitsWithAPhoto() throws Exception {
		// Coupons worth 500 and 2000 are given before the choice opens, so it picks one
		// automatically.
		server.giveCoupon(PHONE, 500, "1", 30);
		server.giveCoupon(PHONE, 2000, "1", 30);
		SelectExpressActivity screen = openCourierChoice("北京市", photo());
		ListView list = (ListView) screen.findViewById(R.id.selectexpress_listExpress);
		assertEquals("中关村大街1号", text(screen, R.id.selectexpress_tvTakeAddress));
		assertEquals(6, list.getAdapter().getCount()); // the "nearby" row and five companies
		// Of 5 and 20 yuan, 20 is closer to 22 (a gap of 2 against 17), so it is the one chosen.
		assertEquals("20元", text(screen, R.id.selectexpress_coupon)); // nearest to the highest price, 22 yuan
		// Index 2 of the adapter's company list is the one whose supportingWriting flag is checked
		// against its "fillIn" value.
		ConmapanyInfo jisu = ((SelectExPressAdapter) list.getAdapter()).getListConmapanyInfo().get(2);
		assertEquals("极速快运", jisu.getExpressBrandName());
		assertTrue(jisu.isSupportingWriting()); // not overwritten by its "fillIn" false
		assertEquals("false", jisu.getFillIn());

		// The no-paper row opens the coupon list in picking mode.
		screen.findViewById(R.id.selectexpress_noPaperLL).performClick();
		Intent toCoupons = Screens.nextStarted();
		// The coupon list is started with isSelector 100, and 0 is the default when the extra is
		// missing.
		assertEquals(100, toCoupons.getIntExtra("isSelector", 0));
		final CouponActivity coupons = Screens.open(toCoupons);
		final ListView couponList = (ListView) coupons.findViewById(R.id.Coupon_listview);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return couponList.getAdapter() != null;
			}
		});
		// The click passes no view, so the list's item click must not rely on it.
		couponList.performItemClick(null, 0, 0); // the 5 yuan one
		// The coupon page's result is delivered by hand, and the choice screen then shows the
		// picked coupon.
		shadowOf(screen).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("5元", text(screen, R.id.selectexpress_coupon));

		list.performItemClick(null, 0, 0); // none
		list.performItemClick(null, 1, 1); // 火星快递 only
		// Submitting opens the wait screen and creates the order on the server.
		screen.findViewById(R.id.selectexpress_zmbtnOk).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CallSenderActivity.class.getName(), next.getComponent().getClassName());
		// The order is recorded with status "1" and only the brand left selected.
		StubServer.Order order = server.orders().get(0);
		assertEquals("1", order.status);
		assertEquals(Collections.singletonList("火星快递"), order.brandNames);
		// f reads a submitted form field of the order.
		assertEquals("8号楼", order.f("recipientHouseNum"));
		assertTrue(order.f("latitude").startsWith("39.")); // the pickup address geocoded in Beijing
		assertTrue(order.photos.size() > 0);
	}

	@Test
	public void courierChoiceWithNoCourierNearbySavesTheOrderOnly() throws Exception {
		// Tianjin has no courier, so the no-data panel replaces the list and only saving is
		// offered.
		final SelectExpressActivity screen = openCourierChoice("天津市", "");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.selectexpress_noDataLL).getVisibility());
		screen.findViewById(R.id.selectexpress_noDataLLbtnSave).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("订单已保存", ShadowToast.getTextOfLatestToast());
		// A saved order carries status "0", unlike the "1" of a submitted one.
		assertEquals("0", server.orders().get(0).status);
	}

	@Test
	public void courierChoiceWithNoCourierNearbySavesTheOrderWithItsPhoto() throws Exception {
		// Saving also sends the parcel photo when one is set.
		final SelectExpressActivity screen = openCourierChoice("天津市", photo());
		screen.findViewById(R.id.selectexpress_noDataLLbtnSave).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("0", server.orders().get(0).status);
		assertTrue(server.orders().get(0).photos.size() > 0);
	}

	@Test
	public void courierChoiceClosesItsLoadingWhenAnAnswerHasNoCode() throws Exception {
		// leaveOut removes "errorCode" from the coupons answer; the list still loads, the coupon
		// falls back to "0元" and the loading dialog closes.
		server.leaveOut("/zmserver/shipper/coupons", "errorCode");
		SelectExpressActivity screen = openCourierChoice("北京市", "");
		assertEquals(6, ((ListView) screen.findViewById(R.id.selectexpress_listExpress)).getAdapter().getCount());
		assertEquals("0元", text(screen, R.id.selectexpress_coupon));
		final Dialog loaded = ShadowDialog.getLatestDialog();
		assertFalse(loaded.isShowing());

		// With the price answer also missing its code, a new choice screen must still close its
		// own loading dialog, told apart from the earlier one by identity.
		server.leaveOut("/zmserver/shipper/price", "errorCode");
		Intent again = new Intent(screen, SelectExpressActivity.class).putExtra("isFirstIntentSEActivity", true);
		screen = Robolectric.buildActivity(SelectExpressActivity.class, again).setup().get();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// With no courier list loaded, the OK button only shows "请选择快递站点".
		screen.findViewById(R.id.selectexpress_zmbtnOk).performClick();
		assertEquals("请选择快递站点", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void courierChoiceDropsTheCouponWhenTheNewPickupAddressHasNone() throws Exception {
		StubServer.Coupon coupon = server.giveCoupon(PHONE, 500, "1", 30);
		final SelectExpressActivity screen = openCourierChoice("北京市", "");
		assertEquals("5元", text(screen, R.id.selectexpress_coupon));
		// The coupon is marked used on the server after the screen has picked it, so a reload
		// finds none.
		coupon.used = true;
		// addressType set to "pickupAddress" makes the address broadcast change the pickup address
		// rather than the recipient's.
		SharedPreferencesUtils.setParam(screen, "addressType", "pickupAddress");
		AddressInfo address = new AddressInfo("北京市", "北京市", "海淀区");
		address.setStreet("学院路");
		screen.sendBroadcast(new Intent("com.prinotor.address").putExtra("addressinfo", address));
		// The wait needs both the coupon reset to "0元" and the reload dialog closed.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "0元".equals(text(screen, R.id.selectexpress_coupon)) && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		screen.findViewById(R.id.selectexpress_zmbtnOk).performClick();
		Screens.nextStarted();
		// The submit rewrites the stored parcel, which now has the new street and no coupon id.
		PackageInfo sent = JSON.parseArray((String) SharedPreferencesUtils.getParam(screen, "pakageinfo", ""), PackageInfo.class).get(0);
		assertEquals("学院路", sent.pickupAddress);
		assertEquals(null, sent.couponId);
	}

	@Test
	public void assigningACourierByPhoneRefusesUnknownOnesAndSubmitsToTheKnownOne() throws Exception {
		SelectExpressActivity choice = openCourierChoice("北京市", photo());
		choice.findViewById(R.id.rightBtn_text_title_base).performClick();
		// The title bar's right button opens the assign-by-phone screen.
		DesignateExPress screen = Screens.open(Screens.nextStarted());
		EditText phone = (EditText) screen.findViewById(R.id.designateExpress_zmedittvPhoneNo);
		// A four-digit number shows the format error at once, while typing.
		phone.setText("2581");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.designate_express_rlFormatError).getVisibility());
		screen.findViewById(R.id.designateExpress_btnOk).performClick();
		// Pressing OK with the malformed number still asks the server, which finds no courier.
		Screens.idleUntil(toastIs("没有找到该快递员"));
		phone.setText("13912345678");
		assertEquals(View.GONE, screen.findViewById(R.id.designate_express_rlFormatError).getVisibility());
		// The toast record is reset so the next wait cannot pass on the earlier identical toast.
		ShadowToast.reset();
		screen.findViewById(R.id.designateExpress_btnOk).performClick();
		Screens.idleUntil(toastIs("没有找到该快递员"));
		// Neither refused attempt creates an order.
		assertTrue(server.orders().isEmpty());

		// The second courier the server knows is the one assigned.
		StubServer.Courier courier = server.couriers().get(1);
		phone.setText(courier.phone);
		screen.findViewById(R.id.designateExpress_btnOk).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CallSenderActivity.class.getName(), next.getComponent().getClassName());
		// The wait screen is told the order was assigned and is given the courier's name.
		assertTrue(next.getBooleanExtra("isAssign", false));
		assertEquals(courier.name, next.getStringExtra("courierName"));
		StubServer.Order order = server.orders().get(0);
		// An assigned order lists that courier's id alone.
		assertEquals(Collections.singletonList(courier.id), order.courierIds);
		assertEquals("8号楼", order.f("recipientHouseNum"));
		assertTrue(order.photos.size() > 0);
	}

	@Test
	public void submittingShowsAFailureWhenTheServerAnswersAnErrorPage() throws Exception {
		SelectExpressActivity choice = openCourierChoice("北京市", "");
		choice.findViewById(R.id.rightBtn_text_title_base).performClick();
		DesignateExPress screen = Screens.open(Screens.nextStarted());
		((EditText) screen.findViewById(R.id.designateExpress_zmedittvPhoneNo)).setText(server.couriers().get(1).phone);
		// An HTML page instead of JSON must end in the "提交订单失败" toast, and it is set up before
		// each submit so both the assign and the choice paths are tried.
		server.answerWithPage("/zmserver/shipper/submitOrder", "<html><body>502 Bad Gateway</body></html>");
		screen.findViewById(R.id.designateExpress_btnOk).performClick();
		Screens.idleUntil(toastIs("提交订单失败"));
		ShadowToast.reset();
		server.answerWithPage("/zmserver/shipper/submitOrder", "<html><body>502 Bad Gateway</body></html>");
		choice.findViewById(R.id.selectexpress_zmbtnOk).performClick();
		Screens.idleUntil(toastIs("提交订单失败"));
	}

	static Callable<Boolean> toastIs(final String text) {
		// Used with Screens.idleUntil; only the latest toast text is compared.
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Submits the parcel to every company listed; the next screen is the wait for a courier. */
	CallSenderActivity submit(SelectExpressActivity choice) throws Exception {
		// Submits whatever rows are selected on the choice screen and returns the wait screen
		// opened from the started intent.
		choice.findViewById(R.id.selectexpress_zmbtnOk).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CallSenderActivity.class.getName(), next.getComponent().getClassName());
		return Screens.open(next);
	}

	@Test
	public void waitingForACourierShowsARefusalAndCancelsOnTheServer() throws Exception {
		// A one-element array lets accepted hand back the courier it got from the server.
		StubServer.Courier[] earlier = new StubServer.Courier[1];
		// An accepted earlier order makes its courier appear as row 1 of the next choice.
		accepted(earlier); // the courier of an earlier order is offered first
		SelectExpressActivity choice = openCourierChoice("北京市", "");
		ListView list = (ListView) choice.findViewById(R.id.selectexpress_listExpress);
		list.performItemClick(null, 0, 0); // none
		list.performItemClick(null, 1, 1); // that courier only
		final CallSenderActivity waiting = submit(choice);
		assertTrue(text(waiting, R.id.callSender_tvNotifial).contains("正在通知快递员" + earlier[0].name));
		// Index 1 is this second order; index 0 belongs to the earlier accepted one.
		final String id = server.orders().get(1).id;
		// The refusal reason travels to the app and appears in the dialog as "原因:" followed by the
		// reason.
		server.refuse(id, "超出服务范围");
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("原因:超出服务范围", ((TextView) refusal.findViewById(R.id.dialog_refuse_receive_tvReason)).getText().toString());
		refusal.findViewById(R.id.dialog_refuse_receive_btnReplace).performClick(); // back to the choice
		// Choosing a replacement closes the wait screen and leaves the choice screen open.
		assertTrue(waiting.isFinishing());

		list.performItemClick(null, 1, 1); // not him
		list.performItemClick(null, 2, 2); // a company instead
		final CallSenderActivity again = submit(choice);
		// Resubmitting reuses the refused order's id and puts it back to status "1".
		assertEquals("1", server.order(id).status); // the same order, calling again
		// The notice text no longer names the earlier courier, who is no longer selected.
		assertFalse(text(again, R.id.callSender_tvNotifial).contains(earlier[0].name));
		// The cancel answer loses its "errorCode" for the first attempt.
		server.leaveOut("/zmserver/shipper/pause_order_v2", "errorCode");
		again.findViewById(R.id.callSender_ZMLeftBtnNoSender_cancel).performClick();
		// The left button of the confirmation dialog confirms the cancel.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iphone_LeftBtn).performClick();
		Screens.idleUntil(toastIs("取消订单失败T_T")); // an answer without its code is no success
		assertFalse(again.isFinishing());
		// The second cancel ends with the wait screen finishing.
		again.findViewById(R.id.callSender_ZMLeftBtnNoSender_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iphone_LeftBtn).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		// The cancelled order ends with both status and reasonFlag "5".
		assertEquals("5", server.order(id).status);
		assertEquals("5", server.order(id).reasonFlag);
	}

	/** A courier accepts the submitted order: the wait gives way to the courier's screen. */
	WaitingExpressActivity accepted(StubServer.Courier[] courier) throws Exception {
		// Submits a fresh Beijing parcel and has the server accept the first order; accept with
		// null returns the courier, stored for the caller.
		CallSenderActivity waiting = submit(openCourierChoice("北京市", ""));
		courier[0] = server.accept(server.orders().get(0).id, null);
		// The acceptance alone must move the app from the wait screen to the courier screen.
		Intent next = Screens.nextStarted();
		assertEquals(WaitingExpressActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(waiting.isFinishing());
		final WaitingExpressActivity screen = Screens.open(next);
		// The courier's name loads asynchronously, so the screen is returned only once it shows.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.watiting_expressTvName).length() > 0;
			}
		});
		return screen;
	}

	static int imageOf(Activity a, int id) {
		// Reads the resource id the ImageView's drawable was created from; this only works for
		// drawables loaded from a resource.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void courierOnTheWayShowsCardRouteCallRequestAndPricePromptThatCanBeRefused() throws Exception {
		StubServer.Courier[] courier = new StubServer.Courier[1];
		final WaitingExpressActivity screen = accepted(courier);
		final String id = server.orders().get(0).id;
		assertEquals(courier[0].name, text(screen, R.id.watiting_expressTvName));
		assertEquals("火星快递", text(screen, R.id.watiting_expressTvCompany));
		// The fifth star is orange, so the courier shows a full rating.
		assertEquals(R.drawable.star_orange, imageOf(screen, R.id.start5));

		StubServer.Order order = server.order(id);
		// Courier positions are set relative to the coordinates sent with the order.
		double lat = Double.parseDouble(order.f("latitude")), lng = Double.parseDouble(order.f("longitude"));
		// The 1056 m distance appears as "1.0km".
		server.courierPosition(id, lat + 0.0095, lng); // 1056 m
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.watiting_expressTvDeliverMAndTime).startsWith("距离您1.0km");
			}
		});
		long start = System.currentTimeMillis();
		// 0.002 degrees of latitude is roughly 222 m, so the text begins "距离您2".
		server.courierPosition(id, lat + 0.002, lng);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.watiting_expressTvDeliverMAndTime).startsWith("距离您2");
			}
		});
		// The route update must appear within 3 seconds.
		assertTrue(System.currentTimeMillis() - start < 3000); // the route shows without waiting for the courier's icon

		// Snapshot of timer threads before the call request, so the polling timer it starts can be
		// singled out.
		Set<Thread> timers = timers();
		courier[0].name = "王五"; // the call reloads the courier, now placed, whose position is then polled
		// The call request makes the app reload the courier, which now carries the new name.
		server.askForCall(id, "");
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.watiting_expressTvName).equals("王五");
			}
		});
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("快递员王五请您回电", ((TextView) call.findViewById(R.id.dialog_iphone_message)).getText().toString());
		// The left button of the call dialog dials the courier's phone through a tel: intent.
		call.findViewById(R.id.dialog_iphone_LeftBtn).performClick();
		assertEquals("tel:" + courier[0].phone, Screens.nextStarted().getDataString());
		// The threads left after removing the snapshot are the timers started since the call
		// request.
		final Set<Thread> polling = timers();
		polling.removeAll(timers);
		server.askForCall(id, ""); // reloads again: the earlier poll ends
		// The earlier poll counts as ended once none of those threads is sleeping in
		// TIMED_WAITING.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : polling) {
					if (t.getState() == Thread.State.TIMED_WAITING) {
						return false;
					}
				}
				return true;
			}
		});

		// A price of 1250 shows as "12.50" with the express number, in the price panel.
		server.setPrice(id, 1250, null);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.expressDone_dlg).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("12.50", text(screen, R.id.orderPay));
		assertEquals("单号：" + server.order(id).expressNumber, text(screen, R.id.waiting_express_tvOrderId));
		// Refusing the price hides the panel and leaves the order at status "5".
		screen.findViewById(R.id.cancel).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.expressDone_dlg).getVisibility() == View.GONE;
			}
		});
		assertEquals("5", server.order(id).status);
	}

	static Set<Thread> timers() {
		Set<Thread> out = new HashSet<Thread>();
		// Thread.getAllStackTraces lists live threads, and java.util.Timer names its threads
		// "Timer-" plus a number unless named otherwise.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				out.add(t);
			}
		}
		return out;
	}

	@Test
	public void courierCardTakesNoCallOrPositionBeforeTheCourierIsKnownAndShowsAnUnratedOne() throws Exception {
		StubServer.Courier[] courier = new StubServer.Courier[1];
		WaitingExpressActivity earlier = accepted(courier);
		String id = server.orders().get(0).id;
		// The order answer loses its "star" field, so the courier comes back unrated.
		server.leaveOut("/zmserver/shipper/order", "star"); // not yet rated
		final WaitingExpressActivity screen;
		// Inside this block the call tap and the position push are made before the courier details
		// have arrived.
		synchronized (server) { // the courier's details are still on their way
			screen = Screens.open(earlier.getIntent());
			screen.findViewById(R.id.waitingexpress_img_callphone).performClick();
			// A "0100" push with a position for this order reaches the screen's command receiver.
			screen.sendBroadcast(new Intent(screen.getPackageName() + ".command").putExtra("cmd",
					"{\"message_type\":\"0100\",\"orderId\":\"" + id + "\",\"latitude\":\"39.9\",\"longitude\":\"116.4\"}"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.watiting_expressTvName).length() > 0;
			}
		});
		// Without a star value the first star is not orange.
		assertFalse(imageOf(screen, R.id.start1) == R.drawable.star_orange);
		// Once the courier is known, the call button dials the right number.
		screen.findViewById(R.id.waitingexpress_img_callphone).performClick();
		assertEquals("tel:" + courier[0].phone, Screens.nextStarted().getDataString());
	}

	@Test
	public void cancellingAnAcceptedOrderSendsTheChosenReason() throws Exception {
		final WaitingExpressActivity waiting = accepted(new StubServer.Courier[1]);
		waiting.findViewById(R.id.waiting_express_tvCancel).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CancelOrderActivity.class.getName(), next.getComponent().getClassName());
		CancelOrderActivity screen = Screens.open(next);
		// The third reason row is sent as reasonFlag "2".
		screen.findViewById(R.id.cancalOrder_LlItem3).performClick();
		screen.findViewById(R.id.cancalOrder_zmbtnOk).performClick();
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return waiting.isFinishing();
			}
		});
		StubServer.Order order = server.orders().get(0);
		assertEquals("5", order.status);
		assertEquals("2", order.reasonFlag);
		assertTrue(screen.isFinishing());
	}

	/** The courier quotes 12.50 yuan; the shipper goes to pay. */
	CashActivity paying(StubServer.Courier[] courier) throws Exception {
		// Takes an accepted order to the pay screen after a 1250 quote, and waits until the coupon
		// line reads "已抵".
		final WaitingExpressActivity waiting = accepted(courier);
		server.setPrice(server.orders().get(0).id, 1250, null);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return waiting.findViewById(R.id.expressDone_dlg).getVisibility() == View.VISIBLE;
			}
		});
		waiting.findViewById(R.id.ok).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CashActivity.class.getName(), next.getComponent().getClassName());
		final CashActivity cash = Screens.open(next);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(cash, R.id.cash_tvCoupons).startsWith("已抵");
			}
		});
		return cash;
	}

	@Test
	public void payingDeductsTheNearestCouponAndStaysUnpaidUntilAlipayAnswersPaid() throws Exception {
		// Against 12.50, the 10 yuan coupon is taken rather than 5, leaving 2.50 to pay.
		server.giveCoupon(PHONE, 500, "1", 30);
		server.giveCoupon(PHONE, 1000, "1", 30);
		final CashActivity cash = paying(new StubServer.Courier[1]);
		final String id = server.orders().get(0).id;
		assertEquals("已抵 10.00元", text(cash, R.id.cash_tvCoupons));
		assertEquals("2.50", text(cash, R.id.cash_tvPrice));
		cash.findViewById(R.id.cash_LlXianjin).performClick(); // cash takes no coupon
		assertEquals("12.50", text(cash, R.id.cash_tvPrice));

		// Switching back from cash restores the coupon deduction.
		cash.findViewById(R.id.cash_LlZhifubao).performClick();
		assertEquals("2.50", text(cash, R.id.cash_tvPrice));
		cash.findViewById(R.id.cash_zmbtnOk).performClick();
		// PayTask answers unpaid by default, so the order stays at status "3" and no screen
		// follows.
		Screens.idleUntil(toastIs("支付失败"));
		assertEquals("3", server.order(id).status);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// testAnswerPaid is static, so it is reset in finally to keep it from leaking into other
		// tests.
		PayTask.testAnswerPaid = true;
		try {
			cash.findViewById(R.id.cash_zmbtnOk).performClick();
			assertEquals(TransionDoneActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		} finally {
			PayTask.testAnswerPaid = false;
		}
		StubServer.Order order = server.order(id);
		assertEquals("4", order.status);
		// The 10 yuan coupon, the second given, is the one marked used.
		assertTrue(server.coupons().get(1).used);
	}

	@Test
	public void payingInCashForAnOrderTheServerRefusesStaysOnThePayScreen() throws Exception {
		final CashActivity cash = paying(new StubServer.Courier[1]);
		// The server record is changed directly, so the app learns of it only when paying.
		server.orders().get(0).status = "5"; // cancelled meanwhile
		cash.findViewById(R.id.cash_LlXianjin).performClick();
		cash.findViewById(R.id.cash_zmbtnOk).performClick();
		Screens.idleUntil(toastIs("支付失败"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void payingByWeChatStaysUnpaidUntilWeChatAnswersPaid() throws Exception {
		final CashActivity cash = paying(new StubServer.Courier[1]);
		String id = server.orders().get(0).id;
		// WeChat is chosen as the payment channel before confirming.
		cash.findViewById(R.id.cash_LlWeixin).performClick();
		cash.findViewById(R.id.cash_zmbtnOk).performClick();
		Screens.open(Screens.nextStarted()); // WeChat answers through its entry screen
		shadowOf(Looper.getMainLooper()).idle();
		// An unpaid answer leaves the order at "3" and starts nothing further.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("3", server.order(id).status);

		// The flag is static on WXAPIFactory and is cleared in finally for the same reason as
		// PayTask's.
		WXAPIFactory.testAnswerPaid = true;
		try {
			cash.findViewById(R.id.cash_zmbtnOk).performClick();
			Screens.open(Screens.nextStarted());
		} finally {
			WXAPIFactory.testAnswerPaid = false;
		}
		// The rating screen is started after the entry screen handles the paid answer.
		assertEquals(TransionDoneActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("4", server.order(id).status);
	}

	@Test
	public void ratingTheCourierAfterCashSendsStarsTicksAndCommentAndClosesTheFlow() throws Exception {
		StubServer.Courier[] courier = new StubServer.Courier[1];
		final CashActivity cash = paying(courier);
		cash.findViewById(R.id.cash_LlXianjin).performClick();
		cash.findViewById(R.id.cash_zmbtnOk).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(TransionDoneActivity.class.getName(), next.getComponent().getClassName());
		TransionDoneActivity rating = Screens.open(next);
		assertEquals(courier[0].name, text(rating, R.id.transionDone_tvNmae));
		assertEquals(R.drawable.star_orange, imageOf(rating, R.id.start5)); // the courier has five stars

		// The fourth star image sets the rating to 4.
		rating.findViewById(R.id.myratingbarImage4).performClick();
		// Only "polite" is ticked, so "speed_fast" is sent as "false".
		rating.findViewById(R.id.transiondone_llSelectorBePolite).performClick();
		((EditText) rating.findViewById(R.id.editContent)).setText("很快");
		rating.findViewById(R.id.okBtn).performClick();
		// Rating finishes the pay screen too, which closes the whole flow.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cash.isFinishing();
			}
		});
		StubServer.Order order = server.orders().get(0);
		assertEquals("4", order.status);
		// A cash payment is recorded with channel "Cash" and the order at status "4".
		assertEquals("Cash", order.channel);
		assertEquals("4", order.vote.get("star"));
		assertEquals("true", order.vote.get("polite"));
		assertEquals("false", order.vote.get("speed_fast"));
		assertEquals("很快", order.vote.get("evaluation"));
		assertTrue(rating.isFinishing());
	}
}
