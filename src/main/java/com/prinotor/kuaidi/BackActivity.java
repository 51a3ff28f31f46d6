/*
 * Base for screens with a back bar: initGoBackTitle sets the title and makes the back button run
 * jobBeforeBack, then finish.
 */
package com.prinotor.kuaidi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Call only after the content view is set, since it looks up backTitle and backBtn.
	 */
	protected void initGoBackTitle(int titleResId) {
		((TextView) findViewById(R.id.backTitle)).setText(titleResId);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				jobBeforeBack();
				finish();
			}
		});
	}

	protected void jobBeforeBack() {}
}
