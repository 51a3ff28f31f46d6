/*
 * Shows the installed version name and, on open, asks the server whether a newer one exists; when
 * none does, a toast says the app is current. If the package lookup fails, the label keeps its
 * layout text and the update check still runs.
 */
package com.prinotor.kuaidi;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinotor.util.ToastUtil;
import com.prinotor.util.UpdateHDialogListener;
import com.prinotor.util.VersionUpdateUtils;

/**
 * 版本页面：显示当前版本，并向服务器检查新版本（有新版本时弹出更新对话框）。
 */
public class VersionActivity extends BaseActivity {

	@Override
	public int getLayout() {
		return R.layout.activity_version;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName("版本更新");
		TextView versionCode = (TextView) findViewById(R.id.about_version_code);
		try {
			versionCode.setText("当前版本 v"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new VersionUpdateUtils().getHttpUpdate(this, true, new UpdateHDialogListener() {
			@Override
			public void onResultIsUpdate(boolean update) {
				if (!update) {
					ToastUtil.show(VersionActivity.this, "已是最新版本");
				}
			}

			// A failed check shows nothing to the user.
			@Override
			public void onException(boolean update) {
			}

			@Override
			public void onCancelClick() {
				// 更新对话框的取消按钮是“关闭应用”
				ZMApplication.getInstance().closeAllActivity();
			}
		});
	}

	@Override
	public void OnViewClick(View v) {
	}
}
