/*
 * Shows the screen for an order that is waiting on a courier. It loads courier and order details
 * from the server, saves them in shared preferences, and draws a walking route on an AMap map from
 * the courier's position to the order's location, with distance and time. Data arrives three ways:
 * GetExprssInfo, called at start and by some pushed commands; a 30-second polling timer that calls
 * getCourierPosition; and CommandReceiver broadcasts that carry JSON messages. startLatlng and
 * endLatlng are shared state: GetExprssInfo sets both, later position updates replace startLatlng,
 * and every route search reads both, with results drawn in onWalkRouteSearched. A separate payment
 * path fetches a quote in getPayPrice and shows the payment panel through PayInfo. The "orderId"
 * preference is written before each info request, and it decides which pushed positions and quotes
 * are acted on.
 */
package com.prinotor.kuaidi;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.CancelPaymentCommand;
import com.prinotor.engine.http.command.CourierPositionCommand;
import com.prinotor.engine.http.command.RefreshQuote_v2Command;
import com.prinotor.engine.http.command.ReqOrderInfoCommand;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.map.WalkRouteOverlayShow;
import com.prinotor.model.ConmapanyInfo;
import com.prinotor.model.DateDataBean;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 等待快递员到达
 * @ClassName: WaitingExpressActivity
 */
