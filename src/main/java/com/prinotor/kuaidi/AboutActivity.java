/*
 * Shows the activity_about layout under a title and does nothing when a view is clicked.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.View;

public class AboutActivity extends BaseActivity {

	@Override
	public int getLayout() {
		return R.layout.activity_about;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName("发现");
		
	}

	@Override
	public void OnViewClick(View v) {
		
	}

	 
}
