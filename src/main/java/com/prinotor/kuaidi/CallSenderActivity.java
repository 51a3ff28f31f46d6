/*
 * Shows the waiting screen after a courier has been called and reacts to push commands sent as a
 * broadcast to this app's "<package>.command" action. The end-of-wait time shown comes from the
 * application's endDateDataBean. OnActCreate runs initData (title bar, back action, receiver
 * registration) and then initNoSender (views and texts). Most ways of leaving the screen read the
 * stored "isPackage" flag to choose between the package-refresh broadcast and the update-status
 * broadcast, then close every activity through ZMApplication. The cancel confirmation and the
 * courier-refusal dialog share the single cancel_dialog field, so opening one cancels the other.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.prinotor.control.ZMDialogLeftButton;
import com.prinotor.control.ZMDialogRightButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.OrdersUnfinishedCommand;
import com.prinotor.engine.http.command.Pause_orderCommand;
import com.prinotor.model.DateDataBean;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫快递员后等待接单
 *
 * @ClassName CallSenderActivity
 */
public class CallSenderActivity extends BaseActivity {

	/**
	 * Application singleton used here for closeAllActivity, endDateDataBean and the logged-in
	 * user's shipper id.
	 */
	private ZMApplication zmapp;
	private ZMDialogLeftButton ZMLeftBtnNoSender_cancelno;
	private ZMDialogRightButton ZMRightBtnNoSender_ok;
	private TextView tvNotifial, tvCenterNotifial;

	boolean isDebug = false;// 当前是否调试阶段
	private Dialog cancel_dialog;
	/**
	 * Read by the delayed task in initOrdersUnfinished; the status query runs only while this is
	 * false.
	 */
	private boolean isOrderFinishStatus;// 订单是否完成
	private Context mContext;
	// 接收广播回调接收
	private CommandReceiver receiver = new CommandReceiver();

	@Override
	public int getLayout() {
		return R.layout.activity_call_sender;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		// initData must run first because it sets mContext and zmapp, and initNoSender reads
		// zmapp.endDateDataBean.
		initData();
		initNoSender();
	}

