/*
 * Shows the service agreement layout under its title and reacts to no clicks.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.View;

public class AggrementActivity extends BaseActivity {

	@Override
	public int getLayout() {
		return R.layout.activity_aggrement;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName("服务协议");
	}

	@Override
	public void OnViewClick(View v) {

	}

}
