/*
 * Home screen that routes taps to other screens. OnActCreate sets the title's left icon and makes
 * this activity the click listener for the left button, the camera image and the package row.
 * OnViewClick picks CameraActivity, PackageActivity or MeActivity from the clicked view's id. Each
 * return to this screen resets the shared DataCenter instance.
 */
package com.prinotor.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinotor.kuaidi.common.DataCenter;

public class KuaiDiMainActivity extends BaseActivity {
	int[] contentViewIds = {};

	@Override
	public int getLayout() {
		return R.layout.activity_kuai_di_main;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		leftImageBtn(R.drawable.me001);
		leftOnClick(this);
		imgStartCamera = (ImageView) findViewById(R.id.kuaidimian_imgStartCamera);
		imgStartCamera.setOnClickListener(this);
		rlMypackage = (RelativeLayout) findViewById(R.id.kuaidimian_rlMy_package);
		rlMypackage.setOnClickListener(this);
	}

	private RelativeLayout rlMypackage;
	private ImageView imgStartCamera;

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.kuaidimian_imgStartCamera:
			Intent intent_StartCamera = new Intent(KuaiDiMainActivity.this,
					CameraActivity.class);
			// The camera screen receives isFirst set to true whenever it is opened from here.
			intent_StartCamera.putExtra("isFirst", true);
			startActivity(intent_StartCamera);
			break;
		case R.id.kuaidimian_rlMy_package:
			Intent intentMypackage = new Intent(KuaiDiMainActivity.this,
					PackageActivity.class);
			// The package and profile screens open with no transition animation; the camera screen
			// keeps the default one.
			intentMypackage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentMypackage);
			break;
		case R.id.leftBtn_RL_title_base:
			Intent intent = new Intent(this, MeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 回到本界面的时候，将数据中心还原回来
	 */
	@Override
	protected void onResume() {
		DataCenter.getInstance().restStuff();
		super.onResume();
	}
}
