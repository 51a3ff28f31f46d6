/*
 * Lets the user pick a city and search for an address, showing two sections in a ZMAddressList:
 * map results that AddressDetailInfoMgr delivers later through completed(), and contacts from
 * WhiteNumberDao that searchAndsetListValue fills at once. OnActCreate wires the city picker and
 * asks the manager for the current city, which comes back through handleCurrentCity. A search
 * starts on the search key, on Enter, or on any edit once the text reaches two characters. The
 * city in cityView is passed to every map search, and saveCityName is the one place that sets it.
 * Picking a row either hands the AddressInfo back as a result or opens VerifyAddressActivity,
 * depending on the stored addressType and the isAddressActivity extra.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.control.ZMEditText;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.map.AddressDetailInfoMgr;
import com.prinotor.map.OnAddressDetailInfoCompletedListener;
import com.prinotor.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements
OfenUsedCityClickListener, OnAddressDetailInfoCompletedListener {
	private ZMEditText content;
	TextView hint;//显示状态
	/**
	 * Section titles; their order must match the lists in infos, with the map section first and
	 * the contact section second.
	 */
	List<String> titles=Arrays.asList("地图","在么通讯录");
	/**
	 * Sections shown in the address list, one list per title; the click handler walks these sizes,
	 * so they must be the same lists last handed to setData.
	 */
	List<List<AddressInfo>> infos=new ArrayList<List<AddressInfo>>();
	
	List<AddressInfo> mapResult=new ArrayList<AddressInfo>();
	List<AddressInfo> contactResult=new ArrayList<AddressInfo>();
	
	AddressDetailInfoMgr mapAddMgr;
	
	private SelectCityAdapter adapter;
	private SelectCitySideBar sideBar;
	private Context mContext;
	private ZMApplication zmapp;
	/**
	 * Read from the isAddressActivity extra, defaulting to 0; when it is 1, a picked address opens
	 * VerifyAddressActivity instead of finishing with a result.
	 */
	private int int_isAddressActivity;
	
	private ListView cityListView;
	EditText cityInput;
	/**
	 * Set just before a programmatic saveCityName so that the city watcher skips that one text
	 * change instead of filtering the list.
	 */
	boolean changeBySystem;
	
	@Override
	public int getLayout() {
		return R.layout.activity_search;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {

        mContext=this;
        zmapp=ZMApplication.getInstance();
        // Registers this activity with the application under its class name.
        zmapp.addJbActivity(getLocalClassName(), this);
        int_isAddressActivity=getIntent().getIntExtra("isAddressActivity", 0);
        // The stored addressType picks the title: rightAddress and pickupAddress have their own
        // strings, and any other value, including the empty default, keeps text_setupaddress.
        String addressInfoType=(String) SharedPreferencesUtils.getParam(mContext, "addressType", "");
        int resId=R.string.text_setupaddress;
		if(addressInfoType.equals("rightAddress")){
			resId=R.string.text_getupaddress;
		}else if(addressInfoType.equals("pickupAddress")){
			resId=R.string.text_Pickupaddress;
		}
        
        this.TitleName(getResources().getString(resId));

		mapAddMgr = new AddressDetailInfoMgr(this);
		mapAddMgr.setOnAddressInfoCompletedListener(this);
		
		// initCityView runs first so that adapter and cityInput exist when the current-city answer
		// reaches handleCurrentCity.
		initCityView();
		mapAddMgr.getCurrentCity();
		
		hint=(TextView) findViewById(R.id.hint);
		
		ZMAddressList addressLst = (ZMAddressList) findViewById(R.id.addressList);//显示列表
		addressLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is flat, and each section takes one header row and then its items. With
				// section sizes [3,2], position 2 maps to section 0, item 1, and position 5 maps
				// to section 1, item 0. A header row (0 or 4) ends the walk at 0 and opens nothing.
				int section=-1,group=0;
				// walk past each section's header and items to find the clicked entry
				while (position >= 0) {
					if (position == 0) {
						break;
					}
					++section;
					group = position - 1;
					position = position - 1-infos.get(section).size();
				}
				if (position == 0) {
					return;
				}
				
				// At this point section and group name the clicked entry; for position 5 with
				// sizes [3,2] that is section 1, item 0, the first contact.
				AddressInfo addressInfo =infos.get(section).get(group);
				// The address type is read again at click time, so the value decides the result
				// code: 2 for rightAddress, otherwise 1; when isAddressActivity is 1 a new
				// VerifyAddressActivity opens instead.
				String addressInfoType=(String) SharedPreferencesUtils.getParam(mContext, "addressType", "");
				
				Intent i = new Intent();
				if(addressInfoType.equals("rightAddress") && int_isAddressActivity!=1){
					i.setClass(mContext, ReceivingAddressActivity.class);
					i.putExtra("addressinfo", addressInfo);
					setResult(2,i);
					finish();
				}else{
					i.setClass(mContext, VerifyAddressActivity.class);
					i.putExtra("addressinfo", addressInfo);
					if(int_isAddressActivity==1){
						startActivity(i);
					}else{
						setResult(1,i);
						finish();
					}
				}
				
			}
			
		});

		
		content = (ZMEditText) findViewById(R.id.searchContent);//地址搜索框
		content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		content.setOnKeyListener(new View.OnKeyListener()//地址搜索框键盘响应事件 搜索
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Both keys run the same search and return true to mark the key as handled; the
				// Enter check does not look at the key action, so it is met on key-down and key-up
				// events alike.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					Log.e("搜索", "搜索");
					hint.setVisibility(View.GONE);
					showLodingDialog(SearchActivity.this);
					searchAndsetListValue();
					ret = true;
				} else if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					Log.e("搜索", "搜索");
					hint.setVisibility(View.GONE);
					showLodingDialog(SearchActivity.this);
					searchAndsetListValue();
					ret = true;
				}
				return ret;
			}
		});
		// Typing also starts searches through textWatcher, once the text is long enough.
		content.addTextChangedListener(textWatcher);
		//自动显示键盘 
		Timer timer = new Timer();    
		// Shows the soft keyboard for the search box 500 ms after creation; the task runs on the
		// Timer's own thread.
		TimerTask task = new TimerTask() {    
		    public void run() {    
		    	InputMethodManager inputManager = (InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);       
		    	inputManager.showSoftInput(content, 0);   
		    }   
		};       
		timer.schedule(task, 500);   
		
		

	}

	@Override
	public void OnViewClick(View v) {
		switch(v.getId()){
		// Opens the city picker: hides the search pane and restores the full city list and side
		// bar, which a typed filter may have replaced.
		case R.id.searchAddressCityBlock:
			findViewById(R.id.search_address).setVisibility(View.GONE);
			adapter.updateListView(DataCenter.getInstance().cityList);
			sideBar.setVisibility(View.VISIBLE);
			findViewById(R.id.select_city).setVisibility(View.VISIBLE);
			break;
		case R.id.selectCitySearchBlock:
			findViewById(R.id.search_address).setVisibility(View.VISIBLE);
			findViewById(R.id.select_city).setVisibility(View.GONE);
			break;
		
		// Fixed shortcut cells whose displayed text is taken as the city name.
		case R.id.offenUsed00:case R.id.offenUsed01:case R.id.offenUsed02:
		case R.id.offenUsed10:case R.id.offenUsed11:case R.id.offenUsed12:
		case R.id.offenUsed20:case R.id.offenUsed21:case R.id.offenUsed22:
		case R.id.offenUsed30:case R.id.offenUsed31:case R.id.offenUsed32:
			String cityName = ((TextView)v).getText().toString();
			saveCityName(cityName);
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the map manager before the base class tears down.
		mapAddMgr.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public  void completed(List<AddressInfo> addressInfo){
		dissMissDialog();
		ZMAddressList addressLst = (ZMAddressList) findViewById(R.id.addressList);
		if (addressLst.getVisibility() == View.GONE) {
			addressLst.setVisibility(View.VISIBLE);
		}
		
		// A null result still adds an empty map section, so infos holds two sections matching
		// titles and the click walk's indices stay in step.
		infos=new ArrayList<List<AddressInfo>>();
		if(addressInfo==null){
			infos.add(new ArrayList<AddressInfo>());
		}else{
			infos.add(addressInfo);
		}
		
		// contactResult is the list built by the latest searchAndsetListValue, so the contact hits
		// stay visible when the map results arrive.
		infos.add(contactResult);
		addressLst.setData(titles,infos);
	}
	
	@Override
	public void handleCurrentCity(String cityName) {
		if(cityName != null){
			// Raised before saveCityName, whose cityInput.setText fires the city watcher; the
			// watcher then clears the flag and skips filtering.
			changeBySystem = true;
			saveCityName(cityName);
			if(adapter != null){
				adapter.setGpsCity(cityName);
				// Once the located city is known, location updates are removed and the proxy is
				// destroyed; this happens only when the adapter exists.
				LocationManagerProxy aMapLocManager = mapAddMgr.getLocationManagerProxy();
				if (aMapLocManager != null) {
					aMapLocManager.removeUpdates(mapAddMgr);
	        		aMapLocManager.destroy();
				}
			}
			// The hint names the city being searched, with the name shown in orange.
			String hintStr = "在“<font color='#f39800'>"+cityName+"</font>”中搜索结果";
			hint.setText(Html.fromHtml(hintStr));
		}
	}
	
	void initCityView(){
		cityInput = (EditText)findViewById(R.id.cityNameInput);
		View cityBlock = findViewById(R.id.searchAddressCityBlock);
		cityBlock.setVisibility(View.VISIBLE);
		cityBlock.setOnClickListener(this);
		findViewById(R.id.selectCitySearchBlock).setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.city_list);
		adapter = new SelectCityAdapter(this,DataCenter.getInstance().cityList);
		cityListView.setAdapter(adapter);
		adapter.setOnOfenUsedCityClickListener(this);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// selectedCity returns an empty string for the long-list header row, and short
				// section entries have at most two characters; the length check keeps only longer
				// names, so such rows save nothing.
				String selectedCity = adapter.selectedCity(position);
				if(selectedCity.length() > 2){
					saveCityName(selectedCity);
				}
			}
		});
		
		sideBar = (SelectCitySideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SelectCitySideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the row whose text equals the touched letter; -1 means no such row
				// exists.
				int position = adapter.getPositionForSection(s);
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}
		});
		
		TextWatcher cityTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override public void afterTextChanged(Editable s) {//更新数据
				// A change caused by handleCurrentCity is skipped once, which leaves the list as
				// it was.
				if(changeBySystem){
					changeBySystem = false;
				}else{
					String cityName = cityInput.getText().toString();
					if(cityName.length() != 0){
						ArrayList<String> list = new ArrayList<String>();
						List<String> cityList = DataCenter.getInstance().cityList;
						// Collects names that start with the typed text and stops at the first
						// miss after a match, so matches must sit together. With the list [A, Ba,
						// Bb, C, Bd] and input B, the result is [Ba, Bb].
						for (int i = 0; i < cityList.size(); i++) {
							if(cityList.get(i).startsWith(cityName)){
								list.add(cityList.get(i));
							}else if(list.size()>0){
								break;
							}
						}
						adapter.updateListView(list);
						// A filtered list hides the side bar; an empty input restores the full
						// list and shows the side bar again.
						sideBar.setVisibility(View.GONE);
					}else{
						adapter.updateListView(DataCenter.getInstance().cityList);
						sideBar.setVisibility(View.VISIBLE);
					}
					
				}
				
			}
		};
		
		cityInput.addTextChangedListener(cityTextWatcher);
		
	}
	
	/**
	 * Shows the city in cityView, which every search reads, copies it into cityInput, switches
	 * back to the search pane and updates the hint.
	 */
	void saveCityName(String cityName){
		TextView cityView = (TextView) findViewById(R.id.cityView);
		cityView.setText(cityName);
		// This setText fires the city watcher; unless changeBySystem is set, the watcher filters
		// the city list by the full city name.
		cityInput.setText(cityName);
		findViewById(R.id.search_address).setVisibility(View.VISIBLE);
		findViewById(R.id.select_city).setVisibility(View.GONE);
		String hintStr = "在“<font color='#f39800'>"+cityName+"</font>”中搜索结果";
		hint.setText(Html.fromHtml(hintStr));
	}
	
	/**
	 * 点击“定位城市”、“最近”、“热门”之后的回调方法
	 */
	@Override
	public void onOfenUsedCityClick(String cityName) {
		saveCityName(cityName);
	}
	
	
	
	
	TextWatcher textWatcher= new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {

			String userInput = content.getText().toString();
			// With fewer than two characters, only the hint is shown and the current list stays;
			// from two characters on, every edit shows the loading dialog and runs a new search.
			if (userInput.length() >= 2) {
				hint.setVisibility(View.GONE);
				SearchActivity.showLodingDialog(SearchActivity.this);
				searchAndsetListValue();
			} else {
				hint.setVisibility(View.VISIBLE);
			}

		}
	};
	
	/**
	 * Starts the map search for the text within the city taken from cityView; its results come
	 * later through completed(). It then queries contacts synchronously and redraws the list at
	 * once.
	 */
	private void searchAndsetListValue(){
		//地址检索
		final String searchText = content.getText().toString();
		ZMAddressList addressLst = (ZMAddressList) findViewById(R.id.addressList);
		
		String cityStr = ((TextView)findViewById(R.id.cityView)).getText().toString();
        mapAddMgr.search(searchText,cityStr);

		//通讯录检索
		List<HContact> res=WhiteNumberDao.getInsDao(getApplicationContext()).queryByKeyword(searchText);
		
		// New list objects are built here, and completed() later reuses this contactResult for the
		// contact section.
		infos=new ArrayList<List<AddressInfo>>();
		contactResult=new ArrayList<AddressInfo>();
		AddressInfo ai;
		for (HContact info : res) {
			ai=new AddressInfo();
			ai.setName(info.getAdress_name());
			ai.setPhoneNo(info.getAdress_phone());
			ai.setProvince(info.getAdress_province());
			ai.setCity(info.getAdress_city());
			ai.setDistrict(info.getAdress_district());
			ai.setStreet(info.getAdress_address());
			ai.setBuildingNo(info.getAdress_ahousenum());
			ai.setPostCode(info.getAdress_poscode());
			// Each contact's fields map one to one onto an AddressInfo, including its database id.
			ai.setId(info.get_id());
			contactResult.add(ai);
		}
		
		
		// mapResult fills the map section until completed() rebuilds infos with the map results.
		infos.add(mapResult);
		infos.add(contactResult);

		addressLst.setData(titles,infos);
	}
}
