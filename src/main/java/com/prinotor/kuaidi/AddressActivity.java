/*
 * Builds an address picker whose content depends on the "addressType" preference: a recent section
 * filled from stored contacts and, except for "rightAddress", a nearby section filled later by map
 * search results. initView sets the title and calls listSetValueAndOnItemClick, which loads
 * contacts, starts the map search and wires the clicks. The completed callback rebuilds the
 * sections when search results arrive. Tapping an item opens VerifyAddressActivity with that
 * address, and the map manager is destroyed with the activity.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotor.contact.ContactActivity;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.map.AddressDetailInfoMgr;
import com.prinotor.map.OnAddressDetailInfoCompletedListener;
import com.prinotor.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 地址簿信息Activity
 * */
public class AddressActivity extends BaseActivity implements OnAddressDetailInfoCompletedListener{
	// 查找栏
	private LinearLayout LLayout_SearchBloc;
	// 联系人LinearLayout
	private LinearLayout LLayout_ShowContact;
	private Context mContext;
	private TextView tv_showcontact_name;
	private String addressInfoType;
	private ZMAddressList list;
	
	//标题
	List<String> titles = Arrays.asList("最近", "附近");
	/**
	 * One inner list per section, in title order; the click handler maps list rows back to entries
	 * using these sizes.
	 */
	List<List<AddressInfo>> infos = new ArrayList<List<AddressInfo>>();
	
	List<AddressInfo> contactResult = new ArrayList<AddressInfo>();
	List<AddressInfo> mapResult = new ArrayList<AddressInfo>();
	
	private int type;
	AddressDetailInfoMgr mapAddMgr ;
	/**
	 * True for "rightAddress"; then no map search runs and only the recent section is shown.
	 */
	boolean isDes = false;
	AddressInfo addInfo = null;
	@Override
	public int getLayout() {
		return R.layout.activity_address;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext = this;
		initView();
		ZMApplication.getInstance().addJbActivity(getLocalClassName(), this);
	}

	private void initView() {
		
		//获得标签的值
		addressInfoType = (String) SharedPreferencesUtils.getParam(mContext, "addressType", "");
		// An empty default from preferences falls through to the generic address title; only
		// "leftAddress" relabels the contact row as 常用地址.
		if (addressInfoType.equals("rightAddress")) {
			TitleName(getResources().getString(R.string.text_getupaddress));
		} else if (addressInfoType.equals("leftAddress")) {
			TitleName(getResources().getString(R.string.text_setupaddress));
			tv_showcontact_name = (TextView) findViewById(R.id.address_TvShowcontact_name);
			tv_showcontact_name.setText("常用地址");
		} else if(addressInfoType.equals("pickupAddress")){
			TitleName(getResources().getString(R.string.text_Pickupaddress));
		}else{
			TitleName(getResources().getString(R.string.text_address));
		}
		listSetValueAndOnItemClick();
	}
	
	private void listSetValueAndOnItemClick() {
		boolean btest = false;
		list = (ZMAddressList) findViewById(R.id.address_ZMAddressList);
		infos = new ArrayList<List<AddressInfo>>();
		if (btest) { // for debug
			for (int i = 0; i < 2; i++) {
				List<AddressInfo> test = new ArrayList<AddressInfo>();
				for (int j = 0; j < 10; j++) {
					AddressInfo info = new AddressInfo();
					info.setName("name"+i+j);
					test.add(info);
				}
				infos.add(test);
			}
			list.setData(titles, infos);
			return;
		}else{
			// For "rightAddress" titles is cut to one entry to match the single section added
			// below; otherwise the map manager starts an automatic search whose results reach
			// completed().
			isDes = addressInfoType.equals("rightAddress");
			if (!isDes) {
				mapAddMgr = new AddressDetailInfoMgr(this);
				mapAddMgr.setOnAddressInfoCompletedListener(this);
				mapAddMgr.setAutoSearch();
			}else{
				titles = Arrays.asList("最近");
			}
			
		}
		
		// 查找栏
		LLayout_SearchBloc = (LinearLayout) findViewById(R.id.address_LlSearchBlock);
		LLayout_SearchBloc.setOnClickListener(this);
		List<HContact> results = new ArrayList<HContact>();
		// Receivers are loaded for the destination picker, general recent contacts for every other
		// type.
		if (addressInfoType.equals("rightAddress")) {
			results = WhiteNumberDao.getInsDao(getApplicationContext()).getLastReceiverHContacts();
		} else {
			results = WhiteNumberDao.getInsDao(getApplicationContext()).getLastHContacts();
		}
		// Each contact is copied field by field into an AddressInfo so both sections share one
		// item type.
		contactResult = new ArrayList<AddressInfo>();
		for (HContact hContact : results) {
			AddressInfo info = new AddressInfo();
			info.setName(hContact.getAdress_name());
			info.setPhoneNo(hContact.getAdress_phone());
			info.setProvince(hContact.getAdress_province());
			info.setCity(hContact.getAdress_city());
			info.setDistrict(hContact.getAdress_district());
			info.setStreet(hContact.getAdress_address());
			info.setBuildingNo(hContact.getAdress_ahousenum());
			info.setPostCode(hContact.getAdress_poscode());
			info.setId(hContact.get_id());
			contactResult.add(info);
		}
		// mapResult is still empty here, so the nearby section shows no items until completed()
		// replaces it.
		infos.clear();
		infos.add(contactResult);
		if (!addressInfoType.equals("rightAddress")) {
			infos.add(mapResult);
		}
		list.setData(titles, infos);
		LLayout_ShowContact = (LinearLayout) findViewById(R.id.address_LlShowContact);
		LLayout_ShowContact.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// each section takes one header row followed by its items
				int section = -1;
				int index = 0;
				int currentSection = 0;
				// Walks the sections until position reaches zero or below. With section sizes 3
				// and 5, row 5 gives section 1, index 0, and row 2 gives section 0, index 1. A
				// header row (0 or 4) ends at zero and opens nothing.
				while(position >= 0 && position != 0){
					index = position - 1;
					section ++;
					position = position - 1 - infos.get(currentSection++).size();
				}
				// A walk that lands exactly on zero hit a header row; otherwise position went
				// negative and section and index point at the tapped item.
				if(position == 0){
					return;
				}
				AddressInfo info = infos.get(section).get(index);
				Intent intent = new Intent(AddressActivity.this,VerifyAddressActivity.class);
				intent.putExtra("addressinfo", info);
		        startActivity(intent);
			}
		});
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.address_LlSearchBlock:
			Intent intent_searchBlock = new Intent(this, SearchActivity.class);
			intent_searchBlock.putExtra("isAddressActivity", 1);
			startActivity(intent_searchBlock);
			break;
		case R.id.address_LlShowContact:
	        Intent intent = new Intent(this, ContactActivity.class);
	        startActivity(intent);
			break;
		}

	}
	
	@Override
    protected void onDestroy() {
		// mapAddMgr only exists when a map search was started, that is for types other than
		// "rightAddress".
		if(mapAddMgr != null){
			mapAddMgr.destroy();
		}
        super.onDestroy();
    }

	@Override
	public void handleCurrentCity(String cityName) {

	}

	@Override
	public void completed(List<AddressInfo> addressInfo) {
		// Rebuilds infos with the contact section first; a null result becomes an empty list so
		// the click walk still finds two sections matching the two titles.
		infos = new ArrayList<List<AddressInfo>>();
		infos.add(contactResult);
		if (addressInfo == null) {
			infos.add(new ArrayList<AddressInfo>());
		}else{
			infos.add(addressInfo);
		}
		list.setData(titles, infos);
	}
}
