/*
 * Shows an address form, lets the user fill it in, and saves it. The form is prefilled from the
 * stored default contact or from an AddressInfo passed in the launching intent. The name and phone
 * can come from the system contacts, the region from a search screen or a province/city/district
 * picker. A shared TextWatcher keeps the OK button disabled until the form is complete. On OK,
 * verifyAddress splits the region text back into its parts. In default mode it writes and uploads
 * the default contact. Otherwise it adds or touches a contact row. It then broadcasts the
 * AddressInfo under "com.prinotor.address" and calls zmapp.closeJbAllActivity(); in default mode
 * this happens only after the upload succeeds.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.contact.util.SortUtil;
import com.prinotor.contact.util.SystemContactUtil;
import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.UploadContactCommand;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.view.picker.CityPicker;

@SuppressLint("NewApi")
public class VerifyAddressActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult switches on to tell a picked system contact from a
	 * search result.
	 */
	private static final int RESULT_CONTACTS = 1;
	private static final int RESULT_SEARCH = 2;
	/**
	 * Loaded only in default mode; verifyAddress and isUnchanged read it only when type is 1.
	 */
	private HContact defultHContact;
	private TextView city_tv;
	private ImageView imgSearch;
	private EditText nameEd;
	private EditText phoneNoEd;
	private EditText streetEd;
	private EditText buildingNoEd;
	private EditText zipCodeEd;
	private ImageView imgNativeContact;
	private ZMButton okBtn;
	/**
	 * The picker view and popup are created on the first region tap and reused for later taps.
	 */
	private View PopupWindow_View;
	private PopupWindow mPopupWindow;
	private ZMApplication zmapp;
	private Context mContext;
	/**
	 * 1 selects default-address mode and any other value selects intent mode; set once in
	 * OnActCreate and read again in verifyAddress.
	 */
	private int type;

	@Override
	public int getLayout() {
		return R.layout.activity_verify_address;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {

		mContext = this;
		zmapp = ZMApplication.getInstance();
		// Registers this activity with the application under its local class name; both saving
		// paths later call zmapp.closeJbAllActivity().
		zmapp.addJbActivity(getLocalClassName(), this);

		// Must run first: every view field stays null until initView assigns it.
		initView();
		okBtn.setText(getResources().getString(R.string.text_ok));
		// A missing preference reads as false, giving intent mode (type 0).
		boolean isDefault = (Boolean) SharedPreferencesUtils.getParam(mContext, "isDefault", false);
		if (isDefault) {
			type = 1;
		} else {
			type = 0;
		}

		// The text listeners are attached in initView before the prefilled values are set, so
		// filling the fields here also sets the OK button's enabled state.
		getinfoSetViewValue();

	}

	private void initView() {
		TitleName(getResources().getString(R.string.text_verify_address));
		imgSearch = (ImageView) findViewById(R.id.verifyaddress_imgSearch);
		okBtn = (ZMButton) findViewById(R.id.verifyaddress_zmbtnOK);
		nameEd = (EditText) findViewById(R.id.verifyaddress_zmetName);
		phoneNoEd = (EditText) findViewById(R.id.verifyaddress_zmetPhoneNo);
		city_tv = (TextView) findViewById(R.id.verifyaddress_zmetCity);
		streetEd = (EditText) findViewById(R.id.verifyaddress_zmetStreet);
		buildingNoEd = (EditText) findViewById(R.id.verifyaddress_zmetBuildingNo);
		zipCodeEd = (EditText) findViewById(R.id.verifyaddress_zmetZipCode);
		imgNativeContact = (ImageView) findViewById(R.id.verifyaddress_imgNativeContact);

		phoneNoEd.addTextChangedListener(textWatcher);
		streetEd.addTextChangedListener(textWatcher);
		buildingNoEd.addTextChangedListener(textWatcher);
		zipCodeEd.addTextChangedListener(textWatcher);
		nameEd.addTextChangedListener(textWatcher);

		imgSearch.setOnClickListener(this);
		// Only the five EditTexts are watched, not city_tv, so a region change reaches the button
		// state only through the street and postcode setText calls that follow it.
		okBtn.setEnable(false);
		okBtn.setOnClickListener(this);
		imgNativeContact.setOnClickListener(this);
		city_tv.setOnClickListener(this);

		// The title bar's left button closes the form without saving.
		leftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@SuppressLint("NewApi")
	private void getinfoSetViewValue() {
		switch (type) {
		case 1:
			setDefultAddressValue();
			break;
		default:
			setNoAddressValue();
			break;
		}
	}

	@SuppressLint("NewApi")
	public void setDefultAddressValue() {
		// An empty stored phone means there is no default yet. The fields then stay blank, and
		// verifyAddress adds a contact instead of updating one.
		defultHContact = WhiteNumberDao.getInsDao(mContext).getDefultHContact();

		if (!StringUtils.empty(defultHContact.getAdress_phone())) {
			nameEd.setText(defultHContact.getAdress_name());
			phoneNoEd.setText(defultHContact.getAdress_phone());
			String strCity = defultHContact.getAdress_city();
			// The region is shown once when province and city are equal, e.g. "B市C区", and
			// otherwise as "A省B市C区". These are the forms verifyAddress splits apart again.
			if (defultHContact.getAdress_province().equals(strCity)) {
				city_tv.setText(strCity + defultHContact.getAdress_district());
			} else {
				city_tv.setText(defultHContact.getAdress_province() + strCity + defultHContact.getAdress_district());
			}
			String str_street = defultHContact.getAdress_address();
			// Strips the province+city+district prefix from the stored full address, so
			// "A省B市C区D路1号" shows as "D路1号" in the street field.
			String strStreetShowValue = str_street
					.replace(
							defultHContact.getAdress_province() + strCity + defultHContact.getAdress_district(), "");

			streetEd.setText(strStreetShowValue);
			buildingNoEd.setText(defultHContact.getAdress_ahousenum());
			zipCodeEd.setText(defultHContact.getAdress_poscode());

			// The postcode is looked up only when none is stored and all three region parts are
			// non-empty. The result is also written onto the in-memory contact.
			if (defultHContact.getAdress_poscode().length() == 0 && !defultHContact.getAdress_province().isEmpty()
					&& !strCity.isEmpty() && !defultHContact.getAdress_district().isEmpty()) {

				defultHContact.setAdress_poscode(DataCenter
						.getInstance()
						.postCode(defultHContact.getAdress_province(), strCity, defultHContact.getAdress_district()));
				zipCodeEd.setText(defultHContact.getAdress_poscode());
			}
		}
	}

	@SuppressLint("NewApi")
	public void setNoAddressValue() {
		Intent intent = getIntent();
		AddressInfo info = (AddressInfo) intent.getSerializableExtra("addressinfo");

		if (info != null) {
			// Addresses coming from the map leave name and phone blank.
			if (info.isFromMap) {
				nameEd.setText("");
				phoneNoEd.setText("");
			} else {
				nameEd.setText(info.getName());
				phoneNoEd.setText(info.getPhoneNo());
			}
			String strCity = info.getCity();
			if (info.getProvince().equals(strCity)) {
				city_tv.setText(strCity + info.getDistrict());
			} else {
				city_tv.setText(info.getProvince() + strCity + info.getDistrict());
			}
			String str_street = info.getStreet();
			String strStreetShowValue = str_street.replace(info.getProvince() + strCity + info.getDistrict(), "");
			streetEd.setText(strStreetShowValue);
			buildingNoEd.setText(info.getBuildingNo());
			zipCodeEd.setText(info.getPostCode());
			// With the "pickupAddress" type, a non-empty name or phone from the info overwrites
			// the fields. This also applies to map-sourced addresses that were just cleared.
			if (((String) SharedPreferencesUtils.getParam(mContext, "addressType", ""))
					.equals("pickupAddress")) {
				if (!StringUtils.empty(info.getName())) {
					nameEd.setText(info.getName());
				}
				if (!StringUtils.empty(info.getPhoneNo())) {
					phoneNoEd.setText(info.getPhoneNo());
				}
			}
			// Same postcode fallback as the default path, written back onto the info object.
			if (info.getPostCode().length() == 0 && !info.getProvince().isEmpty() && !info.getCity().isEmpty()
					&& !info.getDistrict().isEmpty()) {

				info.setPostCode(DataCenter.getInstance().postCode(info.getProvince(), info.getCity(),
						info.getDistrict()));
				zipCodeEd.setText(info.getPostCode());
			}
		}
	}

	/** 选择省市地址 */
	public void showPopupWindow(final PopupWindow popupWindow, View v) {
		// Does nothing while already showing. Otherwise the content view, size and listeners are
		// set again on each show.
		if (!popupWindow.isShowing()) {
			popupWindow.setContentView(v);
			popupWindow.setWidth(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth());
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			TextView tv_dimiss = (TextView) v.findViewById(R.id.btn_dimiss_citypicker);
			TextView tv_confirm = (TextView) v.findViewById(R.id.btn_confirm_citypicker);
			final CityPicker picker = (CityPicker) v.findViewById(R.id.city_citypicker);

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
					// When the combined text is not the literal "city", the street is cleared, the
					// region replaced and a postcode looked up. The popup is dismissed either way.
					if (!str_city.equals("city")) {
						streetEd.setText("");
						city_tv.setText(str_city);

						// An empty part is filled from the other: province "" with city "B市" looks
						// up ("B市", "B市", county).
						String postCode = DataCenter.getInstance().postCode(
								StringUtils.empty(strProvince) ? strCity : strProvince,
								StringUtils.empty(strCity) ? strProvince : strCity, strCouny);
						zipCodeEd.setText(postCode);
					}

					popupWindow.dismiss();
				}
			});
			popupWindow.setOutsideTouchable(true);
			// Anchored to the bottom of the window, spanning the display width set above.
			popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}

	}

	private void verifyAddress() {
		// Cleared on every press, even when nothing is saved, so the next launch starts in intent
		// mode unless the preference is set again.
		SharedPreferencesUtils.setParam(mContext, "isDefault", false);
		// Nothing is saved unless the TextWatcher has enabled the button.
		if (okBtn.enable()) {
			AddressInfo info = new AddressInfo();
			info.setName(nameEd.getText().toString());
			info.setPhoneNo(phoneNoEd.getText().toString());
			// A logged-in user with no stored name takes the name typed here.
			if (zmapp.getUserInfo().isLogin()) {
				String getName = zmapp.getUserInfo().getName();
				if (StringUtils.empty(getName)) {
					zmapp.setName(nameEd.getText().toString());
				}
			}
			String cityStr = city_tv.getText().toString();

			// The region text is split on the city and province suffixes. For example, "A省B市C区"
			// gives citys ["A省B", "C区"] and province ["A省", "B市C区"], so the province is "A省", the
			// city is "B市" and the district is "C区"; "A自治区B市C区" splits after 自治区 the same way.
			// For "B市C区" there is no province suffix, so the province and city are both "B市". Text
			// without "市" leaves the district unset.
			String[] citys = cityStr.split("市", 2);
			String[] province = cityStr.split("(?<=省|自治区)");

			// An empty first piece or no split means the text has no province suffix. Both
			// province and city then become the text before "市" plus "市".
			if (StringUtils.empty(province[0]) || province.length == 1) {
				info.setProvince(citys[0] + "市");
				info.setCity(citys[0] + "市");
			} else {
				info.setProvince(province[0]);
				String str_city = citys[0];
				// Removes the province prefix from the text before "市": "A省B" minus "A省" leaves
				// "B", which is stored as "B市".
				str_city = str_city.substring(province[0].length(), str_city.length());
				info.setCity(str_city + "市");
			}
			// The district is set only when "市" occurs in the region text.
			if (citys.length > 1) {
				info.setDistrict(citys[1]);
			}
			info.setStreet(streetEd.getText().toString());
			info.setBuildingNo(buildingNoEd.getText().toString());
			info.setPostCode(zipCodeEd.getText().toString());

			/** 判断地址是不是修改之前的没有改变 */
			AddressInfo orgInfo = (AddressInfo) getIntent().getSerializableExtra("addressinfo");
			if (type == 1) {
				HContact contact = new HContact();
				// Keeps the stored default's id so an update targets the same row.
				contact.setAdress_id(defultHContact.getAdress_id());
				contact.setAdress_name(info.getName());
				contact.setAdress_phone(info.getPhoneNo());
				contact.setAdress_province(info.getProvince());
				contact.setAdress_city(info.getCity());
				contact.setAdress_district(info.getDistrict());
				contact.setAdress_address(info.getStreet());
				contact.setAdress_ahousenum(info.getBuildingNo());
				contact.setAdress_poscode(info.getPostCode());
				// The sender/receiver flag is the "addressInfoType" preference (0 when missing),
				// stored as a string.
				contact.setIs_senderReceiver(""
						+ SharedPreferencesUtils.getParam(mContext, "addressInfoType", 0));
				SortUtil.setSortLetter(contact);
				contact.setIs_default(true);

				// No stored default: the edited contact is added as the new default.
				if (StringUtils.empty(defultHContact.getAdress_phone())) {
					WhiteNumberDao.getInsDao(getApplicationContext()).addContact(contact);
				} else {
					// isUnchanged is true only when every field matches the stored default, so the
					// update runs only when at least one field was edited. The upload below runs
					// either way.
					if (!isUnchanged(info)) {
						WhiteNumberDao.getInsDao(getApplicationContext()).updateContact(contact);
					}
				}
				// Default mode does not broadcast or close here; that waits for the server's
				// success callback.
				addDefaultAdress(contact, info);
			} else {

				// With no incoming address, or one that has the same address, only the update time
				// (of the incoming address's row) is touched. Any other edit is stored as a new
				// contact, and the old one is kept.
				if (orgInfo == null || orgInfo.isSameAdress(info)) {
					// Without an incoming address, the newly built info is passed instead.
					WhiteNumberDao.getInsDao(getApplicationContext()).updateContactUpdataTime(orgInfo == null ? info : orgInfo);
				} else {
					HContact contact = new HContact();
					contact.setAdress_name(info.getName());
					contact.setAdress_phone(info.getPhoneNo());
					contact.setAdress_province(info.getProvince());
					contact.setAdress_city(info.getCity());
					contact.setAdress_district(info.getDistrict());
					contact.setAdress_address(info.getStreet());
					contact.setAdress_ahousenum(info.getBuildingNo());
					contact.setAdress_poscode(info.getPostCode());
					contact.setIs_senderReceiver(""
							+ SharedPreferencesUtils.getParam(mContext, "addressInfoType", 0));
					SortUtil.setSortLetter(contact);
					WhiteNumberDao.getInsDao(getApplicationContext()).addContact(contact);
				}

				// Intent mode broadcasts and closes at once, without any server call.
				Intent intent_address_broadcast = new Intent();
				intent_address_broadcast.putExtra("addressinfo", info);
				intent_address_broadcast.setAction("com.prinotor.address");
				sendBroadcast(intent_address_broadcast);
				zmapp.closeJbAllActivity();
			}

		}
	}

	/**
	 * Returns false whenever no default phone is stored. Otherwise it compares each stored field
	 * with the value parsed from the form.
	 */
	private boolean isUnchanged(AddressInfo info) {
		return !StringUtils.empty(defultHContact.getAdress_phone())
				&& defultHContact.getAdress_name().equals(info.getName())
				&& defultHContact.getAdress_phone().equals(info.getPhoneNo())
				&& defultHContact.getAdress_province().equals(info.getProvince())
				&& defultHContact.getAdress_city().equals(info.getCity())
				&& defultHContact.getAdress_district().equals(info.getDistrict())
				&& defultHContact.getAdress_ahousenum().equals(info.getBuildingNo())
				&& defultHContact.getAdress_poscode().equals(info.getPostCode())
				&& defultHContact.getAdress_address().equals(info.getStreet());
	}

	/**
	 * 添加默认地址
	 * 
	 * @param defultHContact
	 */
	private void addDefaultAdress(HContact defultHContact, final AddressInfo info) {
		// The loading dialog is dismissed in both callbacks. On failure nothing is broadcast and
		// this screen stays open, so the user can press OK again.
		showLodingDialog(mContext);
		UploadContactCommand command = new UploadContactCommand(mContext, new ExHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				VerifyAddressActivity.dissMissDialog();
				Log.e("默认地址保存服务器", content);
				/** 发送广播 */
				Intent intent_address_broadcast = new Intent();
				intent_address_broadcast.putExtra("addressinfo", info);
				intent_address_broadcast.setAction("com.prinotor.address");
				sendBroadcast(intent_address_broadcast);
				zmapp.closeJbAllActivity();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				VerifyAddressActivity.dissMissDialog();
			}

		});
		// Sends the contact built in verifyAddress; the parameter name shadows the field of the
		// same name.
		command.Excute(defultHContact);
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.verifyaddress_zmbtnOK:
			verifyAddress();
			break;
		case R.id.verifyaddress_imgNativeContact:
			// Opens the system contact picker; the chosen contact comes back in onActivityResult
			// under RESULT_CONTACTS.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, RESULT_CONTACTS);
			break;
		case R.id.verifyaddress_imgSearch:
			Intent in = new Intent(this, SearchActivity.class);
			startActivityForResult(in, RESULT_SEARCH);
			break;
		case R.id.verifyaddress_zmetCity:

			// Taps while the popup is already showing are ignored.
			if (mPopupWindow == null || !mPopupWindow.isShowing()) {

				if (mPopupWindow == null) {
					PopupWindow_View = LayoutInflater.from(mContext).inflate(R.layout.city_pickershow, null);
					mPopupWindow = new PopupWindow(mContext);
				}
				// Hides the soft keyboard so it does not cover the picker.
				if (getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				showPopupWindow(mPopupWindow, PopupWindow_View);
			}
			break;
		default:
			break;
		}
	}

	/** 当打开系统里的联系人后，获取这个电话号码。 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CONTACTS:
			if (resultCode == RESULT_OK) {
				if (null != data) {
					Uri contactData = data.getData();
					// A null cursor or a cursor with no rows is treated as a missing contacts
					// permission: a toast is shown and the case ends.
					Cursor c = getContentResolver().query(contactData, null, null, null, null);
					if (c == null) {
						ToastUtil.show(mContext, "示例速运已被禁止权限:读取联系人  请在设置-权限管理重新授权");
						break;
					}
					if (c.getCount() == 0) {
						c.close();
						ToastUtil.show(mContext, "示例速运已被禁止权限:读取联系人  请在设置-权限管理重新授权");
						break;
					}

					// Only the first row of the picked contact is read, and the cursor is closed
					// before the fields are filled.
					c.moveToFirst();

					HContact result = SystemContactUtil.getContactPhone(this, c);
					c.close();
					nameEd.setText(result.getAdress_name());
					phoneNoEd.setText(result.getAdress_phone());
				}
			}
			break;
		case RESULT_SEARCH:
			// Only the returned data is checked, not the result code. The region, street, building
			// number and postcode are filled as in intent mode, but name and phone are left as
			// they are.
			if (data != null) {
				AddressInfo info = (AddressInfo) data.getSerializableExtra("addressinfo");
				if (info != null) {

					String strCity = info.getCity();
					if (info.getProvince().equals(strCity)) {
						city_tv.setText(strCity + info.getDistrict());
					} else {
						city_tv.setText(info.getProvince() + strCity + info.getDistrict());
					}
					String str_street = info.getStreet();
					String strStreetShowValue = str_street.replace(info.getProvince() + strCity + info.getDistrict(),
							"");
					streetEd.setText(strStreetShowValue);
					buildingNoEd.setText(info.getBuildingNo());
					zipCodeEd.setText(info.getPostCode());
					if (info.getPostCode().length() == 0 && !info.getProvince().isEmpty()
							&& !info.getCity().isEmpty() && !info.getDistrict().isEmpty()) {
						info.setPostCode(DataCenter.getInstance().postCode(info.getProvince(), info.getCity(),
								info.getDistrict()));
						zipCodeEd.setText(info.getPostCode());
					}
				}
			}
			break;
		default:

			break;
		}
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
			// Spaces are removed before checking, so a field holding only spaces counts as empty.
			// The postcode must have exactly six characters left after that.
			String name = nameEd.getText().toString().replaceAll(" ", "");
			String phone = phoneNoEd.getText().toString().replaceAll(" ", "");
			String city = city_tv.getText().toString().replaceAll(" ", "");
			String stree = streetEd.getText().toString().replaceAll(" ", "");
			String zipCodeStr = zipCodeEd.getText().toString().replaceAll(" ", "");
			if (StringUtils.empty(name) || StringUtils.empty(phone) || StringUtils.empty(city)
					|| StringUtils.empty(stree) || StringUtils.empty(zipCodeStr) || zipCodeStr.length() != 6) {
				okBtn.setEnable(false);
				return;
			}

			// With every field present, the phone alone decides the button state.
			if (StringUtils.isDialPhone(phone)) {
				okBtn.setEnable(true);
			} else {
				okBtn.setEnable(false);
			}

		}

	};

	/** 响应返回键，监听Back键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the form without saving, like the title bar's left button; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("评价页面", "错误信息");
			VerifyAddressActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
