/*
 * Shows the express brand names held by the application singleton in a list, and when a row is
 * tapped returns that name to the calling screen as a result and closes.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prinotor.contact.adapter.AddPackageExPressCompanyListAdapter;

import java.util.List;

public class AddPackageExpressCompanyList extends BaseActivity {

	private ListView listview;
	private List<String> listShow;
	private AddPackageExPressCompanyListAdapter myAdapter;
	private Context mContext;
	
	@Override
	public int getLayout() {
		return R.layout.activity_addpackage_expresscompany_list;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		listview = (ListView)findViewById(R.id.activityAddpackageExpresscompanyListView);
		mContext = this;
		TitleName("快递公司");
		ZMApplication zmappcx = ZMApplication.getInstance();
		List<String> zmExpressBrandName = zmappcx.getExpressBrandName();
		// Without brand names no adapter is attached and listShow stays null, so the list shows no
		// rows to tap.
		if(zmExpressBrandName != null){
			listShow = zmExpressBrandName;
			myAdapter = new AddPackageExPressCompanyListAdapter(mContext, listShow);
			listview.setAdapter(myAdapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String expressBrandName = listShow.get(position);
				Intent in = new Intent(mContext, AddPackageActivity.class);
				in.putExtra("expressBrandName", expressBrandName);
				// The picked name goes back in the extra "expressBrandName" with result code 200,
				// and finish() then closes this screen so the caller receives it.
				setResult(200,in);
				finish();
			}
		});
	}

	@Override
	public void OnViewClick(View v) {
		
	}
	
}
