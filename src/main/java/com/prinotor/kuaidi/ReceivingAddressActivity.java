/*
 * Adds or edits a receiving address. The form can be filled from an AddressInfo passed as
 * "rightAddress", the device contact picker, SearchActivity or a city-picker popup. A TextWatcher
 * keeps OK disabled until the required fields are valid. On OK, verifyAddress splits the region
 * text into province, city and district. It then either stores an HContact through WhiteNumberDao
 * or refreshes an unchanged address's update time. Finally it broadcasts "com.prinotor.address"
 * with the built AddressInfo and closes every activity registered through addJbActivity, including
 * this one.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotor.contact.ContactActivity;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.contact.util.SortUtil;
import com.prinotor.contact.util.SystemContactUtil;
import com.prinotor.control.ZMButton;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.view.picker.CityPicker;

import java.util.List;

/**
 * 新增/编辑 收件人地址
 */
public class ReceivingAddressActivity extends BaseActivity  {
	// 请求码
	private static final int RESULT_CONTACTS = 1;// 获取联系人
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int RESULT_SEARCH = 2;// 搜索地址

	private Context mContext;
	private ZMApplication zmapp;

	private LinearLayout llShowContact;// 显示联系人
	private ImageView imgSearch;// 查询地址
	private ZMButton okBtn;// 确定button

	private EditText nameEd;// 收件人姓名
	private EditText phoneNoEd;// 收件电话

	private TextView city_tv;// 收件地址省市区
	private View PopupWindow_View;
	private PopupWindow mPopupWindow;

	private EditText streetEd;// 详细地址
	private EditText buildingNoEd;// 门牌号
	private EditText zipCodeEd;// 邮编

	/**
	 * The address passed in for editing, or null when adding; verifyAddress compares the form
	 * against it to choose between adding a contact and refreshing the stored one.
	 */
	private AddressInfo info = null;
	private ImageView imgNativeContact;

	@Override
	public int getLayout() {
		return R.layout.activity_receiving_addresslayout;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		Log.d("zm", "ReceivingAddressActivity -----OnActCreate");
		initView();
		setNoAddressValue();
		okBtn.setText(getResources().getString(R.string.text_ok));
	}