	private void initData() {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		// The "cancel order" text in the title bar gets this activity as its click listener;
		// OnViewClick maps rightBtn_text_title_base to the cancel confirmation.
		rightTextView("取消订单", 15, Color.parseColor("#666666"), this);
		leftOnClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag defaults to false. When true, the package-refresh action is sent with
				// isPackageRefresh; otherwise the update-status action is sent and
				// isNoticePackageRefresh is stored for later.
				boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
				Intent intent = new Intent();
				if (isPackage) {
					intent.setAction("com.prinotor.packageRefresh");
					intent.putExtra("isPackageRefresh", true);
				} else {
					intent.setAction("com.prinotor.updateStatus");
					SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
				}
				sendBroadcast(intent);
				zmapp.closeAllActivity();
			}
		});
		showRightTextView();
		IntentFilter intentfilter = new IntentFilter();
		// The same "<package>.command" string is checked again in CommandReceiver.onReceive.
		intentfilter.addAction(getPackageName() + ".command");
		// Not exported on API 33 and above: only this app's broadcasts reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 the two-argument form is used, since the export flag overload is not
			// available there.
			registerReceiver(receiver, intentfilter);
		}
	}

	/***************************************
	 * 呼叫快递员
	 *****************************************/
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	void initNoSender() {
		ZMLeftBtnNoSender_cancelno = (ZMDialogLeftButton) findViewById(R.id.callSender_ZMLeftBtnNoSender_cancel);
		ZMRightBtnNoSender_ok = (ZMDialogRightButton) findViewById(R.id.callSender_ZMRightBtnNoSender_ok);
		tvNotifial = (TextView) findViewById(R.id.callSender_tvNotifial);
		tvCenterNotifial = (TextView) findViewById(R.id.callSender_tvshowcenterNotifial);
		ZMLeftBtnNoSender_cancelno.setOnClickListener(this);
		ZMRightBtnNoSender_ok.setOnClickListener(this);
		String strHour, strMin;
		// endDateDataBean must already be set when this screen starts. Hour and minute are cast to
		// int and padded to two digits, so 9 and 5 give "09:05" while 14 and 30 stay "14:30".
		DateDataBean endDateDataBean = zmapp.endDateDataBean;
		int intHour = (int) endDateDataBean.getHour();
		int intMin = (int) endDateDataBean.getMin();
		if (intHour >= 10)
			strHour = "" + intHour;
		else
			strHour = "0" + intHour;
		if (intMin >= 10)
			strMin = "" + intMin;
		else
			strMin = "0" + intMin;

		// A true isAssign extra means one named courier was notified. false means nearby couriers
		// were broadcast to, and plain text is used.
		boolean isAssign = getIntent().getBooleanExtra("isAssign", false);
		if (isAssign) {
			TitleName("等待接单");
			tvCenterNotifial.setText("正在通知快递员");
			String courierName = getIntent().getStringExtra("courierName");
			// Html.fromHtml renders the courier name in #333333 and turns <br/> into a line break.
			// A missing courierName extra is concatenated as the text "null".
			tvNotifial.setText(Html.fromHtml("正在通知快递员<font color='#333333'>" + courierName + "</font>....<br/>将在" + strHour + ":" + strMin
					+ "前结束等待"));
		} else {
			TitleName("呼叫快递员...");
			tvCenterNotifial.setText("已通知周围的快递员...");
			tvNotifial.setText("正在为您寻找快递员,请您耐心等待....\n" + "将在" + strHour + ":" + strMin + "前结束等待");
		}
	}

	/**
	 * 延时获取订单状态
	 */
	@SuppressLint("HandlerLeak")
	void initOrdersUnfinished() {
		// A one-shot Timer fires once after 5000 ms. Its task switches back to the UI thread with
		// runOnUiThread before checking isOrderFinishStatus and sending the query.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isOrderFinishStatus) {
							getOrderUnfinishedStatus();
						}
					}
				});
			}
		};
		timer.schedule(task, 5000);
	}

	/**
	 * 是否退出
	 * @Title: showIsExit
	 */
	private void showIsExit() {
		// Any dialog already held in cancel_dialog is cancelled first, so the new confirmation
		// replaces it.
		if (cancel_dialog != null) {
			cancel_dialog.cancel();
			cancel_dialog = null;
		}
		cancel_dialog = new Dialog(mContext, R.style.DIY_Dialog);
		cancel_dialog.setContentView(R.layout.dialog_iphone_hint);
		TextView Title = ((TextView) cancel_dialog.findViewById(R.id.dialog_iphone_title));
		TextView tv_message = ((TextView) cancel_dialog.findViewById(R.id.dialog_iphone_message));
		tv_message.setText("小主确认要取消当前订单么");
		Title.setText("取消订单");
		// The left button confirms the cancel and calls pauseOrder, which sends reason "5". The
		// dialog is dropped immediately without waiting for the server reply.
		Button confirm = ((Button) cancel_dialog.findViewById(R.id.dialog_iphone_LeftBtn));
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pauseOrder();
				cancel_dialog.dismiss();
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		});
		Button cacel = ((Button) cancel_dialog.findViewById(R.id.dialog_iphone_RightBtn));
		cacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		});
		// The back key closes the dialog, but touching outside it does not.
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}

	/**显示快递员拒绝接单提示**/
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	private void showRefuseOrderIsExit(String content) {
		if (cancel_dialog != null) {
			cancel_dialog.cancel();
			cancel_dialog = null;
		}
		cancel_dialog = new Dialog(mContext, R.style.DIY_Dialog);
		cancel_dialog.setContentView(R.layout.dialog_refuse_receive_layout);
		TextView tvReason = ((TextView) cancel_dialog.findViewById(R.id.dialog_refuse_receive_tvReason));
		tvReason.setText("原因:" + content);
		Button confirm = ((Button) cancel_dialog.findViewById(R.id.dialog_refuse_receive_btnReplace));
		Button cacel = ((Button) cancel_dialog.findViewById(R.id.dialog_refuse_receive_btnSaveOrder));
		//区分箱包订单流程,如果为true是箱包订单点更换和订单就finish此界面
		boolean isPackage = getIntent().getBooleanExtra("isPacageIntent", false);
		// In the package flow the buttons are relabelled, and both send the package-refresh
		// broadcast and close every activity. Otherwise confirm only finishes this activity, and
		// the other button follows the same isPackage choice used by the back key.
		if(isPackage){
			confirm.setText("保存订单");
			cacel.setText("取消订单");
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setAction("com.prinotor.packageRefresh");
					intent.putExtra("isPackageRefresh", true);
					sendBroadcast(intent);
					zmapp.closeAllActivity();
				}
			});
			cacel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setAction("com.prinotor.packageRefresh");
					intent.putExtra("isPackageRefresh", true);
					sendBroadcast(intent);
					zmapp.closeAllActivity();
				}
			});
		}else{
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			cacel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog is released before broadcasting, because closeAllActivity tears
					// down the window it belongs to.
					cancel_dialog.cancel();
					cancel_dialog = null;
					boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
					Intent intent = new Intent();
					if (isPackage) {
						intent.setAction("com.prinotor.packageRefresh");
						intent.putExtra("isPackageRefresh", true);
					} else {
						intent.setAction("com.prinotor.updateStatus");
						SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
					}
					sendBroadcast(intent);
					zmapp.closeAllActivity();
				}
			});
		}
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}
	
	/**
	 * 暂停订单
	 */
	private void pauseOrder() {
		// The loading dialog is dismissed in both onSuccess and onFailure, so each request path
		// ends with it hidden.
		showLodingDialog(mContext);
		Pause_orderCommand mPause_orderCommand = new Pause_orderCommand(mContext, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				dissMissDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// optInt returns 0 when errorCode is missing, which falls to the failure
					// toast. Only 200 counts as a successful cancel.
					switch (jsonObject.optInt("errorCode")) {
					case 200:
						boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
						Intent intent = new Intent();
						if (isPackage) {
							intent.setAction("com.prinotor.packageRefresh");
							intent.putExtra("isPackageRefresh", true);
						} else {
							intent.setAction("com.prinotor.updateStatus");
							SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
						}
						sendBroadcast(intent);
						zmapp.closeAllActivity();
						break;
					default:
						ToastUtil.show(mContext, "取消订单失败T_T");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(mContext, "服务器异常T_T");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e("失败", "error" + error + ",  content" + content);
				dissMissDialog();
				ToastUtil.show(mContext, "取消订单失败T_T");
			}
		});
		// The orderId saved in SharedPreferences defaults to an empty string. It is sent with the
		// shipper id and the fixed reason code "5".
		String orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		mPause_orderCommand.Excute(ZMApplication.getInstance().getUserInfo().getShipperId(), orderId, "5");
	}

	/**
	 * 获取未完成订单状态
	 */
	private void getOrderUnfinishedStatus() {
		// Both handlers only delegate to ExHttpResponseHandler; the response is not inspected
		// here.
		OrdersUnfinishedCommand command = new OrdersUnfinishedCommand(mContext, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
		command.Excute();
	}

	@Override
	public void OnViewClick(View v) {
		// The left dialog button and the title-bar text both open the cancel confirmation. Other
		// clicks, including the right button, fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.callSender_ZMLeftBtnNoSender_cancel:
			showIsExit();
			break;
		case R.id.rightBtn_text_title_base:
			showIsExit();
			break;
		default:
			break;
		}
	}
	
	/**点击返回键退出**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// isTransionOnkeyDown is stored before leaving. Returning false after closing every
			// activity keeps super.onKeyDown from also handling the back key.
			SharedPreferencesUtils.setParam(mContext, "isTransionOnkeyDown", true);
			boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
			Intent intent = new Intent();
			if (isPackage) {
				intent.setAction("com.prinotor.packageRefresh");
				intent.putExtra("isPackageRefresh", true);
			} else {
				intent.setAction("com.prinotor.updateStatus");
				SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
			}
			sendBroadcast(intent);
			zmapp.closeAllActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// *************************************************************************
	// 广播回调接收
	// *************************************************************************
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared case-insensitively with the same "<package>.command" string
			// used at registration.
			if (intent == null || !intent.getAction().equalsIgnoreCase(getPackageName() + ".command")) {
				return;
			}
			String command = intent.getStringExtra("cmd");
			Log.e("呼叫快递员", "呼叫快递员接收广播回调:" + command);
			// 解析命令格式
			try {
				// The "cmd" extra is parsed as JSON. Malformed text throws JSONException, which is
				// only logged.
				JSONObject json = new JSONObject(command);
				if (json == null) {
					return;
				}
				String type = json.optString("message_type");
				// For type "0003", the screen moves to WaitingExpressActivity only when order_id
				// equals the stored orderId, and then finishes itself. Other ids are ignored. For
				// type "0006", the refusal dialog shows refuseReason, which optString gives as ""
				// when absent.
				if (type != null && type.equals("0003")) {
					String orderId = json.optString("order_id");
					String orderIdSave = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
					Log.e("获取订单ID", orderId + "  本地保存的ID" + orderIdSave);
					if (orderId.equals(orderIdSave)) {
						Intent intentGo = new Intent(CallSenderActivity.this, WaitingExpressActivity.class);
						startActivity(intentGo);
						finish();
					}
				} else if (type != null && type.equals("0006")) {// 接单拒绝
					String content = json.optString("refuseReason");
					showRefuseOrderIsExit(content);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Log.e("获取透传", "解析错误");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initData so it does not outlive the activity.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
