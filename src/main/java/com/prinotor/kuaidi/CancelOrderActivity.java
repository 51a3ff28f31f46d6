/*
 * Lets the user choose one of three preset cancel reasons or type another, then sends a
 * pause-order request for the stored orderId. Selection state is kept in the visibility of each
 * item's cancalOrder_imgSelectIndicator image, together with currentItem. The first item starts
 * selected, and tapping an item moves the indicator to it. Focusing the text box hides every
 * indicator. On OK, non-empty text wins with reason flag "4"; otherwise the index of the visible
 * indicator becomes the flag. errorCode 200 sends the same refresh broadcast as the calling screen
 * and closes every activity.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.Pause_orderCommand;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单原因
 * 
 * @ClassName: CancelOrderActivity
 */
public class CancelOrderActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Parallel to items by index, and both are walked with a hard-coded count of 3.
	 */
	private int itemsResId[] = { R.id.cancalOrder_LlItem1, R.id.cancalOrder_LlItem2, R.id.cancalOrder_LlItem3 };
	private LinearLayout items[] = new LinearLayout[3];
	private EditText etOtherReson;
	private LinearLayout currentItem;
	private ZMButton zmbtnOk;
	private ZMApplication zmapp;

	@Override
	public int getLayout() {
		return R.layout.activity_cancel_order;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		TitleName(getResources().getString(R.string.text_cancel_order));
		leftOnClick(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initSelectorLl();
		etOtherReson = (EditText) findViewById(R.id.cancalOrder_etOtherReson);
		etOtherReson.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears every indicator and currentItem, so a preset and a typed
				// reason are not shown as selected together.
				if (hasFocus) {
					for (int i = 0; i < 3; i++) {
						// 隐藏掉多余的选中状态
						ImageView ivIndicator = (ImageView) items[i].findViewById(R.id.cancalOrder_imgSelectIndicator);
						ivIndicator.setVisibility(View.GONE);
					}
					currentItem = null;
				}

			}
		});
		zmbtnOk = (ZMButton) findViewById(R.id.cancalOrder_zmbtnOk);
		zmbtnOk.setText(getString(R.string.text_ok));
		zmbtnOk.setOnClickListener(this);
	}

	/**
	 * 初始化选择Item
	 */
	private void initSelectorLl() {
		for (int i = 0; i < 3; i++) {
			items[i] = (LinearLayout) findViewById(itemsResId[i]);
			items[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing focus does not clear the typed text. OnViewClick checks the text
					// first, so non-empty text still overrides the tapped item.
					etOtherReson.clearFocus();
					if (currentItem != null) {
						ImageView ivIndicator = (ImageView) currentItem.findViewById(R.id.cancalOrder_imgSelectIndicator);
						ivIndicator.setVisibility(View.GONE);
					}
					currentItem = (LinearLayout) v;
					ImageView ivIndicator = (ImageView) currentItem.findViewById(R.id.cancalOrder_imgSelectIndicator);
					ivIndicator.setVisibility(View.VISIBLE);
				}
			});
			ImageView ivIndicator = (ImageView) items[i].findViewById(R.id.cancalOrder_imgSelectIndicator);
			ivIndicator.setVisibility(View.GONE);
		}
		// The first item is preselected, so OK sends reason "0" if the user changes nothing.
		currentItem = items[0];
		ImageView ivIndicator = (ImageView) currentItem.findViewById(R.id.cancalOrder_imgSelectIndicator);
		ivIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.cancalOrder_zmbtnOk:
			String ortherResonContent = etOtherReson.getText().toString();
			if (!StringUtils.empty(ortherResonContent)) {//判断其他原因有无内容
				pauseOrder("4", ortherResonContent);
			} else {
				// The first item whose indicator is visible is sent, with its index as the flag.
				// For example, if the second item is shown, pauseOrder("1", "") is called. If none
				// is visible (the text box was focused but left empty), the toast asks for a
				// reason.
				for (int i = 0; i < 3; i++) {
					boolean isSelect = true;
					ImageView ivIndicator = (ImageView) items[i].findViewById(R.id.cancalOrder_imgSelectIndicator);
					if (ivIndicator.getVisibility() != View.GONE) {
						// 该项为选中状态
						isSelect = false;
					}
					if (!isSelect) {
						// 订单暂停
						pauseOrder(i + "", "");
						return;
					}
				}
				ToastUtil.show(mContext, "请选择取消原因哦");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 暂停订单
	 */
	private void pauseOrder(String reasonFlag, String remark) {
		showLodingDialog(mContext);
		Pause_orderCommand mPause_orderCommand = new Pause_orderCommand(mContext,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("取消订单","暂停订单"+content);
						dissMissDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Any errorCode other than 200, or a body that is not JSON, only
							// dismisses the loading dialog and leaves the screen open.
							switch (jsonObject.optInt("errorCode")) {
							case 200:
								boolean isPackage = (Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
								Intent intent = new Intent();
								if(isPackage){
									intent.setAction("com.prinotor.packageRefresh");
									intent.putExtra("isPackageRefresh",true);
								}else{
									intent.setAction("com.prinotor.updateStatus");
									SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
								}
								sendBroadcast(intent);
								zmapp.closeAllActivity();
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.e("失败", "error" + error + ",  content" + content);
						dissMissDialog();
						ToastUtil.show(mContext,"网络不好T_T");
					}
				});
		String orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		// An empty remark uses the three-argument Excute; otherwise the typed text is passed as a
		// fourth argument alongside flag "4".
		if (StringUtils.empty(remark)) {
			mPause_orderCommand.Excute(ZMApplication.getInstance().getUserInfo().getShipperId(), orderId, reasonFlag);
		} else {
			mPause_orderCommand.Excute(ZMApplication.getInstance().getUserInfo().getShipperId(), orderId, reasonFlag, remark);
		}
	}
}