	private void initView() {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		// Registered so that closeJbAllActivity at the end of verifyAddress also closes this
		// screen.
		zmapp.addJbActivity(getLocalClassName(), this);
		TitleName(getResources().getString(R.string.text_getupaddress));
		llShowContact = (LinearLayout) findViewById(R.id.receivingAddress_LlShowContact);
		imgSearch = (ImageView) findViewById(R.id.receivingAddress_imgSearch);
		okBtn = (ZMButton) findViewById(R.id.receivingAddress_zmbtnOK);
		nameEd = (EditText) findViewById(R.id.receivingAddress_zmetName);
		phoneNoEd = (EditText) findViewById(R.id.receivingAddress_zmetPhoneNo);
		city_tv = (TextView) findViewById(R.id.receivingAddress_zmetCity);
		streetEd = (EditText) findViewById(R.id.receivingAddress_zmetStreet);
		buildingNoEd = (EditText) findViewById(R.id.receivingAddress_zmetBuildingNo);
		zipCodeEd = (EditText) findViewById(R.id.receivingAddress_zmetZipCode);
		imgNativeContact = (ImageView) findViewById(R.id.receivingAddress_imgNativeContact);

		// city_tv has no watcher, so the region is checked only when one of these fields changes.
		// Because the city picker clears streetEd, choosing a region re-runs the check.
		phoneNoEd.addTextChangedListener(textWatcher);
		streetEd.addTextChangedListener(textWatcher);
		buildingNoEd.addTextChangedListener(textWatcher);
		zipCodeEd.addTextChangedListener(textWatcher);
		nameEd.addTextChangedListener(textWatcher);

		llShowContact.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		imgNativeContact.setOnClickListener(this);
		city_tv.setOnClickListener(this);

		// verifyAddress returns early while the button stays disabled, so this state gates saving.
		okBtn.setEnable(false);
		leftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the space character is removed, so a field of nothing but spaces counts as
			// empty.
			String name = nameEd.getText().toString().replaceAll(" ", "");
			String phone = phoneNoEd.getText().toString().replaceAll(" ", "");
			String city = city_tv.getText().toString().replaceAll(" ", "");
			String stree = streetEd.getText().toString().replaceAll(" ", "");
			String zipCodeStr = zipCodeEd.getText().toString().replaceAll(" ", "");
			// The postcode must be exactly 6 characters once spaces are removed: "518000" passes
			// and "51800" keeps OK disabled. The building number is not required. The phone must
			// also pass isDialPhone.
			if (StringUtils.empty(name) || StringUtils.empty(phone) || StringUtils.empty(city) || StringUtils.empty(stree)
					|| StringUtils.empty(zipCodeStr) || zipCodeStr.length() != 6) {
				okBtn.setEnable(false);
			} else if (StringUtils.isDialPhone(phone)) {// 判断是否为手机号码
				okBtn.setEnable(true);
			} else {
				okBtn.setEnable(false);
			}
		}

	};

	/**
	 * 初始编辑联系人地址
	 */
	@SuppressLint("NewApi")
	private void setNoAddressValue() {

		info = (AddressInfo) getIntent().getSerializableExtra("rightAddress");

		if (info != null) {
			// 获取初始化 姓名、知否属于 从地图上选取
			if(info.isFromMap)
			{
				// For an address picked on the map, name and phone come from the first entry of
				// the "pakageinfo" JSON list when "isSaveAddressInfo" is true. Otherwise the name
				// is left blank and the phone is taken from the passed address.
				boolean isSaveAddressInfo = (Boolean) SharedPreferencesUtils.getParam(mContext, "isSaveAddressInfo", false);
				if (isSaveAddressInfo) {
					String packageInfoJson = (String) SharedPreferencesUtils.getParam(mContext, "pakageinfo", "");
					List<PackageInfo> list = JSON.parseArray(packageInfoJson, PackageInfo.class);
					PackageInfo infoPackage = list.get(0);
					nameEd.setText(infoPackage.shipperName);
					phoneNoEd.setText(infoPackage.shipperPhone);
				}
				else{
					nameEd.setText("");
					phoneNoEd.setText(info.getPhoneNo());
				}
			}
			else{
				nameEd.setText(info.getName());
				phoneNoEd.setText(info.getPhoneNo());

			}

			// 获取初始化省市区
			String strCity = info.getCity();
			// Equal province and city mark a municipality, which is shown once. For example,
			// province and city 北京市 with district 朝阳区 display as 北京市朝阳区.
			if (info.getProvince().equals(strCity)) {// 是直辖市
				city_tv.setText(strCity + info.getDistrict());
			} else {
				city_tv.setText(info.getProvince() + strCity + info.getDistrict());
			}

			String str_street = info.getStreet();
			// Strips the full region prefix, so the street field shows only the remainder. For
			// example, 广东省深圳市南山区科技路 becomes 科技路 when the region parts are 广东省, 深圳市 and 南山区.
			String strStreetShowValue = str_street.replace(info.getProvince() + strCity + info.getDistrict(), ""); 
			streetEd.setText(strStreetShowValue);
			buildingNoEd.setText(info.getBuildingNo());
			zipCodeEd.setText(info.getPostCode());

			// If no postcode is stored but all three region parts are present, the postcode is
			// looked up from DataCenter and written back onto info as well as into the field.
			if (info.getPostCode().length() == 0 && !info.getProvince().isEmpty() && !info.getCity().isEmpty() && !info.getDistrict().isEmpty()) {
				info.setPostCode(DataCenter.getInstance().postCode(info.getProvince(),info.getCity(), info.getDistrict()));
				zipCodeEd.setText(info.getPostCode());
			}

		}
	}

	/**
	 * 地址选择器显示
	 * 
	 * @param view
	 */
	public void showPopupWindow(final PopupWindow popupWindow, View view) {
		// 这里的view代表popupMenu需要依附的view  
		// 判断是否已经在显示中  
		if (!popupWindow.isShowing())
		{
			// The same inflated view and popup are reconfigured on each show; setOnClickListener
			// replaces the earlier listeners rather than adding new ones.
			popupWindow.setContentView(view);
			// Spans the full display width with content height and is placed at the bottom right
			// of the window by showAtLocation.
			popupWindow.setWidth(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth());
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView tv_dimiss = (TextView) view.findViewById(R.id.btn_dimiss_citypicker);
			TextView tv_confirm = (TextView) view.findViewById(R.id.btn_confirm_citypicker);
			final CityPicker picker = (CityPicker) view.findViewById(R.id.city_citypicker);
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
			popupWindow.setBackgroundDrawable(dw);
			tv_dimiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strProvince = picker.getprovinceValue();
					String strCity = picker.getCityValue();
					String strCouny = picker.getCounyValue();
					String str_city = strProvince + strCity + strCouny;
					if (!str_city.equals("city"))
					{
						streetEd.setText("");
						city_tv.setText(str_city);
						// 设置邮编
						String postCode = DataCenter.getInstance().postCode(
								StringUtils.empty(strProvince) ? strCity
										: strProvince,
								StringUtils.empty(strCity) ? strProvince
										: strCity, strCouny);
						zipCodeEd.setText(postCode);
					}
					popupWindow.dismiss();
				}
			});
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, 0,
					0);
		}
	}

	// / 联系人存储公用方法：
	private void verifyAddress() {
		// "isDefault" is reset on every OK tap, even when the button is disabled and the method
		// returns on the next line.
		SharedPreferencesUtils.setParam(mContext, "isDefault", false);
		if (!okBtn.enable())
			return;
		// 获取 验证 编辑当前地址信息
		AddressInfo info = new AddressInfo();
		info.setName(nameEd.getText().toString());
		info.setPhoneNo(phoneNoEd.getText().toString());
		ZMApplication zmapp = ZMApplication.getInstance();
		// A logged-in user without a stored name takes the receiver name typed here.
		if (zmapp.getUserInfo().isLogin()) {
			String getName = zmapp.getUserInfo().getName();
			if (StringUtils.empty(getName)) {
				zmapp.setName(nameEd.getText().toString());
			}
		}

		// 获取、拆分地址
		String cityStr = city_tv.getText().toString();
		// 广东省深圳市南山区 gives citys [广东省深圳, 南山区] and province [广东省, 深圳市南山区], so province is 广东省, city
		// 深圳市 and district 南山区; 内蒙古自治区包头市昆都仑区 splits after 自治区 the same way. 北京市朝阳区 has no 省
		// or 自治区, so province and city are both 北京市. The district is set only when text follows 市.
		String[] citys = cityStr.split("市", 2);
		String[] province = cityStr.split("(?<=省|自治区)");

		if (StringUtils.empty(province[0]) || province.length == 1) {// 直辖市
			info.setProvince(citys[0] + "市");
			info.setCity(citys[0] + "市");
		} else {
			info.setProvince(province[0]);
			String str_city = citys[0];
			// The province prefix is cut from the text before 市 and 市 is added back. For example,
			// 广东省深圳 minus 广东省 gives 深圳, stored as 深圳市.
			info.setCity(str_city.substring(province[0].length(),str_city.length()) + "市");
		}
		if (citys.length > 1) {
			info.setDistrict(citys[1]);
		}
		info.setStreet(streetEd.getText().toString());
		info.setBuildingNo(buildingNoEd.getText().toString());
		info.setPostCode(zipCodeEd.getText().toString());

		// 在本地数据库找到了地址(编辑)------更新响应地址
		if (this.info != null && !this.info.isSameAdress(info)) {

			HContact contact = new HContact();
			// 存sqlite
			contact.setAdress_name(info.getName());
			contact.setAdress_phone(info.getPhoneNo());
			contact.setAdress_province(info.getProvince());
			contact.setAdress_city(info.getCity());
			contact.setAdress_district(info.getDistrict());
			contact.setAdress_address(info.getStreet());
			contact.setAdress_ahousenum(info.getBuildingNo());
			contact.setAdress_poscode(info.getPostCode());
			// The "addressInfoType" preference, default 0, is stored as a string.
			contact.setIs_senderReceiver(SharedPreferencesUtils.getParam(mContext, "addressInfoType", 0) + "");// 是否为收件人地址(发件人地址选中为0]，收件人地址[选中为1])
			SortUtil.setSortLetter(contact);
			WhiteNumberDao.getInsDao(getApplicationContext()).addContact(
					contact);

		} else {
			if (this.info == null) {
				HContact contact = new HContact();
				// 存sqlite
				contact.setAdress_name(info.getName());
				contact.setAdress_phone(info.getPhoneNo());
				contact.setAdress_province(info.getProvince());
				contact.setAdress_city(info.getCity());
				contact.setAdress_district(info.getDistrict());
				contact.setAdress_address(info.getStreet());
				contact.setAdress_ahousenum(info.getBuildingNo());
				contact.setAdress_poscode(info.getPostCode());

				contact.setIs_senderReceiver(SharedPreferencesUtils.getParam(mContext, "addressInfoType", 0) + "");// 是否为收件人地址(发件人地址选中为0]，收件人地址[选中为1])
				SortUtil.setSortLetter(contact);
				WhiteNumberDao.getInsDao(getApplicationContext()).addContact(
						contact);

			} else {
				WhiteNumberDao.getInsDao(getApplicationContext())
						.updateContactUpdataTime(info);
			}
		}

		// 通知刷新广播
		Intent intent_address_broadcast = new Intent();
		// Receivers get the AddressInfo built from the form, not the one passed in.
		intent_address_broadcast.putExtra("addressinfo", info);
		intent_address_broadcast.setAction("com.prinotor.address");
		sendBroadcast(intent_address_broadcast);
		zmapp.closeJbAllActivity();
	}

	@Override
	public void OnViewClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.receivingAddress_LlShowContact:
			// Started without a request code, so ContactActivity returns nothing to
			// onActivityResult here.
			intent = new Intent(mContext,ContactActivity.class);
			startActivity(intent);
			break;
		case R.id.receivingAddress_imgNativeContact:
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, RESULT_CONTACTS);
			break;
		case R.id.receivingAddress_zmetCity:
			// A tap while the picker is showing is ignored; the popup and its view are created
			// once and then reused.
			if (mPopupWindow != null && mPopupWindow.isShowing()) return;
			if (mPopupWindow == null) {
				PopupWindow_View = LayoutInflater.from(mContext).inflate(R.layout.city_pickershow, null);
				mPopupWindow = new PopupWindow(mContext);
			}
			
			// The soft keyboard is hidden before the picker opens at the bottom of the screen.
			if (getCurrentFocus() != null)
			{
			   ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			   InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			showPopupWindow(mPopupWindow, PopupWindow_View);
			break;
		case R.id.receivingAddress_imgSearch:
			intent = new Intent(mContext, SearchActivity.class);
			startActivityForResult(intent, RESULT_SEARCH);
			break;
		case R.id.receivingAddress_zmbtnOK:
			verifyAddress();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HContact result;
		switch (requestCode) {
		case RESULT_CONTACTS:
			// Only RESULT_OK is handled for the contact picker; a cancelled pick changes nothing.
			if (resultCode == RESULT_OK)
            {
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null,null, null);

                // A null cursor and an empty cursor are both treated as missing contact permission
                // and only show a toast.
                if (c == null) 
                {
                	ToastUtil.show(mContext, "在么快递已被禁止权限:读取联系人  请在设置-权限管理重新授权");
                }
                else 
                {
                	if(c.getCount() == 0)
                	{
                		ToastUtil.show(mContext, "在么快递已被禁止权限:读取联系人  请在设置-权限管理重新授权");
                	}
                	else
                	{
                        c.moveToFirst();
                        // Only name and phone are read from the first row; the address fields keep
                        // their current values.
                        result = SystemContactUtil.getContactPhone(this, c);
                        nameEd.setText(result.getAdress_name());
                        phoneNoEd.setText(result.getAdress_phone());
                	    
                	}
                	c.close();
                }
  
            }
			break;
		case RESULT_SEARCH:
			// Any non-null result fills region, street, building number and postcode the same way
			// setNoAddressValue does; resultCode is not checked, and name and phone are left as
			// they are.
			if (data != null)
			{
				AddressInfo info = (AddressInfo) data.getSerializableExtra("addressinfo");
				if (info != null)
				{
					String strCity = info.getCity();
					if (info.getProvince().equals(strCity))// 是直辖市
					{
						city_tv.setText(strCity + info.getDistrict());
					} else
					{
						city_tv.setText(info.getProvince() + strCity + info.getDistrict());
					}

					String str_street = info.getStreet();
					String strStreetShowValue = str_street.replace(info.getProvince() + strCity + info.getDistrict(), ""); 
					streetEd.setText(strStreetShowValue);
					buildingNoEd.setText(info.getBuildingNo());
					zipCodeEd.setText(info.getPostCode());
					
					if (info.getPostCode().length() == 0 && !info.getProvince().isEmpty() && !info.getCity().isEmpty() && !info.getDistrict().isEmpty()) {
						info.setPostCode(DataCenter.getInstance().postCode(info.getProvince(),info.getCity(), info.getDistrict()));
						zipCodeEd.setText(info.getPostCode());
					}

				}
			}

			break;
		}
	}
	
}
