/*
 * Shows two package lists in one swipeable list view, packages received and packages sent, and two
 * tab buttons switch between them. The isReceivedView flag picks which list, which no-data layout
 * and which adapter mode are active. Received rows are first read from a local store and then
 * reloaded from the server, and the server reload rewrites that store. Sent rows are fetched on
 * the first switch to the sent tab. Pull-down resets the current tab's page to 1 and replaces its
 * list; pull-up raises the page and appends. Each list change folds the rows' update flags into a
 * red-dot state that is shown on the tab and broadcast, while a receiver and shared-preference
 * flags read in onResume trigger reloads.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.prinotor.contact.adapter.PackageAdapter;
import com.prinotor.db.receive.DbReceiveManager;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.End_orderCommand;
import com.prinotor.engine.http.command.OrderReceivedListCommand;
import com.prinotor.engine.http.command.OrderSendListCommand;
import com.prinotor.engine.http.command.OrderTrackLuckyNumberCommand;
import com.prinotor.engine.http.command.OrderTrackPackagedelCommand;
import com.prinotor.engine.http.command.ReqOrderInfoCommand;
import com.prinotor.model.DateDataBean;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.ServiceOrderTrack;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.view.swipemenulistview.SwipeMenu;
import com.prinotor.view.swipemenulistview.SwipeMenuCreator;
import com.prinotor.view.swipemenulistview.SwipeMenuItem;
import com.prinotor.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns both package lists. It serves as its own click, header-refresh and
 * footer-load listener, so one set of callbacks handles both tabs and branches on isReceivedView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PackageActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * The single list view shared by both tabs. It is hidden with alpha 0 rather than removed, so
	 * the no-data layouts can show in its place while it keeps its adapter.
	 */
	private SwipeMenuListView listviewFinishedTasks;// 已完成的任务
	private ImageView imgSendNodata;
	private LinearLayout llReceiveNodataLayout;
	private RelativeLayout rlSendNodataLayout;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ZMApplication zmapp;
	private LinearLayout llSearchBlock, llAddpackage, llScreenContainer;
	private PackageAdapter mPackageAdapter;
	/**
	 * Rows of the sent tab, filled only by GetOrderSendListValue: page 1 replaces the contents and
	 * later pages append.
	 */
	private List<PackageInfo> list_Mail = new ArrayList<PackageInfo>();
	/**
	 * Rows of the received tab. They start as the local store's contents in initView and are then
	 * replaced or extended by GetOrderReceivedListValue.
	 */
	private List<ServiceOrderTrack> list_Receive = new ArrayList<ServiceOrderTrack>();
	private TextView leftButton, rightButton;
	private Context mContext;
	/**
	 * Page requested for the sent list. GetOrderSendListValue reads this field, not only its
	 * argument, to decide between clearing and appending, so callers set it before calling.
	 */
	private int sentPage = 1;// 寄出包裹的起始页
	/**
	 * Page requested for the received list. GetOrderReceivedListValue takes no argument and sends
	 * this field directly.
	 */
	private int receivePage = 1;// 收到包裹的起始页
	/**
	 * True while the received tab is shown. Every click, menu, fetch and result handler branches
	 * on it to choose the list, the no-data layout and the adapter mode.
	 */
	private boolean isReceivedView = true;// 是否位已收到包裹界面
	private ImageView imgleftRemind;
	private ImageView imgRightRemind;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * At most one delete-confirmation dialog is held here; showIsDelete cancels any earlier one
	 * before building a new dialog.
	 */
	private Dialog cancel_dialog;
	/**
	 * False until the sent tab is first opened while logged in. That first opening fetches from
	 * the server, and later openings render list_Mail from memory.
	 */
	private boolean isInitialization;

	@Override
	public int getLayout() {
		return R.layout.activity_package;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		llReceiveNodataLayout = (LinearLayout) findViewById(R.id.package_llReceiveNotPackage);
		rlSendNodataLayout = (RelativeLayout) findViewById(R.id.package_rlsendNotPackage);
		imgSendNodata = (ImageView) findViewById(R.id.package_imgsendNotPackage);
		leftButton = (TextView) findViewById(R.id.package_tvLeft);
		rightButton = (TextView) findViewById(R.id.package_tvRight);
		imgleftRemind = (ImageView) findViewById(R.id.package_imgleftRemind);
		imgRightRemind = (ImageView) findViewById(R.id.package_imgRightRemind);
		listviewFinishedTasks = (SwipeMenuListView) findViewById(R.id.package_listTask);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.package_AbPullToRefreshView);
		llSearchBlock = (LinearLayout) findViewById(R.id.package_llSearchBlock);
		llAddpackage = (LinearLayout) findViewById(R.id.package_llAddpackage);
		llScreenContainer = (LinearLayout) findViewById(R.id.package_llScreen_container);
		// 左按钮
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		llSearchBlock.setOnClickListener(this);
		llAddpackage.setOnClickListener(this);
		llScreenContainer.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgSendNodata.getLayoutParams();
		// Pushes the sent no-data image right by a quarter of the screen width. For example, a
		// 1080-pixel-wide display gives a 270-pixel left margin, with 20 pixels below the image.
		int tabwidth = dm.widthPixels / 4;
		params.setMargins(tabwidth, 0, 0, 20);
		imgSendNodata.setLayoutParams(params);

		// Logged-in users first see whatever the local store holds, so the list is not blank while
		// the server request below is in flight.
		if (zmapp.getUserInfo().isLogin()) {
			list_Receive = DbReceiveManager.getInstance(mContext).getAllPackage();// 获得所有未确认的运单
			if (list_Receive.isEmpty() || list_Receive.size() < 1) {// 无未确认运单
				llReceiveNodataLayout.setVisibility(View.VISIBLE);// 显示无数据时的View
				// With no rows, the list is made invisible but stays in place and its adapter
				// switches to no-data mode; the menu and item handlers check this state before
				// acting.
				listviewFinishedTasks.setAlpha(0);
				
				// The adapter is created once and then reused. The same create-or-update step
				// recurs throughout the class: build the adapter if it is null, otherwise switch
				// its mode through updateNoListDataView or updateListView.
				if (mPackageAdapter == null) {
					mPackageAdapter = new PackageAdapter(mContext, true, 0);
					listviewFinishedTasks.setAdapter(mPackageAdapter);
				} else {
					mPackageAdapter.updateNoListDataView(true);
				}

				// Hides the left dot and broadcasts a zero state, so other screens drop their
				// received dot as well.
				changeReceiveRemindState(0);
			} else {// 有未确认运单
				llReceiveNodataLayout.setVisibility(View.GONE);// 隐藏无数据时的View
				listviewFinishedTasks.setAlpha(1);
				listviewFinishedTasks.setVisibility(View.VISIBLE);
				// Recomputes the received dot from the rows loaded from the store before the
				// server answers.
				traverseReceiveRemind();

				if (mPackageAdapter == null) {
					mPackageAdapter = new PackageAdapter(mContext, list_Receive, true);
					listviewFinishedTasks.setAdapter(mPackageAdapter);
				} else {
					mPackageAdapter.updateListView(list_Receive, true);
				}
			}
			// receivePage is still 1 here, so a successful response replaces list_Receive and
			// rewrites the local store.
			GetOrderReceivedListValue();// 获得最新的收到包裹的已任务列表
		} else {// 未登录
			// Logged-out users get only the received no-data view; no request is made and
			// list_Receive stays empty.
			llReceiveNodataLayout.setVisibility(View.VISIBLE);
			listviewFinishedTasks.setAlpha(0);
			
			if (mPackageAdapter == null) {
				mPackageAdapter = new PackageAdapter(mContext, true, 0);
				listviewFinishedTasks.setAdapter(mPackageAdapter);
			} else {
				mPackageAdapter.updateNoListDataView(true);
			}

		}
		// The swipe menu and item listener are attached on every path, logged in or not; both
		// check the adapter's no-data state before acting.
		listviewAddMenu();
		listviewFinishedTasks.setOnItemClickListener(new mOnItemClickListener());// 包裹列表的监听事件
		// Returning false leaves the touch unconsumed, so scrolling, swiping and item clicks still
		// reach the list; the listener only logs.
		listviewFinishedTasks.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("listviewFinishedTasks", "listviewFinishedTasks");
				return false;
			}
		});

		// The receiver registered here is unregistered in onDestroy, which pairs the two calls for
		// the activity's lifetime.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.prinotor.packageRefresh");
		// The receiver below reacts only to this action. Its extras decide which list reloads.
		// Not exported on API 33 and above: only this app's broadcasts reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast, filter);
		}
	}

	/**
	 * 为ListView创建侧滑菜单
	 * 
	 */
	private void listviewAddMenu() {
		// Every row gets the same single delete item: red background, 90 dp wide, delete icon.
		// Index 0 in the click callback therefore always means delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());// 创建Item
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));// 设置item的背景颜色
				// set item width
				deleteItem.setWidth(dp2px(90));// 设置Item的宽度
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);// 设置Item的图标样式
				// add to menu
				menu.addMenuItem(deleteItem);// 添加Item
			}
		};
		// set creator
		listviewFinishedTasks.setMenuCreator(creator);
		// A swipe-menu click opens the delete confirmation only when the adapter exists, is not in
		// no-data mode for the current tab, and that tab's no-data layout is hidden. This keeps a
		// swipe on the placeholder row from deleting anything.
		listviewFinishedTasks.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				boolean flag;
				if (isReceivedView) {// 已收到包裹列表中
					/**
					 * 如果该View不是负责该Listview的Item布局改变的,即无数据的情况下不操作Listview滑动Item布局
					 */
					if (mPackageAdapter == null || mPackageAdapter.getisReceiveNotData() == 0 || llReceiveNodataLayout.getVisibility() == View.VISIBLE) {
						flag = false;
					} else {
						flag = true;
					}
				} else {// 已寄出包裹列表中
					/**
					 * 如果该View不是负责该Listview的Item布局改变的,即无数据的情况下不操作Listview滑动Item布局
					 */
					if (mPackageAdapter == null || mPackageAdapter.getisSendNotData() == 0 || rlSendNodataLayout.getVisibility() == View.VISIBLE) {
						flag = false;
					} else {
						flag = true;
					}
				}

				if (flag) {
					showIsDelete(position);
				}
			}
		});
	}

	/**
	 * Listview的ItemSlide dis值转px
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels with the device density and truncates the
		// result. For example, 90 dp at density 3.0 gives 270 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * 是否确定删除当前包裹
	 */
	private void showIsDelete(final int position){
		// Ensures that only one confirmation dialog exists at a time; the confirm and cancel
		// buttons both null the field after closing.
		if (cancel_dialog != null) {
			cancel_dialog.cancel();
			cancel_dialog = null;
		}
		cancel_dialog = new Dialog(mContext, R.style.DIY_Dialog);
		cancel_dialog.setContentView(R.layout.dialog_iphone_hint);
		TextView tvMessage = (TextView) cancel_dialog
				.findViewById(R.id.dialog_iphone_message);
		tvMessage.setText("您确定要删除此包裹么？");
		Button confirm = (Button) cancel_dialog.findViewById(R.id.dialog_iphone_LeftBtn);
		confirm.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// The position captured when the dialog opened is used both for the adapter lookup
				// and for the removal from the backing list. That relies on the adapter showing
				// the current tab's list in the same order.
				if (isReceivedView) {// 已收到的任务删除事件,
										// 注意获得的Listview的Adapter都是改变已操作的视图的高度
					String zmId = mPackageAdapter.getServiceOrderTrack(position).getZmid();
					// The server delete is only requested when the row carries a non-empty zmid.
					// Either way the row is still removed locally below.
					if (!StringUtils.empty(zmId)) {
						delOrderTrackPackage(zmId);
					}
					// The local removal does not wait for the asynchronous server call, and that
					// call's result never puts the row back.
					list_Receive.remove(position);
					// When the last row is gone the tab falls back to its no-data view and the dot
					// is cleared; otherwise the adapter refreshes and the dot is recomputed from
					// the remaining rows.
					if (list_Receive.isEmpty() || list_Receive.size() < 1) {// 无未确认运单
						llReceiveNodataLayout.setVisibility(View.VISIBLE);// 显示无数据时的View
						listviewFinishedTasks.setAlpha(0);
						
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, true, 0);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateNoListDataView(true);
						}

						changeReceiveRemindState(0);
					} else {// 有未确认运单
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, list_Receive, true);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateListView(list_Receive, true);
						}

						traverseReceiveRemind();
					}
				} else {// 已寄出的任务删除事件
						// 注意获得的Listview的Adapter都是改变已操作的视图的高度
					String orderid = mPackageAdapter.getPackageInfo(position).orderId;
					// The order is only ended on the server when its id is exactly 24 characters
					// long. Shorter or empty ids are just dropped from the local list.
					if (!StringUtils.empty(orderid) && orderid.length() == 24) {
						endOrder(orderid);
					}
					// As on the received side, removal is immediate and independent of the
					// endOrder response.
					list_Mail.remove(position);
					if (list_Mail.isEmpty() || list_Mail.size() < 1) {// 无未确认运单
						rlSendNodataLayout.setVisibility(View.VISIBLE);// 显示无数据时的View
						listviewFinishedTasks.setAlpha(0);
						
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, false, 0);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateNoListDataView(false);
						}

						changeSendRemindState(0);
					} else {// 有未确认运单
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, list_Mail);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateListView(list_Mail);
						}

						traverseSendRemind();
					}
				}
				// Closing after the branch work leaves the field null, so the next swipe builds a
				// fresh dialog.
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		});
		Button cacel = (Button) cancel_dialog.findViewById(R.id.dialog_iphone_RightBtn);
		cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		});
		// The back key closes the dialog, but a touch outside it does not.
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}

	// 遍历已收到的包裹列表中的订单更新标识
	private void traverseReceiveRemind() {
		// Sets the dot if any row's updateStatus parses to a non-zero integer. For example, "0",
		// "2", "0" gives 1, and all "0" gives 0. Values must be integer strings;
		// GetOrderReceivedListValue stores "0" for empty ones.
		int n = list_Receive.size();
		int updateStatus = 0;
		for (int i = 0; i < n; i++) {
			String strupdateStatus = list_Receive.get(i).getUpdateStatus();
			if (Integer.valueOf(strupdateStatus) != 0) {
				updateStatus = 1;
			}
		}
		changeReceiveRemindState(updateStatus);
	}

	// 改变小点的显示状态并通知通过ID为com.prinotor.updateStatus的广播更新各页面的小点的显示
	// 收到包裹
	private void changeReceiveRemindState(int updateStatus) {
		// Shows or hides the left dot and broadcasts "com.prinotor.updateStatus" with
		// receiveUpdateStatus and isReceive=true, so other screens can mirror the dot.
		if (updateStatus == 0) {
			imgleftRemind.setVisibility(View.GONE);
		} else {
			imgleftRemind.setVisibility(View.VISIBLE);
		}

		Intent intent = new Intent();
		intent.putExtra("receiveUpdateStatus", updateStatus);
		intent.putExtra("isReceive", true);
		intent.setAction("com.prinotor.updateStatus");

		// The broadcast goes out on every call, including zero states, so listeners are told when
		// the dot clears as well as when it appears.
		sendBroadcast(intent);
	}

	// 遍历寄出包裹列表中的订单更新标识
	private void traverseSendRemind() {
		// Same fold for sent rows: any non-zero updateStatus turns the right dot on.
		// GetOrderSendListValue stores "0" for empty values, so every row parses.
		int n = list_Mail.size();
		int updateStatus = 0;
		for (int i = 0; i < n; i++) {
			String strupdateStatus = list_Mail.get(i).updateStatus;
			if (Integer.valueOf(strupdateStatus) != 0) {
				updateStatus = 1;
			}
		}
		changeSendRemindState(updateStatus);
	}

	/**
	 * Mirrors changeReceiveRemindState for the right tab. It puts the value under sendUpdateStatus
	 * with isReceive false, so receivers can tell the two dots apart on the shared action.
	 */
	private void changeSendRemindState(int updateStatus) {
		if (updateStatus == 0) {
			imgRightRemind.setVisibility(View.GONE);
		} else {
			imgRightRemind.setVisibility(View.VISIBLE);
		}

		Intent intent = new Intent();
		intent.putExtra("sendUpdateStatus", updateStatus);
		intent.putExtra("isReceive", false);
		intent.setAction("com.prinotor.updateStatus");

		sendBroadcast(intent);
	}

	// delete确认任务
	private void endOrder(String orderId) {
		// Ends a sent order on the server. The row has already been removed locally, so a
		// successful response changes nothing here; only a non-200 errorCode shows the server's
		// message.
		End_orderCommand command = new End_orderCommand(mContext, new ExHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("zm", "PakcageActivity 结束订单：" + content);
				if (zmapp.getUserInfo().isLogin()) {
					try {
						new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The errorCode field is read as a string and compared to "200" to decide
					// between success and showing the message field.
					String success = GsonUtils.code(content, "errorCode");
					if (!success.equals("200")) {
						String message = GsonUtils.code(content, "message");
						ToastUtil.show(mContext, message);

					}

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dissMissDialog();
				ToastUtil.show(mContext, "网络不好T_T");
			}

		});
		// The order is ended on behalf of the current user's shipper id, read at call time.
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		command.Excute(shipperId, orderId);
	}

	/**
	 * 删除获取通过扫描得到的包裹
	 */
	private void delOrderTrackPackage(String zmId) {
		// Deletes a tracked package on the server by its zmid. As with endOrder, only a non-200
		// reply or a network failure is reported, through a toast.
		OrderTrackPackagedelCommand command = new OrderTrackPackagedelCommand(mContext, new ExHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("zm", "PakcageActivity 删除获取通过扫描得到的包裹：" + content);
				if (zmapp.getUserInfo().isLogin()) {
					try {
						new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String success = GsonUtils.code(content, "errorCode");
					if (!success.equals("200")) {
						String message = GsonUtils.code(content, "message");
						ToastUtil.show(mContext, message);

					}

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dissMissDialog();
				ToastUtil.show(mContext, "网络不好T_T");
			}

		});
		command.Excute(zmId);
	}

	// 获取寄出的包裹列表的值
	private void GetOrderSendListValue(final int page) {
		// Requests one page of sent orders and turns each row into a PackageInfo. Page 1 replaces
		// list_Mail and later pages append. The sent view is only redrawn if the sent tab is
		// showing, but the right dot is recomputed either way.
		OrderSendListCommand command = new OrderSendListCommand(mContext, new ExHttpResponseHandler() {

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("PackageActivity", "GetOrderSendListValue：" + content);
				// Both pull indicators are finished on every response, before the login check, so
				// neither spinner is left running whichever gesture started the request.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				if (zmapp.getUserInfo().isLogin()) {
					JSONObject jsonvalue = null;
					try {
						jsonvalue = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String success = GsonUtils.code(content, "errorCode");
					if (success.equals("200")) {
						// Clearing SentRefresh after a successful load stops onResume from
						// fetching the same list again.
						SharedPreferencesUtils.setParam(mContext, "SentRefresh", false);// 刷新成功
						JSONObject jsonData = jsonvalue.optJSONObject("data");
						JSONObject jsonSendlist = jsonData.optJSONObject("sendlist");
						JSONArray jsonRows = jsonSendlist.optJSONArray("rows");
						Log.e("PackageActivity", "寄出列表 长度:" + jsonRows.length() + "page：" + page);
						// An empty page beyond the first, while the sent tab is showing, only
						// produces a toast and leaves list_Mail unchanged. For example, sentPage 3
						// answered with 0 rows keeps the rows of pages 1 and 2.
						if (!isReceivedView && jsonRows.length() == 0 && sentPage > 1) {
							ToastUtil.show(mContext, "没有更多了");
							return;
						}
						// Rows are collected into a fresh list first, so a page is merged into
						// list_Mail only after all of its rows are built.
						List<PackageInfo> listValue = new ArrayList<PackageInfo>();

						for (int i = 0; i < jsonRows.length(); i++) {
							JSONObject jsonRowsJsonObj = jsonRows.optJSONObject(i);
							Log.e("zm", "第" + i + "个包裹信息：" + jsonRowsJsonObj.toString());
							String orderid = jsonRowsJsonObj.optString("id");// 订单id
							String shipperId = jsonRowsJsonObj.optString("shipperId");
							String courierId = jsonRowsJsonObj.optString("courierId");
							String recipientId = jsonRowsJsonObj.optString("recipientId");
							String latitude = jsonRowsJsonObj.optString("latitude");
							String longitude = jsonRowsJsonObj.optString("longitude");
							String objects = jsonRowsJsonObj.optString("objects");
							String countOfObjects = jsonRowsJsonObj.optString("countOfObjects");
							String totalWeight = jsonRowsJsonObj.optString("totalWeight");
							String transportFee = jsonRowsJsonObj.optString("transportFee");
							String packagingFee = jsonRowsJsonObj.optString("packagingFee");
							String otherFee = jsonRowsJsonObj.optString("otherFee");
							String price = jsonRowsJsonObj.optString("price");
							String luckyDraw = jsonRowsJsonObj.optString("luckyDraw");
							String serviceFee = jsonRowsJsonObj.optString("serviceFee");
							String status = jsonRowsJsonObj.optString("status");
							String state = jsonRowsJsonObj.optString("state");
							// 寄件人数据
							String shipperName = jsonRowsJsonObj.optString("shipperName");
							String shipperPhone = jsonRowsJsonObj.optString("shipperPhone");
							String shipperProvince = jsonRowsJsonObj.optString("shipperProvince");
							String shipperCity = jsonRowsJsonObj.optString("shipperCity");
							String shipperDistrict = jsonRowsJsonObj.optString("shipperDistrict");
							String shipperAddress = jsonRowsJsonObj.optString("shipperAddress");
							String shipperHouseNum = jsonRowsJsonObj.optString("shipperHouseNum");
							String shipperPostalCode = jsonRowsJsonObj.optString("shipperPostalCode");
							String shipperToken = jsonRowsJsonObj.optString("shipperToken");
							// 取件地址信息
							String pickupProvince = jsonRowsJsonObj.optString("pickupProvince");
							String pickupCity = jsonRowsJsonObj.optString("pickupCity");
							String pickupDistrict = jsonRowsJsonObj.optString("pickupDistrict");
							String pickupAddress = jsonRowsJsonObj.optString("pickupAddress");
							String pickupHouseNum = jsonRowsJsonObj.optString("pickupHouseNum");
							String pickupPostalCode = jsonRowsJsonObj.optString("pickupPostalCode");
							String expressCompany = jsonRowsJsonObj.optString("expressCompany");
							String expressNumber = jsonRowsJsonObj.optString("expressNumber");
							// 快递员数据
							String courierName = jsonRowsJsonObj.optString("courierName");
							String courierPhone = jsonRowsJsonObj.optString("courierPhone");
							String courierToken = jsonRowsJsonObj.optString("courierToken");
							// 收件人数据
							String recipientName = jsonRowsJsonObj.optString("recipientName");
							String recipientPhone = jsonRowsJsonObj.optString("recipientPhone");
							String recipientProvince = jsonRowsJsonObj.optString("recipientProvince");
							String recipientCity = jsonRowsJsonObj.optString("recipientCity");
							String recipientDistrict = jsonRowsJsonObj.optString("recipientDistrict");
							String recipientAddress = jsonRowsJsonObj.optString("recipientAddress");
							String recipientHouseNum = jsonRowsJsonObj.optString("recipientHouseNum");
							String recipientPostalCode = jsonRowsJsonObj.optString("recipientPostalCode");

							String message = jsonRowsJsonObj.optString("context");// 这个context命名不太规范，是物品描述内容！
							String courierLatitude = jsonRowsJsonObj.optString("courierLatitude");
							String courierLongitude = jsonRowsJsonObj.optString("courierLongitude");
							String star = jsonRowsJsonObj.optString("star");
							String stationId = jsonRowsJsonObj.optString("stationId");
							String updateStatus = jsonRowsJsonObj.optString("updateStatus");
							String couponId = jsonRowsJsonObj.optString("couponId");
							// 判断包裹的图片是否为空
							JSONArray jsonOrderPhotoThumbList = jsonRowsJsonObj.optJSONArray("orderPhotoThumbList");
							JSONArray jsonOrderPhotoPictureList = jsonRowsJsonObj.optJSONArray("orderPhotoPictureList");
							String iconUrl = null;
							// Only the first thumbnail and the first full-size photo are used;
							// with empty arrays both URLs fall back to "" further down.
							if (jsonOrderPhotoThumbList.length() > 0) {
								iconUrl = jsonOrderPhotoThumbList.optString(0);// 图片缩略图
							}

							String PicturePhotourl = null;
							if (jsonOrderPhotoPictureList.length() > 0) {
								PicturePhotourl = jsonOrderPhotoPictureList.optString(0);// 图片原图
							}

							PackageInfo mPackageInfo = new PackageInfo();
							mPackageInfo.isReceived = false;
							// Each text field is copied only when non-empty and otherwise set to
							// "", so the adapter and later screens never see null for these
							// fields.
							if (!StringUtils.empty(orderid)) {
								mPackageInfo.orderId = orderid;// 订单id
							} else {
								mPackageInfo.orderId = "";
							}

							// These three fields start with fixed values; pay is overwritten below
							// from price, while totalWeight and countOfObjects keep these values.
							mPackageInfo.totalWeight = "1000";// 包裹重量
							mPackageInfo.pay = "1000";// 支付费用
							mPackageInfo.countOfObjects = "1";// 包裹数量
							if (!StringUtils.empty(message)) {
								mPackageInfo.message = message;
							} else {
								mPackageInfo.message = "";
							}

							if (!StringUtils.empty(longitude)) {
								mPackageInfo.longitude = longitude;
							} else {
								mPackageInfo.longitude = "";
							}

							if (!StringUtils.empty(latitude)) {
								mPackageInfo.latitude = latitude;
							} else {
								mPackageInfo.latitude = "";
							}

							if (!StringUtils.empty(shipperToken)) {
								mPackageInfo.shipperToken = shipperToken;
							} else {
								mPackageInfo.shipperToken = "";
							}

							if (!StringUtils.empty(shipperName)) {
								mPackageInfo.shipperName = shipperName;
							} else {
								mPackageInfo.shipperName = "";
							}

							if (!StringUtils.empty(shipperPhone)) {
								mPackageInfo.shipperPhone = shipperPhone;
							} else {
								mPackageInfo.shipperPhone = "";
							}

							if (!StringUtils.empty(shipperProvince)) {
								mPackageInfo.shipperProvince = shipperProvince;
							} else {
								mPackageInfo.shipperProvince = "";
							}

							if (!StringUtils.empty(shipperCity)) {
								mPackageInfo.shipperCity = shipperCity;
							} else {
								mPackageInfo.shipperCity = "";
							}

							if (!StringUtils.empty(shipperDistrict)) {
								mPackageInfo.shipperDistrict = shipperDistrict;
							} else {
								mPackageInfo.shipperDistrict = "";
							}

							if (!StringUtils.empty(shipperAddress)) {
								mPackageInfo.shipperAddress = shipperAddress;
							} else {
								mPackageInfo.shipperAddress = "";
							}

							if (!StringUtils.empty(shipperHouseNum)) {
								mPackageInfo.shipperHousenum = shipperHouseNum;
							} else {
								mPackageInfo.shipperHousenum = "";
							}

							if (!StringUtils.empty(shipperPostalCode)) {
								mPackageInfo.shipperPostalCode = shipperPostalCode;
							} else {
								mPackageInfo.shipperPostalCode = "";
							}

							if (!StringUtils.empty(recipientName)) {
								mPackageInfo.recipientName = recipientName;
							} else {
								mPackageInfo.recipientName = "";
							}

							if (!StringUtils.empty(recipientPhone)) {
								mPackageInfo.recipientPhone = recipientPhone;
							} else {
								mPackageInfo.recipientPhone = "";
							}

							if (!StringUtils.empty(recipientProvince)) {
								mPackageInfo.recipientProvince = recipientProvince;
							} else {
								mPackageInfo.recipientProvince = "";
							}

							if (!StringUtils.empty(recipientCity)) {
								mPackageInfo.recipientCity = recipientCity;
							} else {
								mPackageInfo.recipientCity = "";
							}

							if (!StringUtils.empty(recipientDistrict)) {
								mPackageInfo.recipientDistrict = recipientDistrict;
							} else {
								mPackageInfo.recipientDistrict = "";
							}

							if (!StringUtils.empty(recipientAddress)) {
								mPackageInfo.recipientAddress = recipientAddress;
							} else {
								mPackageInfo.recipientAddress = "";
							}

							if (!StringUtils.empty(recipientHouseNum)) {
								mPackageInfo.recipientHousenum = recipientHouseNum;
							} else {
								mPackageInfo.recipientHousenum = "";
							}

							if (!StringUtils.empty(recipientPostalCode)) {
								mPackageInfo.recipientPostalCode = recipientPostalCode;
							} else {
								mPackageInfo.recipientPostalCode = "";
							}

							if (!StringUtils.empty(pickupProvince)) {
								mPackageInfo.pickupProvince = pickupProvince;
							} else {
								mPackageInfo.pickupProvince = "";
							}

							if (!StringUtils.empty(pickupCity)) {
								mPackageInfo.pickupCity = pickupCity;
							} else {
								mPackageInfo.pickupCity = "";
							}

							if (!StringUtils.empty(pickupDistrict)) {
								mPackageInfo.pickupDistrict = pickupDistrict;
							} else {
								mPackageInfo.pickupDistrict = "";
							}

							if (!StringUtils.empty(pickupAddress)) {
								mPackageInfo.pickupAddress = pickupAddress;
							} else {
								mPackageInfo.pickupAddress = "";
							}

							if (!StringUtils.empty(pickupHouseNum)) {
								mPackageInfo.pickupHouseNum = pickupHouseNum;
							} else {
								mPackageInfo.pickupHouseNum = "";
							}

							if (!StringUtils.empty(pickupPostalCode)) {
								mPackageInfo.pickupPostalCode = pickupPostalCode;
							} else {
								mPackageInfo.pickupPostalCode = "";
							}

							if (!StringUtils.empty(expressCompany)) {
								mPackageInfo.company = expressCompany;
							} else {
								mPackageInfo.company = "";
							}

							if (!StringUtils.empty(expressNumber)) {
								mPackageInfo.expressNumber = expressNumber;
							} else {
								mPackageInfo.expressNumber = "";
							}

							if (!StringUtils.empty(state)) {
								mPackageInfo.state = state;
							} else {
								mPackageInfo.state = "";
							}

							if (!StringUtils.empty(status)) {
								mPackageInfo.status = status;
							} else {
								mPackageInfo.status = "";
							}

							// currentPlace is always set to this fixed value, not read from the
							// row.
							mPackageInfo.currentPlace = "1000";// 当前位置
							if (!StringUtils.empty(iconUrl)) {
								mPackageInfo.iconUrl = iconUrl;// 图片缩略图路径
							} else {
								mPackageInfo.iconUrl = "";
							}

							if (!StringUtils.empty(PicturePhotourl)) {
								mPackageInfo.PicturePhotourl = PicturePhotourl;// 图片原图路径
							} else {
								mPackageInfo.PicturePhotourl = "";
							}

							if (!StringUtils.empty(couponId)) {
								mPackageInfo.couponId = couponId;
							} else {
								mPackageInfo.couponId = "";
							}

							// The price field replaces the fixed pay value set earlier, or becomes
							// "" when the row has none.
							if (!StringUtils.empty(price)) {
								mPackageInfo.pay = price;// 支付费用
							} else {
								mPackageInfo.pay = "";
							}

							// An empty updateStatus becomes "0", so traverseSendRemind can parse
							// every row.
							if (!StringUtils.empty(updateStatus)) {
								mPackageInfo.updateStatus = updateStatus;
							} else {
								mPackageInfo.updateStatus = "0";
							}

							listValue.add(mPackageInfo);
						}
						// Page 1 replaces the list and later pages append. For example, a 10-row
						// list plus a 10-row second page holds 20 rows.
						if (sentPage == 1) {
							list_Mail.clear();
							list_Mail.addAll(listValue);
						} else {
							list_Mail.addAll(listValue);
						}

						// The dot is recomputed even while the received tab is showing, so the
						// right tab's dot stays current. The view itself is redrawn only when the
						// sent tab is showing.
						if (!(list_Mail.isEmpty() || list_Mail.size() < 1)) {// 有数据
							traverseSendRemind();
							if (!isReceivedView) {
								rlSendNodataLayout.setVisibility(View.GONE);
								listviewFinishedTasks.setAlpha(1);
								listviewFinishedTasks.setVisibility(View.VISIBLE);
								if (mPackageAdapter == null) {
									mPackageAdapter = new PackageAdapter(mContext, list_Mail);
									listviewFinishedTasks.setAdapter(mPackageAdapter);
								} else {
									mPackageAdapter.updateListView(list_Mail);
								}
							}
						} else {// 无数据
							if (!isReceivedView) {
								rlSendNodataLayout.setVisibility(View.VISIBLE);
								listviewFinishedTasks.setAlpha(0);
								if (mPackageAdapter == null) {
									mPackageAdapter = new PackageAdapter(mContext, false, 0);
									listviewFinishedTasks.setAdapter(mPackageAdapter);
								} else {
									mPackageAdapter.updateNoListDataView(false);
								}
							}
							// An empty sent list always clears the right dot, whichever tab is
							// showing.
							changeSendRemindState(0);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

		});
		// The shipper id is read when the request is built, so a change of user between calls
		// takes effect on the next fetch.
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		command.Excute(shipperId, page);
	}
	
	@SuppressLint("NewApi")
	private void GetOrderReceivedListValue() {
		// Requests page receivePage of received packages, rewrites the local store with the
		// returned rows, and merges them into list_Receive. A non-200 reply shows the server
		// message, and a network failure shows a toast.
		OrderReceivedListCommand command = new OrderReceivedListCommand(mContext, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				Log.e("PackageActivity", "GetOrderReceivedListValue：" + content);
				if (zmapp.getUserInfo().isLogin()) {
					JSONObject jsonvalue = null;
					try {
						jsonvalue = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String success = GsonUtils.code(content, "errorCode");
					if (success.equals("200")) {
						// Clearing ReceivedRefresh after success stops onResume from reloading the
						// received list again.
						SharedPreferencesUtils.setParam(mContext, "ReceivedRefresh", false);// 刷新成功
						JSONObject jsonData = jsonvalue.optJSONObject("data");
						JSONObject jsonreceivedOrderList = jsonData.optJSONObject("receivedOrderList");
						JSONArray jsonrows = jsonreceivedOrderList.optJSONArray("rows");
						List<ServiceOrderTrack> mlist_Receive = new ArrayList<ServiceOrderTrack>();
						// An empty page beyond the first, while the received tab is showing, only
						// produces a toast; list_Receive and the local store are left untouched.
						if (isReceivedView && jsonrows.length() == 0 && receivePage > 1) {
							ToastUtil.show(mContext, "没有更多了");
							return;
						}
						// The local store is cleared before this response's rows are added one by
						// one below; initView reads that store the next time the activity starts.
						DbReceiveManager.getInstance(mContext).DeleteWhiteNumberDB();
						int n = jsonrows.length();
						for (int i = 0; i < n; i++) {
							JSONObject jsonrowsObj = jsonrows.optJSONObject(i);
							String zmId = jsonrowsObj.optString("id");
							String orderId = jsonrowsObj.optString("orderId");
							String jsonSrtupdateStatus = jsonrowsObj.optString("updateStatus");
							String updatetime = jsonrowsObj.optString("updateAt");
							String remarks = jsonrowsObj.optString("note");
							String expressNumber = jsonrowsObj.optString("expressNumber");
							String companyId = jsonrowsObj.optString("companyId");
							String context = jsonrowsObj.optString("context");
							String state = jsonrowsObj.optString("state");
							String type = jsonrowsObj.optString("type");

							ServiceOrderTrack serviceOrder = new ServiceOrderTrack();
							serviceOrder.setZmid(zmId);
							serviceOrder.setCompanyId(companyId);
							serviceOrder.setExpressNumber(expressNumber);
							serviceOrder.setContext(context);
							serviceOrder.setOrderId(orderId);
							serviceOrder.setType(type);
							// An empty state is stored as "" rather than whatever optString
							// returned, so the adapter always gets a string.
							if (StringUtils.empty(state)) {// 当state为空时，设为空字符串
								serviceOrder.setState("");
							} else {
								serviceOrder.setState(state);
							}
							serviceOrder.setUpdatetime(updatetime);
							serviceOrder.setRemarks(remarks);
							// An empty updateStatus becomes "0", which keeps traverseReceiveRemind
							// able to parse every row.
							serviceOrder.setUpdateStatus(StringUtils.empty(jsonSrtupdateStatus) ? "0" : jsonSrtupdateStatus);
							mlist_Receive.add(serviceOrder);
							DbReceiveManager.getInstance(mContext).DoAddPackage(serviceOrder);
						}
						// Page 1 replaces the in-memory list and later pages append, matching the
						// sent-list rule.
						if (receivePage == 1) {
							list_Receive.clear();
							list_Receive.addAll(mlist_Receive);
						} else {
							list_Receive.addAll(mlist_Receive);
						}

						// The received view is redrawn only when that tab is showing; otherwise
						// only the left dot is recomputed.
						if (isReceivedView) {
							if (list_Receive.isEmpty() || list_Receive.size() < 1) {// 无已收到的包裹
								llReceiveNodataLayout.setVisibility(View.VISIBLE);
								listviewFinishedTasks.setAlpha(0);
								
								if (mPackageAdapter == null) {
									mPackageAdapter = new PackageAdapter(mContext, true, 0);
									listviewFinishedTasks.setAdapter(mPackageAdapter);
								} else {
									mPackageAdapter.updateNoListDataView(true);
								}

								changeReceiveRemindState(0);
							} else {
								llReceiveNodataLayout.setVisibility(View.GONE);
								listviewFinishedTasks.setAlpha(1);
								listviewFinishedTasks.setVisibility(View.VISIBLE);
								traverseReceiveRemind();

								if (mPackageAdapter == null) {
									mPackageAdapter = new PackageAdapter(mContext, list_Receive, true);
									listviewFinishedTasks.setAdapter(mPackageAdapter);
								} else {
									mPackageAdapter.updateListView(list_Receive, true);
								}
							}
						} else {
							traverseReceiveRemind();
						}

					} else {
						// Unlike the sent list, a non-200 errorCode here shows the server's
						// message to the user.
						String message = GsonUtils.code(content, "message");
						ToastUtil.show(mContext, message);

					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Closes any loading dialog and ends both pull indicators, so a failed refresh
				// does not leave the UI waiting.
				dissMissDialog();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				ToastUtil.show(mContext, "网络不好T_T");
			}

		});
		command.Excute(zmapp.getUserInfo().getShipperId(), receivePage);
	}

	/**
	 * 获取摇号
	 */
	private void getLuckyNumber(String orderNum, String companyId, String focusId) {
		// The loading dialog opened here is closed in both callbacks before anything else runs.
		showLodingDialog(mContext);
		OrderTrackLuckyNumberCommand command = new OrderTrackLuckyNumberCommand(mContext, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				dissMissDialog();
				JSONObject jsonvalue = null;
				try {
					jsonvalue = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String success = GsonUtils.code(content, "errorCode");
				// On success the returned url is opened in H5Activity; any other errorCode shows
				// the server message instead.
				if (success.equals("200")) {
					JSONObject jsonData = jsonvalue.optJSONObject("data");
					String shareUrl = jsonData.optString("url");
					Intent intent = new Intent(mContext, H5Activity.class);
					intent.putExtra("title", "在么快递");
					intent.putExtra("url", shareUrl);
					startActivity(intent);
				} else {
					String message = GsonUtils.code(content, "message");
					ToastUtil.show(mContext, message);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dissMissDialog();
				ToastUtil.show(mContext, "网络不好T_T");
			}

		});
		// Empty express numbers and company ids are sent as "". The four middle arguments are
		// always empty, and focusId carries the row's zmid.
		command.Excute((StringUtils.empty(orderNum) ? "" : orderNum), (StringUtils.empty(companyId) ? "" : companyId), "", "", "", "", focusId);
	}

	// 获得当前从服务器端发送过来的最新的订单信息
	private void getOrder(String orderId) {
		// Fetches the current server state of a sent order and picks the next screen from its
		// status; a network failure is ignored silently.
		ReqOrderInfoCommand command = new ReqOrderInfoCommand(mContext, new ExHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("得到的订单信息值", content);
				JSONObject jsonvalue = null;
				try {
					jsonvalue = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String success = GsonUtils.code(content, "errorCode");
				if (success.equals("200")) {
					JSONObject jsonData = jsonvalue.optJSONObject("data");
					String type = jsonData.optString("status");
					String startBookTime = jsonData.optString("startBookTime");
					String endBookTime = jsonData.optString("endBookTime");
					// The order's booking window is stored on the application object, where the
					// screens started below can read it.
					zmapp.startDateDataBean = new DateDataBean(startBookTime);
					zmapp.endDateDataBean = new DateDataBean(endBookTime);

					// Status "1" opens CallSenderActivity, "2" or "10" opens
					// WaitingExpressActivity with isCash false, and "3" opens it with isCash true.
					// The first three also set isPackage in shared preferences.
					if (type.equals("1")) {// 待结单
						SharedPreferencesUtils.setParam(mContext, "isPackage", true);
						Intent intent = new Intent(mContext, CallSenderActivity.class);
						JSONObject orderObject = jsonData.optJSONObject("order");
						String isAssigned = orderObject.optString("isAssigned");
						// The assign extras are only added when isAssigned is exactly "0"; the
						// courier name comes from the data object, not from the order object.
						if (isAssigned.equals("0")) {// 指定快递员
							intent.putExtra("isAssign", true);
							String courierName = jsonData.optString("assignedCourierName");
							intent.putExtra("courierName", courierName);
							intent.putExtra("isPacageIntent", true);
						}
						intent.putExtra("isSaveDefultAddress", true);
						startActivity(intent);
					} else if (type.equals("2") || type.equals("10")) {
						SharedPreferencesUtils.setParam(mContext, "isPackage", true);
						Intent intent = new Intent(mContext, WaitingExpressActivity.class);
						intent.putExtra("isCash", false);
						startActivity(intent);
					} else if (type.equals("3")) {// 支付页面
						SharedPreferencesUtils.setParam(mContext, "isPackage", true);
						Intent intent = new Intent(mContext, WaitingExpressActivity.class);
						intent.putExtra("isCash", true);
						startActivity(intent);
					} else {// 刷新Listview数据
						// Any other status reloads the sent list from page 1 instead of leaving
						// this screen.
						sentPage = 1;
						GetOrderSendListValue(sentPage);
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

			}

		});
		command.Excute(orderId);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (zmapp.getUserInfo().isLogin()) {
			if (!isReceivedView) {
				sentPage++;
				GetOrderSendListValue(sentPage);
			} else {
				receivePage++;
				GetOrderReceivedListValue();
			}
		} else {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			mAbPullToRefreshView.onFooterLoadFinish();
		}

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (zmapp.getUserInfo().isLogin()) {
			if (!isReceivedView) {
				sentPage = 1;
				GetOrderSendListValue(sentPage);
			} else {
				receivePage = 1;
				GetOrderReceivedListValue();
			}
		} else {
			// Logged-out users get a one-second pause before both indicators are finished, since
			// no request runs to finish them.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mAbPullToRefreshView.onHeaderRefreshFinish();
			mAbPullToRefreshView.onFooterLoadFinish();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.package_llSearchBlock:
			Intent intent = new Intent(mContext, SearchAllActivity.class);
			startActivity(intent);
			break;
		case R.id.package_llAddpackage:
			Intent in_addpackage = new Intent(mContext, AddPackageActivity.class);
			// Request code 200 makes onActivityResult reload the received list from page 1,
			// whatever the result code.
			startActivityForResult(in_addpackage, 200);
			break;
		case R.id.package_tvLeft:
			// Acts only when switching away from the sent tab. It swaps the tab styling, sets the
			// flag, and redraws from list_Receive in memory without any request.
			if (!isReceivedView) {
				rlSendNodataLayout.setVisibility(View.GONE);
				leftButton.setBackgroundResource(R.layout.round_active_tab_left);
				leftButton.setTextColor(Color.parseColor("#ffffff"));

				rightButton.setBackgroundResource(R.layout.round_empty_active_tab_right);
				rightButton.setTextColor(Color.parseColor("#f39800"));
				isReceivedView = true;

				if (zmapp.getUserInfo().isLogin()) {
					if (list_Receive.isEmpty() || list_Receive.size() < 1) {
						llReceiveNodataLayout.setVisibility(View.VISIBLE);
						listviewFinishedTasks.setAlpha(0);
						
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, true, 0);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateNoListDataView(true);
						}
					} else {
						llReceiveNodataLayout.setVisibility(View.GONE);
						listviewFinishedTasks.setAlpha(1);
						listviewFinishedTasks.setVisibility(View.VISIBLE);
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, list_Receive, true);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateListView(list_Receive, true);
						}
					}
				} else {
					llReceiveNodataLayout.setVisibility(View.VISIBLE);
					rlSendNodataLayout.setVisibility(View.GONE);
					listviewFinishedTasks.setAlpha(0);
					
					if (mPackageAdapter == null) {
						mPackageAdapter = new PackageAdapter(mContext, true, 0);
						listviewFinishedTasks.setAdapter(mPackageAdapter);
					} else {
						mPackageAdapter.updateNoListDataView(true);
					}

				}
			}
			break;
		case R.id.package_tvRight:
			// Acts only when switching away from the received tab. The first time while logged in
			// it fetches the sent list, and the response draws the view; afterwards it redraws
			// from list_Mail.
			if (isReceivedView) {
				llReceiveNodataLayout.setVisibility(View.GONE);
				leftButton.setBackgroundResource(R.layout.round_empty_active_tab_left);
				leftButton.setTextColor(Color.parseColor("#f39800"));

				rightButton.setBackgroundResource(R.layout.round_active_tab_right);
				rightButton.setTextColor(Color.parseColor("#ffffff"));
				isReceivedView = false;

				if (zmapp.getUserInfo().isLogin()) {
					if (!isInitialization) {
						// sentPage is 1 here unless a broadcast or refresh has already fetched the
						// sent list, since pull-up only raises the page on the sent tab.
						GetOrderSendListValue(sentPage);
						isInitialization = true;
					} else {
						if (list_Mail.isEmpty() || list_Mail.size() < 1) {
							rlSendNodataLayout.setVisibility(View.VISIBLE);
							listviewFinishedTasks.setAlpha(0);
							
							if (mPackageAdapter == null) {
								mPackageAdapter = new PackageAdapter(mContext, false, 0);
								listviewFinishedTasks.setAdapter(mPackageAdapter);
							} else {
								mPackageAdapter.updateNoListDataView(false);
							}
						} else {
							rlSendNodataLayout.setVisibility(View.GONE);
							listviewFinishedTasks.setAlpha(1);
							listviewFinishedTasks.setVisibility(View.VISIBLE);
							if (mPackageAdapter == null) {
								mPackageAdapter = new PackageAdapter(mContext, list_Mail);
								listviewFinishedTasks.setAdapter(mPackageAdapter);
							} else {
								mPackageAdapter.updateListView(list_Mail);
							}
						}
					}

				} else {
					rlSendNodataLayout.setVisibility(View.VISIBLE);
					llReceiveNodataLayout.setVisibility(View.GONE);
					listviewFinishedTasks.setAlpha(0);
					
					if (mPackageAdapter == null) {
						// The logged-out sent placeholder uses the one-argument constructor, while
						// the other sent placeholders pass false and 0.
						mPackageAdapter = new PackageAdapter(mContext, 0);
						listviewFinishedTasks.setAdapter(mPackageAdapter);
					} else {
						mPackageAdapter.updateNoListDataView(false);
					}

				}
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		if (zmapp.getUserInfo().isLogin()) {
			boolean isRefreshReceived = (Boolean) SharedPreferencesUtils.getParam(mContext, "ReceivedRefresh", false);
			boolean isSentRefresh = (Boolean) SharedPreferencesUtils.getParam(mContext, "SentRefresh", false);
			if (isRefreshReceived) {
				receivePage = 1;
				GetOrderReceivedListValue();
			}
			if (isSentRefresh) {
				sentPage = 1;
				GetOrderSendListValue(sentPage);
			}
		} else {
			// Both zero states are broadcast, so other screens drop their dots once the user is
			// logged out.
			changeReceiveRemindState(0);
			changeSendRemindState(0);
			if (isReceivedView) {
				llReceiveNodataLayout.setVisibility(View.VISIBLE);
				rlSendNodataLayout.setVisibility(View.GONE);
				listviewFinishedTasks.setAlpha(0);
				
				if (mPackageAdapter == null) {
					mPackageAdapter = new PackageAdapter(mContext, true, 0);
					listviewFinishedTasks.setAdapter(mPackageAdapter);
				} else {
					mPackageAdapter.updateNoListDataView(true);
				}

			} else {
				rlSendNodataLayout.setVisibility(View.VISIBLE);
				llReceiveNodataLayout.setVisibility(View.GONE);
				listviewFinishedTasks.setAlpha(0);
				
				if (mPackageAdapter == null) {
					mPackageAdapter = new PackageAdapter(mContext, false, 0);
					listviewFinishedTasks.setAdapter(mPackageAdapter);
				} else {
					mPackageAdapter.updateNoListDataView(false);
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		// 取消广播
		if (receiveBroadCast != null) {
			// Pairs with the registration in initView; a receiver left registered past this point
			// would keep the activity referenced.
			unregisterReceiver(receiveBroadCast);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of AddPackageActivity: the received list is reloaded from page 1 when logged in.
		case 200:
			if (zmapp.getUserInfo().isLogin()) {
				receivePage = 1;
				GetOrderReceivedListValue();
			}
			break;
		// Result of PackageTrackingActivity, started from an item click with a position extra. The
		// row at that position is marked read with updateStatus "0" and the dot is recomputed.
		case 3233:
			if (data != null) {
				// A missing position extra defaults to 0, the first row.
				int position = data.getIntExtra("position", 0);
				if (isReceivedView) {
					// On the received tab the returned object replaces the row outright, so any
					// changes made by the tracking screen are kept.
					ServiceOrderTrack mServiceOrderTrack = (ServiceOrderTrack) data.getSerializableExtra("serviceOrderTrack");
					mServiceOrderTrack.setUpdateStatus("0");
					if (list_Receive != null && list_Receive.size() > 0) {
						list_Receive.set(position, mServiceOrderTrack);
						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, list_Receive, true);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateListView(list_Receive, true);
						}
						traverseReceiveRemind();
					} else {// 隐藏小点
						changeReceiveRemindState(0);
					}
				} else {
					if (list_Mail != null && list_Mail.size() > 0) {
						// On the sent tab the existing object is edited in place; only its
						// updateStatus changes.
						PackageInfo mPackageInfo = list_Mail.get(position);
						mPackageInfo.updateStatus = "0";
						list_Mail.set(position, mPackageInfo);

						if (mPackageAdapter == null) {
							mPackageAdapter = new PackageAdapter(mContext, list_Mail);
							listviewFinishedTasks.setAdapter(mPackageAdapter);
						} else {
							mPackageAdapter.updateListView(list_Mail);
						}

						traverseSendRemind();
					} else {
						changeSendRemindState(0);
					}

				}

			}
			break;
		}
	}

	/**
	 * Reacts to "com.prinotor.packageRefresh". isRefreshSend reloads the sent list from page 1
	 * without changing tabs. isPackageRefresh switches to the sent tab if needed and then reloads
	 * it. With neither extra nothing happens.
	 */
	@SuppressLint("NewApi")
	public class ReceiveBroadCast extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isRefreshSend = intent.getBooleanExtra("isRefreshSend", false);
			if (isRefreshSend) {// 更新已寄出的包裹
				sentPage = 1;
				GetOrderSendListValue(sentPage);
			} else {
				boolean isPackageRefresh = intent.getBooleanExtra("isPackageRefresh", false);
				if (isPackageRefresh) {
					if (isReceivedView) {
						llReceiveNodataLayout.setVisibility(View.GONE);
						leftButton.setBackgroundResource(R.layout.round_empty_active_tab_left);
						leftButton.setTextColor(Color.parseColor("#f39800"));

						rightButton.setBackgroundResource(R.layout.round_active_tab_right);
						rightButton.setTextColor(Color.parseColor("#ffffff"));
						isReceivedView = false;

						if (zmapp.getUserInfo().isLogin()) {
							if (mPackageAdapter == null) {
								// The adapter is emptied before the reload, so received rows do
								// not remain on screen under the sent tab while the request is in
								// flight.
								mPackageAdapter = new PackageAdapter(mContext, new ArrayList<PackageInfo>());
								listviewFinishedTasks.setAdapter(mPackageAdapter);
							} else {
								mPackageAdapter.updateListView(new ArrayList<PackageInfo>());
							}
							// Resetting the page makes the response replace list_Mail rather than
							// append to it.
							sentPage = 1;
							GetOrderSendListValue(sentPage);
						} else {
							rlSendNodataLayout.setVisibility(View.VISIBLE);
							llReceiveNodataLayout.setVisibility(View.GONE);
							listviewFinishedTasks.setAlpha(0);
							
							if (mPackageAdapter == null) {
								mPackageAdapter = new PackageAdapter(mContext, false, 0);
								listviewFinishedTasks.setAdapter(mPackageAdapter);
							} else {
								mPackageAdapter.updateNoListDataView(false);
							}
						}
					} else {
						sentPage = 1;
						GetOrderSendListValue(sentPage);
					}
				}
			}
		}
	}

	/**
	 * Opens the clicked package only when the visible tab's adapter holds real rows, using the
	 * same guard as the swipe menu. Received rows go to the lucky-number page or to tracking, and
	 * sent rows are routed by status.
	 */
	class mOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			boolean flag;
			if (isReceivedView) {// 已经收到包裹
				/**
				 * 如果该View不是负责该Listview的Item布局改变的,即无数据的情况下不操作Listview滑动Item布局
				 */
				if (mPackageAdapter == null || mPackageAdapter.getisReceiveNotData() == 0 || llReceiveNodataLayout.getVisibility() == View.VISIBLE) {
					flag = false;
				} else {
					flag = true;
				}
			} else {// 寄出包裹
				/**
				 * 如果该View不是负责该Listview的Item布局改变的,即无数据的情况下不操作Listview滑动Item布局
				 */
				if (mPackageAdapter == null || mPackageAdapter.getisSendNotData() == 0 || rlSendNodataLayout.getVisibility() == View.VISIBLE) {
					flag = false;
				} else {
					flag = true;
				}
			}

			if (flag) {
				if (isReceivedView) {
					ServiceOrderTrack serviceOrderTrack = mPackageAdapter.getServiceOrderTrack(position);
					// Rows whose companyId is "zaimekuaidi" open the lucky-number page; other
					// received rows open tracking for a result, which then clears their update
					// flag.
					if (serviceOrderTrack.getCompanyId().equals("zaimekuaidi")) {
						// 在么快递的包裹直接打开摇号页面
						getLuckyNumber(serviceOrderTrack.getExpressNumber(), serviceOrderTrack.getCompanyId(), serviceOrderTrack.getZmid());
					} else {
						Intent intent = new Intent(mContext, PackageTrackingActivity.class);
						intent.putExtra("isReceivedView", true);
						intent.putExtra("serviceOrderTrack", serviceOrderTrack);
						intent.putExtra("position", position);
						startActivityForResult(intent, 3233);
					}
				} else {// 已经寄出包裹
					PackageInfo info = mPackageAdapter.getPackageInfo(position);// 获取当前点击的PackageInfo
					Log.e("获取Adapter的PackageInfo", info.toString());
					List<PackageInfo> list = new ArrayList<PackageInfo>();// 数据传递的临时object
					list.add(info);
					// The clicked order is saved in shared preferences as a JSON array holding
					// that one PackageInfo, together with its orderId, so the screens opened below
					// can read it.
					String packageInfoJson = JSON.toJSONString(list);
					SharedPreferencesUtils.setParam(mContext, "pakageinfo", packageInfoJson);
					SharedPreferencesUtils.setParam(mContext, "orderId", info.orderId);

					// Statuses "1", "2", "3" and "10" all ask the server for the current order
					// state, and getOrder picks the screen from that answer rather than from this
					// cached status.
					if (info.status.equals("1")) {
						getOrder(info.orderId);
					} else if (info.status.equals("2")) {
						getOrder(info.orderId);
					} else if (info.status.equals("3") || info.status.equals("10")) {
						getOrder(info.orderId);
					} else if (info.status.equals("4")) {
						ServiceOrderTrack serviceOrderTrack = new ServiceOrderTrack();
						serviceOrderTrack.setCompanyId(info.company);
						serviceOrderTrack.setExpressNumber(info.expressNumber);
						serviceOrderTrack.setOrderId(info.orderId);
						Intent intent = new Intent(mContext, PackageTrackingActivity.class);
						intent.putExtra("isShowMap", true);
						intent.putExtra("position", position);
						intent.putExtra("serviceOrderTrack", serviceOrderTrack);
						startActivityForResult(intent, 3233);
					} else {
						// Any other status starts a new sending flow at SelectAddressActivity,
						// handing over the order's full-size photo URL through shared preferences.
						SharedPreferencesUtils.setParam(mContext, "isPackage", true);
						SharedPreferencesUtils.setParam(mContext, "photoUrl", info.PicturePhotourl);
						Intent intent = new Intent(mContext, SelectAddressActivity.class);
						intent.putExtra("isSaveDefultAddress", true);
						startActivity(intent);
					}
				}

			}

		}

	}
}
