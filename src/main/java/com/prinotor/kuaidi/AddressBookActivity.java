/*
 * Shows the address book layout under the title 通讯录; it sets nothing else up and ignores view
 * clicks.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.View;

/**
 * 通讯录Activity
 * */
public class AddressBookActivity extends BaseActivity {

	@Override
	public int getLayout() {
		return R.layout.activity_address_book;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName("通讯录");

	}

	@Override
	public void OnViewClick(View v) {

	}

}
