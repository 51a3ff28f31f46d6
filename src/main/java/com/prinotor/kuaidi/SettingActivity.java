/*
 * Settings screen that wires six LinearLayout rows and a hidden prompt row to one click handler,
 * binds two checkboxes to the "sound" and "vibrate" preferences, and handles logout. OnActCreate
 * must run first: it finds every view, shows the exit row only for a logged-in user, and seeds the
 * checkboxes from stored values before attaching their listeners. OnViewClick then routes by view
 * id to other activities, to showH5Page for web pages, or to showIsExit. The confirm button in
 * showIsExit clears local databases and logs out through the shared ZMApplication instance.
 */
package com.prinotor.kuaidi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.db.PackageDBHelper;
import com.prinotor.db.receive.DbReceiveManager;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.util.ShareInstance;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.util.URL_Utils;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Made visible only when the user is logged in at creation; otherwise its layout visibility is
	 * left unchanged.
	 */
	private LinearLayout llExitParent;
	private Context mContext;
	private LinearLayout version, // 版本
			agreement, // 协议
			about, // 关于我们
			welcome, // 欢迎页
			useGuide, // 使用指南
			exit; // 退出

	private PopupWindow mPopupWindow;
	private View PopupWindow_View;
	/**
	 * The single exit confirmation dialog; showIsExit cancels any earlier instance before building
	 * a new one, and both of its buttons null this field after closing it.
	 */
	private Dialog cancel_dialog;
	private CheckBox checkSound, checkVibrate;
	/**
	 * Application singleton holding login state; it is read at creation and on exit clicks, and
	 * its Logout is called on confirm.
	 */
	private ZMApplication zmApp;

	@Override
	public int getLayout() {
		return R.layout.activity_setting;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {

		mContext = SettingActivity.this;
		zmApp = ZMApplication.getInstance();

		TitleName("设置");
		llExitParent = (LinearLayout) findViewById(R.id.setting_llExitParent);
		// Login state is read only once here, so the exit row's visibility is not refreshed if
		// login changes while this screen stays open.
		if (zmApp.getUserInfo().isLogin())
			llExitParent.setVisibility(View.VISIBLE);
		// 版本
		version = (LinearLayout) findViewById(R.id.setting_llVersion);
		version.setOnClickListener(this);
		// 协议
		agreement = (LinearLayout) findViewById(R.id.setting_llAgreement);
		agreement.setOnClickListener(this);
		// 关于
		about = (LinearLayout) findViewById(R.id.setting_llAbout);
		about.setOnClickListener(this);
		// 欢迎页
		welcome = (LinearLayout) findViewById(R.id.setting_llWelcome);
		welcome.setOnClickListener(this);

		// 使用指南
		useGuide = (LinearLayout) findViewById(R.id.setting_llUseguide);
		useGuide.setOnClickListener(this);
		// 退出
		exit = (LinearLayout) findViewById(R.id.setting_llExit);
		exit.setOnClickListener(this);

		checkSound = (CheckBox) findViewById(R.id.setting_checkSound);
		checkVibrate = (CheckBox) findViewById(R.id.setting_checkVibrate);

		// Both flags default to false when never stored; the cast relies on getParam returning a
		// Boolean when given a Boolean default.
		boolean vibrate = (Boolean) SharedPreferencesUtils.getParam(mContext,
				"vibrate", false);
		boolean sound = (Boolean) SharedPreferencesUtils.getParam(mContext,
				"sound", false);
		// The checkboxes are seeded before their listeners are attached below, so these setChecked
		// calls do not write the preferences back.
		if (sound) {
			checkSound.setChecked(true);
		} else {
			checkSound.setChecked(false);
		}
		if (vibrate) {
			checkVibrate.setChecked(true);
		} else {
			checkVibrate.setChecked(false);
		}
		// Each toggle writes the new checked state under the same "vibrate" key that was read
		// above, through SharedPreferencesUtils.
		checkVibrate
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences sharedPreferences = ShareInstance
								.getInstance(mContext).getSp();
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						if (isChecked) {
							SharedPreferencesUtils.setParam(mContext,
									"vibrate", true);
						} else {
							SharedPreferencesUtils.setParam(mContext,
									"vibrate", false);
						}
						editor.commit();
					}
				});
		// Same pattern as the vibrate box, for the "sound" key.
		checkSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences sharedPreferences = ShareInstance
								.getInstance(mContext).getSp();
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						if (isChecked) {
							SharedPreferencesUtils.setParam(mContext, "sound",
									true);
						} else {
							SharedPreferencesUtils.setParam(mContext, "sound",
									false);
						}
						editor.commit();
					}
				});

		// The prompt row opens nothing itself; its taps feed the hidden five-tap counter in
		// OnViewClick.
		findViewById(R.id.setting_llPrompt).setOnClickListener(this);
	}

	/**
	 * Counts prompt-row taps for the life of this activity instance; taps on other rows do not
	 * reset it.
	 */
	private int debugCount = 0;

	@Override
	public void OnViewClick(View v) {

		switch (v.getId()) {
		case R.id.setting_llPrompt:
			// 连续点击5次显示token和服务器地址
			debugCount ++;
			// On the fifth tap the counter resets and a dialog shows the stored "token" (empty
			// when unset), a blank line, then the server base URL. Taps six to nine show nothing
			// and the tenth shows it again, so the dialog appears on every fifth tap.
			if(debugCount == 5){
				debugCount=0;
				String msg = PreferenceManager.getDefaultSharedPreferences(this)
						.getString("token", "");
				msg += "\r\n\r\n" + URL_Utils.BASEURL;
				new AlertDialog.Builder(this).setMessage(msg).show();
			}
			break;
		case R.id.setting_llVersion:// 版本更新
			Intent intentVersion = new Intent(SettingActivity.this,
					VersionActivity.class);
			startActivity(intentVersion);
			break;
		case R.id.setting_llAgreement:// 服务协议
			showH5Page("服务协议", H5UrlInfo.getInstance().getZmprotocolURL());
			break;
		case R.id.setting_llAbout:// 联系我们
			showH5Page("联系我们", H5UrlInfo.getInstance().getContactUsURL());
			break;
		case R.id.setting_llUseguide:// 使用指南
			showH5Page("使用指南", H5UrlInfo.getInstance().getUserGuideURL());
			break;
		case R.id.setting_llWelcome:// 欢迎页
			Intent intent = new Intent(SettingActivity.this,
					Welcome_Guide.class);
			intent.putExtra("isWelcom", false);
			startActivity(intent);
			break;
		case R.id.setting_llExit:// 退出
			// Login is checked again at click time, since the exit row's visibility was set only
			// at creation.
			if (!zmApp.getUserInfo().isLogin()) {
				showToast(mContext, "您还未登录");
				return;
			}
			showIsExit();
			break;
		}

	}

	/**
	 * Opens H5Activity with the page title and URL as the "title" and "url" extras; callers read
	 * each URL from the H5UrlInfo singleton at click time.
	 */
	void showH5Page(String title, String url) {
		Intent intent = new Intent(SettingActivity.this, H5Activity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Fills the popup with view v as a full-display-width sheet whose cancel text dismisses it and
	 * whose log-out text logs out and closes this screen; nothing happens if it is already
	 * showing. The context must be an Activity, because it is cast to one to read the display
	 * width.
	 */
	public void showPopupWindow(final PopupWindow popupWindow,
			final Context context, final View v) {
		if (!popupWindow.isShowing()) {

			popupWindow.setContentView(v);

			popupWindow.setWidth(((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth());
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

			TextView cancelBtn = (TextView) v
					.findViewById(R.id.popupwindow_cancel);
			TextView logOutBtn = (TextView) v
					.findViewById(R.id.popupwindow_logOutBtn);

			// Cancle按钮：
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// 退出按钮：
			logOutBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					zmApp.Logout();
					ToastUtil.show(context, "退出成功");
					popupWindow.dismiss();
					finish();
				}
			});
			popupWindow.setOutsideTouchable(true);// 这行代码是点击周围空白隐藏弹出窗口的
			// 设置弹出窗体的背景
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
			popupWindow.setBackgroundDrawable(dw);
			// Anchored to the bottom-right of the window that holds v, with no offset.
			popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Builds a fresh confirmation dialog on each call; the left button confirms the logout and the
	 * right one cancels it.
	 */
	private void showIsExit() {
		if (cancel_dialog != null) {
			cancel_dialog.cancel();
			cancel_dialog = null;
		}
		cancel_dialog = new Dialog(mContext, R.style.DIY_Dialog);
		cancel_dialog.setContentView(R.layout.dialog_iphone_hint);
		TextView hint_message = (TextView) cancel_dialog
				.findViewById(R.id.dialog_iphone_message);
		hint_message.setText("您确定要退出么？");
		Button confirm = (Button) cancel_dialog
				.findViewById(R.id.dialog_iphone_LeftBtn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the package table and the data handled by WhiteNumberDao and
				// DbReceiveManager before the login state is changed.
				PackageDBHelper.getInstance().DelePackageAll();
				WhiteNumberDao.getInsDao(mContext).DeleteWhiteNumberDB();
				DbReceiveManager.getInstance(mContext).DeleteWhiteNumberDB();

				zmApp.Logout();
				ToastUtil.show(mContext, "退出成功");
				cancel_dialog.dismiss();
				// Every confirmed logout stores "isTransionOnkeyDown" as true before this screen
				// finishes.
				SharedPreferencesUtils.setParam(mContext,
						"isTransionOnkeyDown", true);
				finish();
				// The field is nulled so the next showIsExit call builds a new dialog.
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		});
		Button cacel = (Button) cancel_dialog
				.findViewById(R.id.dialog_iphone_RightBtn);
		cacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		});
		// The back key closes the dialog, but touches outside it do not.
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}

}
