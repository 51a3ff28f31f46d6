/*
 * Shows the city list from DataCenter with a letter side bar that scrolls to the row whose text
 * equals the touched letter. Row clicks are received but do nothing, and OnViewClick handles no
 * views.
 */
package com.prinotor.kuaidi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinotor.kuaidi.common.DataCenter;

public class SelectCityActivity extends BaseActivity {
	private ListView cityListView;
	private SelectCitySideBar sideBar;
	private SelectCityAdapter adapter;

	@Override
	public int getLayout() {
		return R.layout.activity_select_city;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		this.TitleName("寄往哪里");
		
		cityListView = (ListView) findViewById(R.id.city_list);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
			}
			
		});

		adapter = new SelectCityAdapter(this,DataCenter.getInstance().cityList);
		cityListView.setAdapter(adapter);

		sideBar = (SelectCitySideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SelectCitySideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection already adds one for the header row of lists longer than
				// 30 entries, so its result can go to setSelection as it is.
				int position = adapter.getPositionForSection(s);
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}
		});

	}

	@Override
	public void OnViewClick(View v) {

	}

}