public class WaitingExpressActivity extends BaseActivity implements
		AMap.OnMapClickListener, RouteSearch.OnRouteSearchListener,
		AMap.OnMapLoadedListener {

	private Context mContext;
	private ZMApplication zmapp;

	/**
	 * Courier details parsed from the latest successful info response. It stays null until then,
	 * which the call button and setExpressInfo check before use.
	 */
	private ConmapanyInfo info;

	/**
	 * Order shown on this screen, read back from the "pakageinfo" preference in GetExprssInfo; the
	 * polling task reads its orderId on every run.
	 */
	private PackageInfo mPackageinfo;

	/**
	 * Call prompt currently shown; showCallPhoneDialog cancels any earlier one first, so at most
	 * one stays open.
	 */
	private Dialog callPhone_dialog;
	private TextView tvOrderDetaild, tvName, tvCompany, tvDeliverMAndTime,
			tvCancel, tvOrderNumber;
	private ImageView imgshowCancelBtn, imageAvatar;

	/**
	 * True when the activity was opened from a notification; the intent then also carries orderId,
	 * phone and content extras.
	 */
	private boolean isNotification;
	/**
	 * Order to request: taken from the notification intent, otherwise from the "orderId"
	 * preference in initView.
	 */
	private String orderId;

	/**
	 * Created with the activity, registered in initView and unregistered in onDestroy.
	 */
	private CommandReceiver receiver = new CommandReceiver();

	@Override
	public int getLayout() {
		return R.layout.activity_waiting_express;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		isNotification = getIntent().getBooleanExtra("isNotification", false);

		NotificationManager mNotifiManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotifiManager != null) {

			// Clears the notification posted with id 0, whichever way the activity was opened.
			mNotifiManager.cancel(0);

		}

		// Opened from a notification: keep its order id for initView and prompt the user to call
		// the number it carries.
		if (isNotification) {
			orderId = getIntent().getStringExtra("orderId");
			String phone = getIntent().getStringExtra("phone");
			String content = getIntent().getStringExtra("content");
			showCallPhoneDialog(phone, content);
		}

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mMapView.getMap();

		// Starting zoom level; once a route is drawn, zoomToSpan replaces it.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

		// 不显示缩放控件
		UiSettings su = aMap.getUiSettings();
		su.setZoomControlsEnabled(false);

		// initView registers the receiver and sends the first info request, so it must run after
		// aMap is obtained, because the responses use aMap.
		initView();
	}

	void initView() {
		// regist broadcast
		IntentFilter intentfilter = new IntentFilter();
		// Only the action built from this package name plus ".command" is accepted; onReceive
		// checks the same action again.
		intentfilter.addAction(getPackageName() + ".command");
		// Not exported on API 33 and above: only this app's broadcasts reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentfilter);
		}

		findViewById(R.id.cancel_order_btn).setOnClickListener(this);

		tvOrderDetaild = (TextView) findViewById(R.id.order_detail_btn);
		tvOrderDetaild.setOnClickListener(this);

		tvOrderNumber = (TextView) findViewById(R.id.waiting_express_tvOrderId);

		imageAvatar = (ImageView) findViewById(R.id.watiting_expressImageAvatar);
		findViewById(R.id.waitingexpress_img_callphone).setOnClickListener(
				this);

		tvName = (TextView) findViewById(R.id.watiting_expressTvName);
		tvCompany = (TextView) findViewById(R.id.watiting_expressTvCompany);
		tvDeliverMAndTime = (TextView) findViewById(R.id.watiting_expressTvDeliverMAndTime);

		imgshowCancelBtn = (ImageView) findViewById(R.id.waiting_express_imgshowCancelBtn);
		tvCancel = (TextView) findViewById(R.id.waiting_express_tvCancel);
		tvCancel.setOnClickListener(this);
		imgshowCancelBtn.setOnClickListener(this);

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		// An id from the notification wins; otherwise fall back to the id saved by an earlier
		// request, which may be the empty default.
		if (orderId == null || StringUtils.empty(orderId)) {

			orderId = (String) SharedPreferencesUtils.getParam(mContext,
					"orderId", "");

		}
		// 获取服务器端数据
		GetExprssInfo(orderId);
	}

	@Override
	public void OnViewClick(View v) {
		// Handles each clickable view registered in initView; ok and cancel act on the payment
		// shown through PayInfo.
		switch (v.getId()) {
		// 取消
		case R.id.cancel:
			((ZMButton) v).onClick();
			// Uses the saved order id rather than a field, so payment is refused for the order of
			// the latest info request.
			final String orderId = (String) SharedPreferencesUtils.getParam(
					mContext, "orderId", "");
			cancelPay(orderId);
			break;
		// 支付
		case R.id.ok:
			((ZMButton) v).onClick();
			Intent intentcash = new Intent(this, CashActivity.class);
			startActivity(intentcash);
			break;
		case R.id.cancel_order_btn:

			// Tells the previous screen to refresh, then closes every activity: a package refresh
			// when "isPackage" is set, otherwise a status update plus a saved flag. onKeyDown
			// repeats these steps for the back key.
			boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(
					mContext, "isPackage", false);

			Intent intent = new Intent();
			if (isPackage) {

				intent.setAction("com.prinotor.packageRefresh");
				intent.putExtra("isPackageRefresh", true);
			} else {
				intent.setAction("com.prinotor.updateStatus");
				SharedPreferencesUtils.setParam(mContext,
						"isNoticePackageRefresh", true);
			}
			sendBroadcast(intent);
			zmapp.closeAllActivity();

			break;
		// 跳转
		case R.id.order_detail_btn:
			// 传递跳到porckageDetailActivity的具体信息

			Intent in = new Intent(this, PackageDetailActivity.class);
			// No order data is passed; this flag is the only extra.
			in.putExtra("isWaitingExpress", true);

			startActivity(in);
			break;
		case R.id.waiting_express_tvCancel:
			Intent intentcancel = new Intent(mContext, CancelOrderActivity.class);
			startActivity(intentcancel);
			break;
		// 点击更多
		case R.id.waiting_express_imgshowCancelBtn:
			// Each tap toggles the order detail button between shown and gone.
			if (tvOrderDetaild.getVisibility() == View.VISIBLE) {
				tvOrderDetaild.setVisibility(View.GONE);
			} else {
				tvOrderDetaild.setVisibility(View.VISIBLE);
			}
			break;
		// 拨打电话
		case R.id.waitingexpress_img_callphone:
			if (info == null) {// 快递员信息尚未返回
				break;
			}
			Intent intentcallphone = new Intent();
			intentcallphone.setAction("android.intent.action.CALL");
			// ACTION_CALL places the call directly instead of opening the dialer with the number.
			intentcallphone.setData(Uri.parse("tel:" + info.getPhone()));
			startActivity(intentcallphone);
			break;

		default:
			break;
		}
	}

	// 显示星级
	void setExpressInfo() {
		if (info != null) {

			// The rating is parsed as a float and truncated, so "3.7" lights three stars and an
			// empty rating lights none.
			int startCount = (int) Float.valueOf(
					StringUtils.empty(info.getStar()) ? "0" : info.getStar())
					.floatValue();
			// Each threshold turns one more star orange; no star is reset to another image here.
			if (startCount >= 1) {
				((ImageView) findViewById(R.id.start1))
						.setImageResource(R.drawable.star_orange);
			}

			if (startCount >= 2) {
				((ImageView) findViewById(R.id.start2))
						.setImageResource(R.drawable.star_orange);
			}

			if (startCount >= 3) {
				((ImageView) findViewById(R.id.start3))
						.setImageResource(R.drawable.star_orange);
			}

			if (startCount >= 4) {
				((ImageView) findViewById(R.id.start4))
						.setImageResource(R.drawable.star_orange);
			}

			if (startCount >= 5) {
				((ImageView) findViewById(R.id.start5))
						.setImageResource(R.drawable.star_orange);
			}
		}
	}

	/**
	 * Handles JSON commands pushed as the "cmd" extra of the package-scoped broadcast;
	 * "message_type" picks the action.
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equalsIgnoreCase(
							getPackageName() + ".command")) {
				String command = intent.getStringExtra("cmd");

				JSONTokener jsonParser = new JSONTokener(command);
				Log.e("等待快递员接单", "支付价钱" + command);

				if (command != null) {
					try {
						// A payload that is not a JSON object fails the cast, and a missing
						// message_type makes getString throw; both are caught below.
						JSONObject ret = (JSONObject) jsonParser.nextValue();
						if (ret != null) {
							String type = ret.getString("message_type");
							// Type 0004 fetches the quote for the given order, and PayInfo shows
							// it only if that order is the saved one.
							if (type != null && type.equals("0004")) {
								String orderId = ret.optString("order_id");
								getPayPrice(orderId);

							} else if (type != null && type.equals("0100")) {

								// Type 0100 carries a courier position; getString turns a missing
								// orderId into a caught JSONException.
								String orderId = ret.getString("orderId");

								String orderIdSave = (String) SharedPreferencesUtils
										.getParam(mContext, "orderId", "");
								// 目的地尚未取得时(快递员信息未返回)不规划路径
								if (orderId.equals(orderIdSave) && endLatlng != null) {

									String latitude = ret
											.optString("latitude");
									String longitude = ret
											.optString("longitude");

									// The pushed position replaces startLatlng, so the polling and
									// map-load searches also start from it.
									startLatlng = new LatLng(
											Double.valueOf(latitude),
											Double.valueOf(longitude));

									searchRouteResult(
											new LatLonPoint(
													startLatlng.latitude,
													startLatlng.longitude),
											new LatLonPoint(
													endLatlng.latitude,
													endLatlng.longitude));
								}
							} else if (type != null && type.equals("0203")) {
								// 消除通知栏消息

								NotificationManager nm = ZMApplication
										.getInstance()
										.getNotificationManagerInstance();
								// Clears the notification posted with id 2, then shows this
								// message's content in the call prompt.
								nm.cancel(2);

								String content = ret.optString("content");
								String orderId = ret.optString("orderId");
								String phone = ret.optString("phone");

								showCallPhoneDialog(phone, content);

								// Reloads courier and order data for the id in the message, which
								// also makes it the saved order id.
								GetExprssInfo(orderId);
							}

						}
					} catch (JSONException | ClassCastException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 获取服务信息 */
	private void GetExprssInfo(final String orderId) {
		// Sends ReqOrderInfoCommand for the order. The handler rebuilds courier and package state,
		// saves both to preferences, updates the header views, and picks the payment,
		// live-tracking or destination-pin mode.
		ReqOrderInfoCommand sCommand = new ReqOrderInfoCommand(mContext,
				new ExHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("获取快递员信息", content);
						try {
							JSONObject jsonvalue = new JSONObject(content);
							String success = GsonUtils.code(content,
									"errorCode");
							// Any other errorCode leaves the screen unchanged and shows no
							// message.
							if (success.equals("200")) {

								JSONObject jsonData = jsonvalue
										.optJSONObject("data");
								// A new object on each response, so fields missing from it come
								// back as the empty strings optString returns.
								info = new ConmapanyInfo();

								// 快递头像URL
								String avatarURI = jsonData
										.optString("avatarUrl");
								info.setAvatarUrl(avatarURI);
								info.setExpressBrandName(jsonData
										.optString("company"));
								info.setCourierName(jsonData.optString("name"));
								info.setPhone(jsonData.optString("phone"));
								info.setStar(jsonData.optString("star"));
								info.setZmExpressBrandCode(jsonData
										.optString("zmExpressBrandCode"));

								info.setFillIn(jsonData.optString("fillIn"));

								// Empty coordinates become "0" so the later Double.valueOf parses
								// them; the mode check then treats "0" and "0.0" as no position.
								info.setLatitude(StringUtils.empty(jsonData
										.optString("latitude")) ? "0"
										: jsonData.optString("latitude"));
								info.setLongitude(StringUtils.empty(jsonData
										.optString("longitude")) ? "0"
										: jsonData.optString("longitude"));

								// Saved as a one-element JSON array under "expressInfo".
								List<ConmapanyInfo> listSetExpressInfoValue = new ArrayList<ConmapanyInfo>();
								listSetExpressInfoValue.add(info);
								String strExpressInfoValue = JSON
										.toJSONString(listSetExpressInfoValue);
								SharedPreferencesUtils.setParam(mContext,
										"expressInfo", strExpressInfoValue);
								Log.e("等待快递员页面   接收 conmapanyinfo", info.toString());

								// 目的地
								String endContext = jsonData
										.optString("endContext");

								// 包裹类实体对象
								JSONObject jsonOrder = jsonData
										.optJSONObject("order");
								// The package is rebuilt and saved only when the response carries
								// an order; otherwise the package saved by an earlier call is used
								// below.
								if (jsonOrder != null) {
									// 订单ID
									String orderId = jsonOrder.optString("id");

									// 经纬度
									String latitude = jsonOrder
											.optString("latitude");
									String longitude = jsonOrder
											.optString("longitude");
									// 件数和重量
									String countOfObjects = jsonOrder
											.optString("countOfObjects");
									String totalWeight = jsonOrder
											.optString("totalWeight");
									// 拿货人的信息
									String shipperName = jsonOrder
											.optString("shipperName");
									String shipperPhone = jsonOrder
											.optString("shipperPhone");
									String shipperProvince = jsonOrder
											.optString("shipperProvince");
									String shipperCity = jsonOrder
											.optString("shipperCity");
									String shipperDistrict = jsonOrder
											.optString("shipperDistrict");
									String shipperAddress = jsonOrder
											.optString("shipperAddress");
									String shipperHouseNum = jsonOrder
											.optString("shipperHouseNum");
									String shipperPostalCode = jsonOrder
											.optString("shipperPostalCode");
									String shipperToken = jsonOrder
											.optString("shipperToken");
									// 取货地点
									String pickupProvince = jsonOrder
											.optString("pickupProvince");
									String pickupCity = jsonOrder
											.optString("pickupCity");
									String pickupDistrict = jsonOrder
											.optString("pickupDistrict");
									String pickupAddress = jsonOrder
											.optString("pickupAddress");
									String pickupHouseNum = jsonOrder
											.optString("pickupHouseNum");
									String pickupPostalCode = jsonOrder
											.optString("pickupPostalCode");
									// 送货地点
									String recipientName = jsonOrder
											.optString("recipientName");
									String recipientPhone = jsonOrder
											.optString("recipientPhone");
									String recipientProvince = jsonOrder
											.optString("recipientProvince");
									String recipientCity = jsonOrder
											.optString("recipientCity");
									String recipientDistrict = jsonOrder
											.optString("recipientDistrict");
									String recipientAddress = jsonOrder
											.optString("recipientAddress");
									String recipientHouseNum = jsonOrder
											.optString("recipientHouseNum");
									String recipientPostalCode = jsonOrder
											.optString("recipientPostalCode");
									// 支付
									String transportFee = "0";
									// Each empty fee defaults to "0" so that every Integer.valueOf
									// gets a number.
									if (!StringUtils.empty(jsonOrder
											.optString("transportFee"))) {

										transportFee = jsonOrder
												.optString("transportFee");
									}

									String packagingFee = "0";
									if (!StringUtils.empty(jsonOrder
											.optString("packagingFee"))) {
										packagingFee = jsonOrder
												.optString("packagingFee");
									}

									String otherFee = "0";
									if (!StringUtils.empty(jsonOrder
											.optString("otherFee"))) {
										otherFee = jsonOrder
												.optString("otherFee");
									}
									// 价钱
									String price = String.valueOf(Integer
											.valueOf(transportFee)
											+ Integer.valueOf(packagingFee)
											+ Integer.valueOf(otherFee));

									// This local shadows the field, which is set only after the
									// package is read back from preferences. Its pay is the
									// integer sum of the fees: transportFee 800, empty
									// packagingFee and otherFee 200 give "1000".
									PackageInfo mPackageinfo = new PackageInfo();
									mPackageinfo.isReceived = false;
									mPackageinfo.orderId = orderId;
									mPackageinfo.totalWeight = totalWeight;
									mPackageinfo.pay = StringUtils.empty(price) ? "0"
											: price;
									mPackageinfo.countOfObjects = countOfObjects;
									mPackageinfo.longitude = longitude;
									mPackageinfo.latitude = latitude;
									mPackageinfo.shipperToken = shipperToken;
									mPackageinfo.shipperName = shipperName;
									mPackageinfo.shipperPhone = shipperPhone;
									mPackageinfo.shipperProvince = shipperProvince;
									mPackageinfo.shipperCity = shipperCity;
									mPackageinfo.shipperDistrict = shipperDistrict;
									mPackageinfo.shipperAddress = shipperAddress;
									mPackageinfo.shipperHousenum = shipperHouseNum;
									mPackageinfo.shipperPostalCode = shipperPostalCode;
									mPackageinfo.recipientName = recipientName;
									mPackageinfo.recipientPhone = recipientPhone;
									mPackageinfo.recipientProvince = recipientProvince;
									mPackageinfo.recipientCity = recipientCity;
									mPackageinfo.recipientDistrict = recipientDistrict;
									mPackageinfo.recipientAddress = recipientAddress;
									mPackageinfo.recipientHousenum = recipientHouseNum;
									mPackageinfo.recipientPostalCode = recipientPostalCode;
									mPackageinfo.pickupProvince = pickupProvince;
									mPackageinfo.pickupCity = pickupCity;
									mPackageinfo.pickupDistrict = pickupDistrict;
									mPackageinfo.pickupAddress = pickupAddress;
									mPackageinfo.pickupHouseNum = pickupHouseNum;
									mPackageinfo.pickupPostalCode = pickupPostalCode;
									mPackageinfo.currentPlace = "4";

									// 保存订单ID
									SharedPreferencesUtils.setParam(mContext,
											"orderId", orderId);

									// 保存当前实体信息
									List<PackageInfo> listSetPackageValue = new ArrayList<PackageInfo>();
									listSetPackageValue.add(mPackageinfo);
									String OrderPackageSetValue = JSON
											.toJSONString(listSetPackageValue);
									SharedPreferencesUtils.setParam(mContext,
											"pakageinfo",
											OrderPackageSetValue);

								}
								// Both a fresh order and one stored earlier reach the field
								// through this read of the stored JSON; the first list entry is
								// used.
								String packageInfoJson = (String) SharedPreferencesUtils
										.getParam(mContext, "pakageinfo", "");
								Log.e("等待快递员页面请求快递员信息接口  包裹值", packageInfoJson);
								List<PackageInfo> list = JSON.parseArray(
										packageInfoJson, PackageInfo.class);
								// The destination for routing, endLatlng, is taken from this
								// package's latitude and longitude next.
								mPackageinfo = list.get(0);

								// 目的地

								endLatlng = new LatLng(Double
										.valueOf(mPackageinfo.latitude), Double
										.valueOf(mPackageinfo.longitude));
								String name = "";

								// An empty courier name falls back to the brand name; the chosen
								// name is later stored as the package's company.
								if (StringUtils.empty(info.getCourierName())) {
									name = info.getExpressBrandName();
								} else {
									name = info.getCourierName();
								}
								String BrandName = info.getExpressBrandName();
								tvName.setText(name);
								tvCompany.setText(BrandName);

								// 显示头像
								if (!StringUtils.empty(avatarURI)) {

									// A non-empty avatar URL is loaded over HTTP with 20 dp
									// rounded corners and no disk caching.
									PhotoUtils
											.showPhoto(
													ImageLoader.getInstance(),
													PhotoUtils.UriType.HTTP,
													avatarURI,
													imageAvatar,
													new DisplayImageOptions.Builder()
															.displayer(
																	new RoundedBitmapDisplayer(
																			ImageUtil.dip2px(
																					mContext,
																					20)))
															.cacheOnDisk(false)
															.considerExifParams(
																	true)
															.build(),
													mContext);

								} else {
									String avatarCode = info
											.getZmExpressBrandCode();
									ZMApplication zmappcx = ZMApplication
											.getInstance();
									int bitmapExpressAvatar = R.drawable.zaimekuaidi;
									// With no avatar, the brand code is looked up in the
									// application's code list, and the icon URL at the same index
									// in the icon URL list is loaded.
									List<String> zmExpressBrandCode = zmappcx
											.getZmExpressBrandCode();
									if (zmExpressBrandCode != null) {
										AsyncBitmapLoader loader = new AsyncBitmapLoader();
										int count = zmExpressBrandCode.size();
										for (int i = 0; i < count; i++) {
											// The loop stops at the first matching code; a match
											// with an empty URL, or no match at all, leaves the
											// avatar unchanged.
											if (avatarCode
													.equals(zmExpressBrandCode
															.get(i))) {
												String IconUrl = zmappcx
														.getExpressBrandIconURL()
														.get(i);
												if (!StringUtils
														.empty(IconUrl)) {
													loader.loadBitmap(IconUrl,
															"zmbrandIcon",
															avatarCode,
															new AsyncBitmapLoader.ImageCallBack() {
																@Override
																public void imageLoad(
																		Bitmap bitmap) {
																	imageAvatar
																			.setImageBitmap(bitmap);

																}
															});
												}

												break;

											}

										}

									} else {

										// The bundled drawable is shown only when the application
										// has no code list.
										PhotoUtils
												.showPhoto(
														ImageLoader
																.getInstance(),
														PhotoUtils.UriType.DRAWABLE,
														String.valueOf(bitmapExpressAvatar),
														imageAvatar,
														new DisplayImageOptions.Builder()
																.displayer(
																		new RoundedBitmapDisplayer(
																				ImageUtil.dip2px(
																						mContext,
																						20)))
																.cacheOnDisk(
																		false)
																.considerExifParams(
																		true)
																.build(),
														mContext);
									}
								}

								// 显示星级
								setExpressInfo();

								// The package is saved again so the stored copy carries the
								// displayed name as company.
								mPackageinfo.company = name;

								// 保存当前实体信息
								List<PackageInfo> listSetValue = new ArrayList<PackageInfo>();
								listSetValue.add(mPackageinfo);
								String OrderGoodsSetValue = JSON
										.toJSONString(listSetValue);
								SharedPreferencesUtils.setParam(mContext,
										"pakageinfo", OrderGoodsSetValue);

								// 保存经纬度

								startLatlng = new LatLng(Double.valueOf(info
										.getLatitude()), Double.valueOf(info
										.getLongitude()));
								// startLatlng was just set from the courier's coordinates; the
								// isCash intent flag now picks payment mode over tracking.
								Intent in = getIntent();
								// Payment mode fetches the quote and prepares a single route,
								// drawn when the map loads, and cancels any polling timer.
								if (in.getBooleanExtra("isCash", false)) {

									getPayPrice(mPackageinfo.orderId);

									routeSearch = new RouteSearch(
											WaitingExpressActivity.this);
									routeSearch
											.setRouteSearchListener(WaitingExpressActivity.this);

									hideZoomView();
									aMap.setOnMapClickListener(WaitingExpressActivity.this);
									aMap.setOnMapLoadedListener(WaitingExpressActivity.this);
									if (timer != null) {
										timer.cancel();
									}

								} else {
									DateDataBean endDateDataBean = zmapp.endDateDataBean;

									// Both "0" and "0.0" count as no position, so a courier at
									// latitude "0.0" gets only a destination pin; any other value
									// starts routing and 30-second polling.
									if (!info.getLatitude().equals("0.0")
											&& !info.getLongitude().equals(
													"0.0")
											&& !info.getLatitude().equals("0")
											&& !info.getLongitude().equals("0")) {
										routeSearch = new RouteSearch(
												WaitingExpressActivity.this);
										routeSearch
												.setRouteSearchListener(WaitingExpressActivity.this);

										hideZoomView();

										aMap.setOnMapClickListener(WaitingExpressActivity.this);
										aMap.setOnMapLoadedListener(WaitingExpressActivity.this);
										// TimerUpdateCourier cancels any earlier timer first, so
										// repeated info requests keep a single polling timer.
										TimerUpdateCourier();

									} else {
										Log.e("zm", "orderDetailMarker  endContext"
												+ endContext);
										// No courier position: center the map on the destination
										// and add a pin titled with endContext.
										addMarkersToMap(endLatlng, endContext);
									}
								}

							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							Log.e("请求服务", "解析错误");
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Shows the server's text first, then the exception message, then a fixed
						// fallback message.
						if (content != null && content.length() > 0) {
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						} else if (error != null) {
							Toast.makeText(mContext, error.getMessage(),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "获取快递员信息失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// Saved before the request is sent, so checks against the saved id already use this order
		// while the response is pending.
		SharedPreferencesUtils.setParam(mContext, "orderId", orderId);
		sCommand.Excute(orderId);
	}

	/** 隐藏缩放 */
	private void hideZoomView() {
		// Scans only the map view's direct children and hides the first ZoomControls found.
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);

			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			}

		}

	}

	@Override
	protected void onPause() {
		// The map view's lifecycle calls follow the activity's, as the map SDK requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// receiver is created with the activity, so this always unregisters the registration made
		// in initView.
		if (receiver != null)
			unregisterReceiver(receiver);

		// Stops polling so no position request is scheduled after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}

		mMapView.onDestroy();
		super.onDestroy();
	}

	private MapView mMapView = null;

	/** 地图对象 */
	private AMap aMap = null;

	/** 步行路线对象 */
	private WalkRouteResult walkRouteResult;

	/** 步行路线模式 */
	private int walkMode = 0;

	/**
	 * Created in GetExprssInfo or on demand in searchRouteResult, always with this activity as
	 * listener.
	 */
	private RouteSearch routeSearch = null;

	boolean useDefaultIcon = false;
	/**
	 * Courier position and start of each route; set from info, then from pushed or polled
	 * positions.
	 */
	private LatLng startLatlng;
	/**
	 * Order location and end of each route; null until the first successful info response.
	 */
	private LatLng endLatlng;

	@Override
	public void onMapLoaded() {// 底图加载完成的回调函数调用后执行路径搜索

		// Both points are set by the time this runs, because GetExprssInfo attaches this listener
		// only after assigning startLatlng and endLatlng.
		searchRouteResult(new LatLonPoint(startLatlng.latitude,
				startLatlng.longitude), new LatLonPoint(endLatlng.latitude,
				endLatlng.longitude));
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {
	}

	@Override
	public void onWalkRouteSearched(final WalkRouteResult result, int rCode) {
		// rCode 0 with at least one path counts as success; only the first path is shown.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);

				int distanceM = (int) walkPath.getDistance();// 米

				long duration = walkPath.getDuration();// 秒
				String time = "";
				// Durations over one hour show hours and minutes: 5400 s gives 1小时30分钟, 7200 s
				// gives 2小时, and exactly 3600 s falls to the minutes branch as 60分钟.
				int secondsPerHour = 1 * 60 * 60;// 秒

				if (duration > secondsPerHour) {
					int hours = (int) (duration / (60 * 60));
					int remainingSeconds = (int) (duration % (60 * 60));
					if (remainingSeconds == 0) {
						time = hours + "小时";
					} else {
						int Minute = remainingSeconds / 60;

						time = hours + "小时" + Minute + "分钟";
					}

				} else {

					// Minutes are truncated, so 89 s shows 1分钟 and anything under 60 s shows 0分钟.
					int Minute = (int) (duration / 60);

					time = Minute + "分钟";
				}
				String deliver = "";
				// Distances over 1000 m show kilometres with one truncated decimal: 2350 m gives
				// 2.3km, 2050 m gives 2.0km, 3000 m gives 3km, and exactly 1000 m stays 1000m.
				if (distanceM > 1000) {
					int distanceKM = distanceM / 1000;
					int remainderMeters = distanceM % 1000;
					if (remainderMeters == 0) {
						deliver = distanceKM + "km";
					} else {

						deliver = distanceKM
								+ "."
								+ remainderMeters / 100 + "km";
					}
				} else {
					deliver = distanceM + "m";
				}
				tvDeliverMAndTime.setText(Html.fromHtml("距离您<font color='#f39800'>"
						+ deliver + "</font>,预计<font color='#f39800'>" + time
						+ "</font>到达."));

				// Clearing removes earlier routes and markers, so each update leaves only the
				// latest route on the map.
				aMap.clear();
				// The overlay also takes the courier's avatar URL and brand code from info.
				WalkRouteOverlayShow walkRouteOverlay = new WalkRouteOverlayShow(
						this, aMap, walkPath, walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos(), info.getAvatarUrl(),
						info.getZmExpressBrandCode());

				walkRouteOverlay.setView(R.color.error_red, 0.5f);
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				// Fits the camera to the route, replacing the fixed starting zoom.
				walkRouteOverlay.zoomToSpan();

			} else {
				ToastUtil.show(this, getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, getString(R.string.error_network));
		} else if (rCode == 32) {
			ToastUtil.show(this, getString(R.string.error_key));
		} else {
			ToastUtil.show(this, getString(R.string.error_other) + rCode);
		}

	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The result arrives asynchronously in onWalkRouteSearched through the listener set on
		// routeSearch.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);// 起始点
		RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
				fromAndTo, walkMode);
		if (routeSearch == null) {// 快递员接单时尚无位置, 第一条位置消息到来时才建立
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		}
		routeSearch.calculateWalkRouteAsyn(query);
	}

	// =======================支付页面的代码==============================

	private void PayInfo(String orderId, String expressNumber, String price) {
		// Quotes for any order other than the saved one are ignored.
		String orderIdSave = (String) SharedPreferencesUtils.getParam(mContext,
				"orderId", "");

		if (orderId.equals(orderIdSave)) {

			tvOrderNumber.setText("单号：" + expressNumber);

			// The raw price string is saved under "money" before it is formatted.
			SharedPreferencesUtils.setParam(mContext, "money", price);

			final String price_ = price;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// 金额以分为单位，补足三位后转换为元
					String price = price_;
					// For example, "5" is padded to "005" and shown as 0.05, while "1234" needs no
					// padding and shows as 12.34.
					if (price.length() < 3) {
						int count = 3 - price.length();
						for (int i = 0; i < count; i++) {
							price = "0" + price;
						}
					}
					price = price.substring(0, price.length() - 2) + "."
							+ price.substring(price.length() - 2);
					((TextView) findViewById(R.id.orderPay)).setText(price);

					// The payment panel appears only after its price text is set.
					findViewById(R.id.expressDone_dlg).setVisibility(
							View.VISIBLE);

				}
			});

		}

	}

	// 取消支付
	private void cancelPay(String orderId) {
		// A loading dialog covers the request and is dismissed on success and on failure.
		showLodingDialog(mContext);
		CancelPaymentCommand command = new CancelPaymentCommand(mContext,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						dissMissDialog();
						Log.e("拒绝支付", "拒绝支付");

						// On success the payment panel is hidden; the response content is not
						// checked.
						findViewById(R.id.expressDone_dlg).setVisibility(
								View.GONE);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						ToastUtil.show(mContext, "网络不好T_T");
					}

				});
		command.Excute(orderId);
	}

	/**
	 * Moves the camera to the point without changing zoom, then adds a draggable pin with its info
	 * window open.
	 */
	private void addMarkersToMap(LatLng latLonPoint, String comName) {
		Log.e("zm", "orderDetailMarkerName" + comName);

		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLonPoint));
		MarkerOptions markerOption1 = new MarkerOptions();
		markerOption1.position(latLonPoint);

		markerOption1.title(comName);
		markerOption1.icon(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.pin)));
		markerOption1.draggable(true);
		Marker markerlst = aMap.addMarker(markerOption1);
		markerlst.showInfoWindow();
	}

	/**
	 * 获取支付金额信息
	 * 
	 */
	private void getPayPrice(final String orderId) {

		// Fetches the current quote. On errorCode 200 it stores wxcallback in preferences and
		// alicallback in DataCenter, then passes the express number and price to PayInfo.
		RefreshQuote_v2Command command = new RefreshQuote_v2Command(mContext,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("手动刷新报价", content);
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String success = GsonUtils.code(content, "errorCode");
						if (success.equals("200")) {

							JSONObject jsonData = jsonvalue
									.optJSONObject("data");

							String expressNumber = jsonData
									.optString("expressNumber");
							String alicallback = jsonData
									.optString("alicallback");
							String wxcallback = jsonData
									.optString("wxcallback");

							SharedPreferencesUtils.setParam(mContext,
									"wxcallback", wxcallback);

							DataCenter.getInstance().zfbCallbakAddress = alicallback;
							String price = jsonData.optString("price");

							PayInfo(orderId, expressNumber, price);

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtil.show(mContext, "网络不好T_T");
					}

				});
		command.Excute(orderId);
	}

	/**
	 * Polling timer for courier positions: replaced in TimerUpdateCourier and cancelled in payment
	 * mode and in onDestroy.
	 */
	private Timer timer;

	/***
	 * 刷新快递员经纬度坐标
	 */

	private void TimerUpdateCourier() {

		if (timer != null) {
			timer.cancel();
		}
		// A new Timer is needed because a cancelled java.util.Timer cannot schedule further tasks.
		timer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				// Reads the field's orderId on each run, so it follows the latest package loaded
				// by GetExprssInfo.
				getCourierPosition(mPackageinfo.orderId);
			}
		};
		// The first request runs at once, then one runs every 30000 ms.
		timer.schedule(task, 0, 30000);
	}

	private void getCourierPosition(final String orderId) {

		CourierPositionCommand command = new CourierPositionCommand(mContext,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("手动刷新快递员经纬度", content);
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String success = GsonUtils.code(content, "errorCode");
						// Other errorCodes are ignored, and the next timer run simply tries again.
						if (success.equals("200")) {

							JSONObject jsonData = jsonvalue
									.optJSONObject("data");

							String latitude = jsonData.optString("latitude");
							String longitude = jsonData.optString("longitude");
							// A position with both coordinates redraws the route from it to
							// endLatlng.
							if (!StringUtils.empty(latitude)

									&& !StringUtils.empty(longitude)) {

								startLatlng = new LatLng(
										Double.valueOf(latitude),
										Double.valueOf(longitude));

								searchRouteResult(
										new LatLonPoint(startLatlng.latitude,
												startLatlng.longitude),
										new LatLonPoint(endLatlng.latitude,
												endLatlng.longitude));

							} else {
								// No position: the map is cleared and the order info is fetched
								// again, which then shows a destination pin or restarts polling.
								if (aMap != null) {
									aMap.clear();
								}

								GetExprssInfo(orderId);

							}

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.e("手动刷新快递员经纬度", error.toString());
					}

				});
		command.Excute(orderId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same refresh broadcast and closes as cancel_order_btn does, after
		// saving the "isTransionOnkeyDown" flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			SharedPreferencesUtils.setParam(mContext, "isTransionOnkeyDown",
					true);

			boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(
					mContext, "isPackage", false);

			Intent intent = new Intent();
			if (isPackage) {

				intent.setAction("com.prinotor.packageRefresh");
				intent.putExtra("isPackageRefresh", true);
			} else {
				intent.setAction("com.prinotor.updateStatus");
				SharedPreferencesUtils.setParam(mContext,
						"isNoticePackageRefresh", true);
			}
			sendBroadcast(intent);
			zmapp.closeAllActivity();
			// Returns false after closing, without calling the default back handling.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showCallPhoneDialog(final String phone, String content) {

		// An earlier prompt is cancelled first so prompts never stack.
		if (callPhone_dialog != null) {
			callPhone_dialog.cancel();
			callPhone_dialog = null;
		}
		callPhone_dialog = new Dialog(mContext, R.style.DIY_Dialog);
		callPhone_dialog.setContentView(R.layout.dialog_iphone_hint);
		TextView message = (TextView) callPhone_dialog
				.findViewById(R.id.dialog_iphone_message);
		message.setText(content);
		Button confirm = (Button) callPhone_dialog
				.findViewById(R.id.dialog_iphone_LeftBtn);
		// The left button calls the phone passed in, which can differ from the phone in info.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intentcallphone = new Intent();
				intentcallphone.setAction("android.intent.action.CALL");
				intentcallphone.setData(Uri.parse("tel:" + phone));
				startActivity(intentcallphone);

			}
		});
		Button cacel = (Button) callPhone_dialog
				.findViewById(R.id.dialog_iphone_RightBtn);
		cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callPhone_dialog.cancel();
				callPhone_dialog = null;

			}
		});

		callPhone_dialog.setCancelable(true);
		// The back key can dismiss the prompt; a touch outside it cannot.
		callPhone_dialog.setCanceledOnTouchOutside(false);
		callPhone_dialog.show();
	}

}
