/*
 * Drives the profile tab. It shows the user's name, phone, lucky-draw count, coupon badge, message
 * dot, avatar and default address. Taps on its entries open other screens, and logged-out users
 * are sent to the login screen for most of them. On each onResume it checks the login flag of the
 * application's UserInfo: when logged out it shows fixed placeholder texts, and when logged in it
 * calls proFile. proFile renders cached values through setUserInfo, requests the profile by
 * shipper id, and on a 200 reply stores the default address locally, pushes selected fields into
 * the application object and renders again.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.contact.util.SortUtil;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.ProfileCommand;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity{
	private Context mContext;
	private TextView tv_title,tv_info,tvHong_bao,tvLing_qian,tvJi_fen,defaultAddress;
     private RelativeLayout rlPersonal_info, rlMenu_message,rlMenu_feedback,rlMenu_free,rlMenu_youhui;
     private LinearLayout llAddress,llMenu_settings;
	private ImageView img_messagePrompt,imageAvatar;
	/**
	 * Default-address contact read from the local contact store; it is overwritten on every read,
	 * both in the profile response and in setUserInfo, and only its phone and address are used
	 * here.
	 */
	private HContact defultHContact;
	private TextView tvCouponsCount;
	/**
	 * Application singleton; login state, the shipper id sent with the profile request and every
	 * value that setUserInfo displays are read from it.
	 */
	private ZMApplication zmapp;
	@Override
	public int getLayout()
	{
		return R.layout.activity_me;
	}
	@Override
	public void OnActCreate(Bundle savedInstanceState)
	{
		TitleName(getResources().getString(R.string.text_me));
		hideLeft();
		mContext= this;
		zmapp =ZMApplication.getInstance();
		// 初始化布局的元素
		tv_title = (TextView) findViewById(R.id.me_tvTitle);
		tv_info = (TextView) findViewById(R.id.me_tvInfo);
		tvHong_bao = (TextView) findViewById(R.id.me_tvHong_bao);
		tvLing_qian = (TextView) findViewById(R.id.me_tvLing_qian);
		tvJi_fen = (TextView) findViewById(R.id.me_tvJi_fen);
		defaultAddress = (TextView) findViewById(R.id.me_tvDefault_address);
		tvCouponsCount = (TextView) findViewById(R.id.me_tvMenuCouponsCount);
		img_messagePrompt = (ImageView) findViewById(R.id.me_imgMenu_messageRight);
		imageAvatar = (ImageView) findViewById(R.id.me_imgSelected_avatar);

		// 初始化 Linear布局元素
		llAddress = (LinearLayout) findViewById(R.id.me_llAddress);
		llMenu_settings = (LinearLayout) findViewById(R.id.me_llMenu_settings);

		// 初始化 RelativieLayout 布局元素
		rlPersonal_info = (RelativeLayout) findViewById(R.id.me_rlPersonal_info);
		rlMenu_message = (RelativeLayout) findViewById(R.id.me_rlMenu_message);
		rlMenu_feedback = (RelativeLayout) findViewById(R.id.me_rlMenu_feedback);
		rlMenu_free = (RelativeLayout) findViewById(R.id.me_rlMenu_free);
		rlMenu_youhui = (RelativeLayout) findViewById(R.id.me_rlMenu_youhui);

		// 设置点击监听
		rlPersonal_info.setOnClickListener(this);
		tvHong_bao.setOnClickListener(this);
		tvLing_qian.setOnClickListener(this);
		tvJi_fen.setOnClickListener(this);
		llAddress.setOnClickListener(this);
		rlMenu_message.setOnClickListener(this);
		rlMenu_feedback.setOnClickListener(this);
		rlMenu_free.setOnClickListener(this);
		llMenu_settings.setOnClickListener(this);
		rlMenu_youhui.setOnClickListener(this);
	}
	@Override
	public void OnViewClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		// 跳转到个人中心界面
		case R.id.me_rlPersonal_info:
			// When logged out, the login screen is started with request code 0. onActivityResult
			// only forwards to super, so that result is not read here; the screen is refreshed by
			// onResume when the user comes back.
			if (zmapp.getUserInfo().isLogin())
			{
				intent = new Intent(this, PersonalInfoActivity.class);
				startActivity(intent);
			} else
			{
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}

			break;
		// 跳转到默认地址界面
		case R.id.me_llAddress:
			if(!zmapp.getUserInfo().isLogin()) {
			Intent i=new Intent(mContext,
					LoginActivity.class);
			startActivity(i);
		} else { 
			// Both preference keys ("addressType" set to "defaultAddress" and "isDefault" set to
			// true) are written before VerifyAddressActivity starts, so they are already in place
			// when it opens.
			SharedPreferencesUtils.setParam(mContext, "addressType", "defaultAddress");
			intent = new Intent(this, VerifyAddressActivity.class);
			SharedPreferencesUtils.setParam(mContext, "isDefault", true);
			startActivity(intent);}
			
			break;
			
		// 跳转到信息界面
		case R.id.me_rlMenu_message:
			if(!zmapp.getUserInfo().isLogin()) {
				Intent i=new Intent(mContext,
						LoginActivity.class);
				startActivity(i);}
			else
			{
				Intent in = new Intent(mContext, NotificationsActivity.class);
				startActivity(in);}
			break;
			
		// 跳转到反馈界面
		case R.id.me_rlMenu_feedback:
			if(!zmapp.getUserInfo().isLogin()) {
				Intent i=new Intent(mContext,
						LoginActivity.class);
				startActivity(i);}
			else
			{
				Intent in = new Intent(mContext, FeedBackActivity.class);
				startActivity(in);}
			break;
		// 跳转到免费发快递页面
		case R.id.me_rlMenu_free:
			// The URL comes from the H5UrlInfo singleton, not from the freeDeliveryURL field
			// parsed in proFile, and the page opens whether or not the user is logged in.
			String freeDeliveryURL = H5UrlInfo.getInstance().getFreeDeliveryURL();
			showH5Page("免费发快递", freeDeliveryURL);
			break;
		// 跳到优惠券界面
		case R.id.me_rlMenu_youhui:
			if(!zmapp.getUserInfo().isLogin()) {
				Intent i=new Intent(mContext,
						LoginActivity.class);
				startActivity(i);}
			else
			{Intent in = new Intent(mContext, CouponActivity.class);
			startActivity(in);}
			break;
		// 用户设置界面
		case R.id.me_llMenu_settings:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		// 红包、零钱、积分
		case R.id.me_tvHong_bao:
			startActivity(new Intent(this, HongBaoActivity.class));
			break;
		case R.id.me_tvLing_qian:
			startActivity(new Intent(this, LingQianActivity.class));
			break;
		case R.id.me_tvJi_fen:
			startActivity(new Intent(this, JiFenActivity.class));
			break;
		default:
			break;
		}

	}
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// 显示用户信息
		if (zmapp.getUserInfo().isLogin())
		{
			proFile();
		} else
		{
			// Even when logged out, the lucky-draw tile shows the cached luckyDrawscount from the
			// application's UserInfo, falling back to "0" when it is empty.
			UserInfo info = zmapp.getUserInfo();
			((TextView) findViewById(R.id.me_tvTitle)).setText("登录/注册");
			((TextView) findViewById(R.id.me_tvInfo)).setText("登录后惊喜更多哦");
			((TextView) findViewById(R.id.me_tvHong_bao)).setText(StringUtils
					.empty(info.getLuckyDrawscount()) ? "0"
					: info.getLuckyDrawscount());
			tvCouponsCount.setVisibility(View.GONE);
			img_messagePrompt.setVisibility(View.GONE);
			imageAvatar.setImageDrawable(getResources().getDrawable(R.drawable.me_touxiang));
			// The address is cleared only on this path; setUserInfo leaves it unchanged when no
			// default contact with a phone exists.
			defaultAddress.setText("");
		}

		super.onResume();
	}
    /**
     * Loads a local file into the avatar with corners rounded by 20dp converted to pixels, and
     * with disk caching on. setUserInfo loads the remote avatar with disk caching off.
     */
    public void renderAvatar(String fileName) {
		// 创建圆角矩形图片
		PhotoUtils.showPhoto(
				ImageLoader.getInstance(),
				PhotoUtils.UriType.FILE,
				fileName,
				imageAvatar,
				new DisplayImageOptions.Builder()
						.displayer(
								new RoundedBitmapDisplayer(ImageUtil
										.dip2px(this, 20.0F)))
						.cacheOnDisk(true).considerExifParams(true)
						.build(), this);
	}
	/**
	 * Opens the shared web page screen, passing the page title and URL as the "title" and "url"
	 * extras.
	 */
	void showH5Page(String title, String url) {
		Intent intent = new Intent(this, H5Activity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取用户信息
	 */
	private void proFile()
	{
		// Rendering the cached values first fills the screen before the request completes; the
		// response handler calls setUserInfo again once the application object has been updated.
		setUserInfo();
		ProfileCommand command = new ProfileCommand(mContext, new ExHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content)
			{
				Log.e("获取信息", content);
				try
				{
					JSONObject jsonvalue;
					jsonvalue = new JSONObject(content);
					String message = jsonvalue.optString("message");
					// optInt yields 0 when "errorCode" is absent, and only 200 is handled. Any
					// other code leaves the screen showing the cached values, with no message to
					// the user.
					int errorCode = jsonvalue.optInt("errorCode");
					switch (errorCode)
					{
					case 200:
						JSONObject jsonData = jsonvalue.optJSONObject("data");
						String shipperId = jsonData.optString("shipperId");
						String name = jsonData.optString("name");
						String phoneNo = jsonData.optString("phoneNo");
						String couponscount = jsonData.optString("couponscount");
						String receivescount = jsonData.optString("receivescount");
						String luckyDrawscount = jsonData.optString("luckyDrawscount");
						String notificationscount = jsonData.optString("notificationscount");
						String freeDeliveryURL = jsonData.optString("freeDeliveryURL");
						String feedbackURL = jsonData.optString("feedbackURL");
						String sendscount = jsonData.optString("sendscount");
						String avatarURI = jsonData.optString("avatarURI");
						String gender = jsonData.optString("gender");
						String signature = jsonData.optString("signature");

						// When the reply carries a default contact, it is rebuilt as an HContact
						// marked as default and then written to the local store as either an
						// update or an insert.
						JSONObject josnDefaultZMContact = jsonData.optJSONObject("defaultZMContact");
						// 默认地址
						if (josnDefaultZMContact != null)
						{
							String addressId = josnDefaultZMContact.optString("id");
							String address_name = josnDefaultZMContact.optString("address_name");
							String address_phone = josnDefaultZMContact.optString("address_phone");
							String province = josnDefaultZMContact.optString("province");
							String city = josnDefaultZMContact.optString("city");
							String district = josnDefaultZMContact.optString("district");
							String address = josnDefaultZMContact.optString("address");
							String houseNum = josnDefaultZMContact.optString("houseNum");
							String postalCode = josnDefaultZMContact.optString("postalCode");
							// 获取信息
							HContact contact = new HContact();
							contact.setAdress_id(addressId);
							contact.setAdress_name(address_name);
							contact.setAdress_phone(address_phone);
							contact.setAdress_province(province);
							contact.setAdress_city(city);
							contact.setAdress_district(district);
							contact.setAdress_address(address);
							contact.setAdress_ahousenum(houseNum);
							contact.setAdress_poscode(postalCode);
							// The sender/receiver flag comes from the "addressInfoType"
							// preference, which defaults to 0 and is stored as text, for example
							// "0".
							contact.setIs_senderReceiver(SharedPreferencesUtils
									.getParam(mContext, "addressInfoType", 0)
									+ "");
							SortUtil.setSortLetter(contact);
							contact.setIs_default(true);
							defultHContact = WhiteNumberDao.getInsDao(mContext).getDefultHContact();
							Log.e("默认地址", defultHContact.toString());
							// The choice between update and insert depends on the locally stored
							// default contact, not on the incoming one. For example, if nothing is
							// stored yet, its phone is empty, so the new contact is added.
							if (!StringUtils.empty(defultHContact.getAdress_phone()))
							{
								// 默认地址存在并且有这个手机号，就更新
								WhiteNumberDao.getInsDao(getApplicationContext()).updateContact(contact);
							} else
							{
								// 数据库里面不存在就新增
								WhiteNumberDao.getInsDao(getApplicationContext()).addContact(contact);
							}

						}
						// The UserInfo is filled from every parsed field, but only the subset
						// below is pushed to the application object.
						UserInfo userinfo = new UserInfo();

						userinfo.setShipperId(shipperId);
						userinfo.setName(name);
						userinfo.setPhoneNo(phoneNo);
						userinfo.setCouponscount(couponscount);
						userinfo.setReceivescount(receivescount);
						userinfo.setLuckyDrawscount(luckyDrawscount);
						userinfo.setNotificationscount(notificationscount);
						userinfo.setFreeDeliveryURL(freeDeliveryURL);
						userinfo.setFeedbackURL(feedbackURL);
						userinfo.setSendscount(sendscount);
						userinfo.setAvatarURI(avatarURI);
						userinfo.setGender(gender);
						userinfo.setSignature(signature);
						// Only these fields are pushed to the application. Phone number, shipper
						// id, receive count and the URLs parsed above are not copied there.
						ZMApplication.getInstance().setName(userinfo.getName());
						ZMApplication.getInstance().setSignature(userinfo.getSignature());
						ZMApplication.getInstance().setGender(userinfo.getGender());
						ZMApplication.getInstance().setCouponscount(userinfo.getCouponscount());
						ZMApplication.getInstance().setNotificationscount(userinfo.getNotificationscount());
						ZMApplication.getInstance().setSendscount(userinfo.getSendscount());
						ZMApplication.getInstance().setAvatarURI(userinfo.getAvatarURI());
						ZMApplication.getInstance().setLuckyDrawscount(userinfo.getLuckyDrawscount());
						// The second render; it shows the refreshed values only to the extent that
						// the application setters above change what zmapp.getUserInfo() returns.
						setUserInfo();
						break;
					default:
						break;
					}

				}
				catch (JSONException e1)
				{
					// A reply that is not valid JSON only prints a stack trace, so the values from
					// the first render stay on screen.
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// A transport failure is handed to the base handler only; this screen shows no
				// error and keeps the cached values.
				super.onFailure(error, content);
			}
		});
		UserInfo  getUserinfo=ZMApplication.getInstance().getUserInfo();
		Log.e("获取用户信息 Application后取得的UserInfo",getUserinfo.toString());
		// The request is keyed by the shipper id currently held in the application's UserInfo.
		command.excute(getUserinfo.getShipperId());
	}

	/**
	 * 读出App中保存的用户信息，显示到界面
	 */
	private void setUserInfo()
	{
		// Reads only application state and the local contact store, with no network access, so it
		// can be called both before the request and after the reply.
		UserInfo info = zmapp.getUserInfo();
		Log.e("", "保存用户信息后  读出App用户信息"+info.toString());
		// An empty name falls back to "在么小伙伴"; the phone is shown as stored, with no fallback.
		tv_title.setText(StringUtils.empty(info.getName()) ? "在么小伙伴"
				: info.getName());
		tv_info.setText(info.getPhoneNo());
		tvHong_bao.setText(StringUtils.empty(info.getLuckyDrawscount()) ? "0" : info.getLuckyDrawscount());
		// An empty coupon count is treated as "0". For example, "3" shows "3张" and reveals the
		// badge, while "" or "0" hides it.
		int couponsCount = Integer.valueOf(StringUtils.empty(info
				.getCouponscount()) ? "0" : info.getCouponscount());
		if (couponsCount > 0)
		{
			tvCouponsCount.setText(couponsCount + "张");
			tvCouponsCount.setVisibility(View.VISIBLE);
		} else
		{
			tvCouponsCount.setVisibility(View.GONE);
		}
		// The message dot appears only when the parsed notification count is above 0, with an
		// empty value treated as "0".
		int notificationsCount = Integer.valueOf(StringUtils.empty(info
				.getNotificationscount()) ? "0" : info.getNotificationscount());
		if (notificationsCount > 0)
		{
			img_messagePrompt.setVisibility(View.VISIBLE);
		} else
		{
			img_messagePrompt.setVisibility(View.GONE);
		}
		// When the avatar URI is empty, the image view is left as it is, so the previous picture,
		// or the default set in onResume, stays.
		String avatarLastFileName = zmapp.getUserInfo().getAvatarURI();
		if (!StringUtils.empty(avatarLastFileName))
		{
			// 创建圆角矩形图片
			PhotoUtils.showPhoto(
					ImageLoader.getInstance(),
					PhotoUtils.UriType.HTTP,
					avatarLastFileName,
					imageAvatar,
					new DisplayImageOptions.Builder()
							.displayer(
									new RoundedBitmapDisplayer(ImageUtil.dip2px(mContext, 20.0F)))
							.cacheOnDisk(false).considerExifParams(true)
							.build(), mContext);
		}

		// 默认地址
		defultHContact = WhiteNumberDao.getInsDao(mContext).getDefultHContact();
		Log.e("默认地址", defultHContact.toString());
		// The default address appears only when the stored contact has a phone number, and text
		// longer than 10 characters is cut. For example, a 14-character address shows its first 10
		// characters followed by "...".
		if (!StringUtils.empty(defultHContact.getAdress_phone()))
		{
			// 默认地址存在并且有这个手机号
			String strDefaultAddress = defultHContact.getAdress_address();
			if (strDefaultAddress != null)
			{
				if (strDefaultAddress.length() > 10)
				{
					strDefaultAddress = strDefaultAddress.substring(0, 10) + "...";
				}
				defaultAddress.setText(strDefaultAddress);
			}
		}
	}



}
