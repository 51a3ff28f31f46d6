/*
 * Hosts three embedded tab pages and a send button that starts a new shipping order in a separate
 * activity. The button TextViews mirror the TabHost, and showTab keeps their selected state in
 * step with the current tab. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, holds the last receive and send update counts and shows the package reminder badge
 * while either is nonzero. onResume reads and clears two SharedPreferences flags, and when the
 * refresh flag is set it switches to the package tab and broadcasts a refresh request.
 */
package com.prinotor.kuaidi;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinotor.util.SharedPreferencesUtils;

/**
 * 主页：底部四个按钮。“我的包裹”“发现”“我的”是嵌入的标签页，“寄件”打开寄件页面。
 * 本页不登记到 ZMApplication，订单流程结束时 closeAllActivity 回到这里。
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements View.OnClickListener {
	private static final String TAB_PACKAGE = "package";
	private static final String TAB_DISCOVERY = "discovery";
	private static final String TAB_ME = "me";

	private TabHost tabHost;
	private TextView btnPackage, btnDiscovery, btnMe;
	private ImageView imgRemindPackage;
	/**
	 * Last counts sent by the package page; both are kept between broadcasts because each
	 * broadcast updates only one of the two.
	 */
	private int receiveUpdateStatus = 0;
	private int sendUpdateStatus = 0;

	private BroadcastReceiver updateStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 只有“我的包裹”发来的广播带 isReceive，其余（订单流程结束）不带
			if (intent.hasExtra("isReceive")) {
				if (intent.getBooleanExtra("isReceive", false)) {
					receiveUpdateStatus = intent.getIntExtra("receiveUpdateStatus", 0);
				} else {
					sendUpdateStatus = intent.getIntExtra("sendUpdateStatus", 0);
				}
				// Both counts decide the badge, so a later send status of 0 keeps it visible while
				// the receive count is, for example, 2.
				imgRemindPackage.setVisibility(receiveUpdateStatus != 0 || sendUpdateStatus != 0
						? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

		tabHost = getTabHost();
		// The indicators are only the tag text; the tab bar the user actually taps is the set of
		// custom buttons wired up below.
		tabHost.addTab(tabHost.newTabSpec(TAB_PACKAGE).setIndicator(TAB_PACKAGE)
				.setContent(new Intent(this, PackageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_DISCOVERY).setIndicator(TAB_DISCOVERY)
				.setContent(new Intent(this, DiscoveryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_ME).setIndicator(TAB_ME)
				.setContent(new Intent(this, MeActivity.class)));

		btnPackage = (TextView) findViewById(R.id.main_btn_package);
		btnDiscovery = (TextView) findViewById(R.id.main_btn_discovery);
		btnMe = (TextView) findViewById(R.id.main_btn_me);
		imgRemindPackage = (ImageView) findViewById(R.id.main_imgRemind_package);
		findViewById(R.id.main_rl_send).setOnClickListener(this);
		findViewById(R.id.main_rl_package).setOnClickListener(this);
		findViewById(R.id.main_rl_discovery).setOnClickListener(this);
		findViewById(R.id.main_rl_me).setOnClickListener(this);
		findViewById(R.id.main_btn_send).setOnClickListener(this);
		btnPackage.setOnClickListener(this);
		btnDiscovery.setOnClickListener(this);
		btnMe.setOnClickListener(this);

		// Called only after the buttons are found, because showTab sets their selected state.
		showTab(TAB_PACKAGE);

		// Not exported on API 33 and above: only this app's broadcasts reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateStatusReceiver, new IntentFilter("com.prinotor.updateStatus"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateStatusReceiver, new IntentFilter("com.prinotor.updateStatus"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回键关闭子页面时留下的标记，回到主页后清除
		SharedPreferencesUtils.setParam(this, "isTransionOnkeyDown", false);
		// 从“寄件”开始的订单流程结束：切到“我的包裹”并刷新已寄出列表
		boolean isNoticePackageRefresh = (Boolean) SharedPreferencesUtils.getParam(this,
				"isNoticePackageRefresh", false);
		if (isNoticePackageRefresh) {
			// Cleared before switching tab and broadcasting, so the refresh runs once per finished
			// order rather than on every resume.
			SharedPreferencesUtils.setParam(this, "isNoticePackageRefresh", false);
			showTab(TAB_PACKAGE);
			Intent intent = new Intent("com.prinotor.packageRefresh");
			intent.putExtra("isPackageRefresh", true);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_rl_send:
		case R.id.main_btn_send:
			// 新的寄件：不是从“我的包裹”继续的订单，也没有旧的订单号
			SharedPreferencesUtils.setParam(this, "isPackage", false);
			SharedPreferencesUtils.setParam(this, "orderId", "");
			startActivity(new Intent(this, SelectAddressActivity.class));
			break;
		case R.id.main_rl_package:
		case R.id.main_btn_package:
			showTab(TAB_PACKAGE);
			break;
		case R.id.main_rl_discovery:
		case R.id.main_btn_discovery:
			showTab(TAB_DISCOVERY);
			break;
		case R.id.main_rl_me:
		case R.id.main_btn_me:
			showTab(TAB_ME);
			break;
		default:
			break;
		}
	}

	private void showTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
		// Exactly one of the three buttons ends up selected for a known tag; an unknown tag would
		// leave none selected.
		btnPackage.setSelected(TAB_PACKAGE.equals(tag));
		btnDiscovery.setSelected(TAB_DISCOVERY.equals(tag));
		btnMe.setSelected(TAB_ME.equals(tag));
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate; unregistering a receiver that was never
		// registered throws, so the two calls must stay paired.
		unregisterReceiver(updateStatusReceiver);
		super.onDestroy();
	}
}
