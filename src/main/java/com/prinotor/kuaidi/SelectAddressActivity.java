/*
 * Screen where the user picks a sender address, a recipient address, an optional parcel photo and
 * a pickup time window, then confirms the parcel. OnActCreate seeds the addresses from the package
 * JSON saved under "pakageinfo" or from the last sender contact. It sets the start time to now and
 * derives the end time from interval settings on ZMApplication, fetching them from the server when
 * either is zero. The address screens are opened after an "addressType" preference marker is
 * written; they answer with a "com.prinotor.address" broadcast whose receiver uses that marker to
 * fill srcInfo or desInfo and redraw. Confirming copies everything into a PackageInfo and opens
 * either the express selection or the login screen.
 */
package com.prinotor.kuaidi;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.ConfiguraTionInfoCommand;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.model.DateDataBean;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.BitmapUtil;
import com.prinotor.util.DateUtil;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.ImageUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.view.picker.TimerPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	static String kWeightNoteFormat = "%.1fkg/共%.1fkg";
	private Context mContext;
	private ImageView imgeshow;
	private LinearLayout llStartCall, llEndCall,llCameraOption;
	private TextView tvStartCall, tvEndCall, tvCancel,tvSenderAddressContent,tvRecipientAddressContent;
	private PopupWindow mPopupWindow,mPopupWindowPhotograph;
	private View PopupWindow_View,PopupWindow_PhotographView;
	/**
	 * Pickup window being edited (start and end), plus the limits handed to the time picker as its
	 * second value: now for the start picker, start plus the least interval for the end picker.
	 */
	private DateDataBean mStartDateDataBean, mendDateDataBean,mStartDateDataBeanUpperlimit,mendDateDataBeanBeanUpperlimit;
	private ImageView[] dotsImageView;
	private ImageView imgLeftAddress,imgRightAddress ;// 地址图标
	/**
	 * Photo path or URL read from "photoUrl" when the screen opens; the preference itself is
	 * cleared right after it is read.
	 */
	private String imageFile;
	private PackageInfo mPackageinfo;
	/**
	 * Intent flag; when true the screen restores both addresses and the photo from the saved
	 * package JSON instead of the last sender contact.
	 */
	private boolean isSaveDefultAddress;
	private ZMApplication zmapp;
	private Dialog warningCit_dialog;
	/**
	 * Registered at the end of OnActCreate and unregistered in onDestroy.
	 */
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public int getLayout() {
		return R.layout.activity_select_address;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext=this;
		zmapp=ZMApplication.getInstance();
		initView();
		SharedPreferencesUtils.setParam(mContext, "isDefault", false);
		isSaveDefultAddress=getIntent().getBooleanExtra("isSaveDefultAddress",false);
		imageFile=(String) SharedPreferencesUtils.getParam(mContext, "photoUrl", "");
		// Clearing the key means the value SavePackageInfo later reads is whatever this screen's
		// photo handlers write afterwards, or empty if none runs.
		SharedPreferencesUtils.setParam(mContext, "photoUrl", "");
		tvCancel.setVisibility(View.VISIBLE);
		
		//判断是否保存默认收寄件人信息
		if(isSaveDefultAddress){//默认地址保存
			// The stored value must be a JSON array with at least one element; only the first
			// element is used as the package.
			String packageInfoJson=(String) SharedPreferencesUtils.getParam(mContext, "pakageinfo", "");
			List<PackageInfo> list=JSON.parseArray(packageInfoJson, PackageInfo.class);
			mPackageinfo=list.get(0);
			// Both addresses get the package's single latitude/longitude pair, because the package
			// stores only one.
			desInfo = new AddressInfo(mPackageinfo.recipientProvince, mPackageinfo.recipientCity, mPackageinfo.recipientDistrict, 0, mPackageinfo.recipientName, mPackageinfo.recipientPhone, mPackageinfo.recipientAddress, mPackageinfo.recipientHousenum, mPackageinfo.latitude, mPackageinfo.longitude, false);
			srcInfo = new AddressInfo(mPackageinfo.shipperProvince, mPackageinfo.shipperCity, mPackageinfo.shipperDistrict, 0, mPackageinfo.shipperName, mPackageinfo.shipperPhone, mPackageinfo.shipperAddress, mPackageinfo.shipperHousenum, mPackageinfo.latitude, mPackageinfo.longitude, false);
			setAddressValue();
			llCameraOption.setVisibility(View.GONE);
			imgeshow.setVisibility(View.VISIBLE);
			imgeshow.setImageResource(R.drawable.photoalbum);
			if(!StringUtils.empty(imageFile)){
				// Any value containing "http" is loaded through xUtils at half the screen size;
				// any other value is decoded as a local file, downsampled toward 1000x1000.
				if(imageFile.indexOf("http")!=-1){
					BitmapUtils mBitmapUtils=new BitmapUtils(mContext);
					BitmapSize screenSize = BitmapCommonUtils.getScreenSize(mContext);
					BitmapSize mBigPicSize = screenSize.scaleDown(2);
					mBitmapUtils.configDefaultBitmapMaxSize(mBigPicSize).display(imgeshow,imageFile);		
				}else{
					imgeshow.setImageBitmap(getSmallBitmap(imageFile,1000,1000));
				}
			}else{
				llCameraOption.setVisibility(View.VISIBLE);
				imgeshow.setVisibility(View.GONE);
			}
		}else{
			//已登录时取最近的寄件人信息
			llCameraOption.setVisibility(View.VISIBLE);
			imgeshow.setVisibility(View.GONE);
			// Only the sender is prefilled here, so the confirm button stays hidden until a
			// recipient is chosen.
			if(zmapp.getUserInfo().isLogin()){
				List<HContact> lastHContacts = WhiteNumberDao.getInsDao(mContext).getLastSenderHContacts();
				if(!lastHContacts.isEmpty()&&lastHContacts.size()>0){
					HContact hContact = lastHContacts.get(0);	
					// Coordinates are left empty because the contact record supplies none.
					srcInfo = new AddressInfo(hContact.getAdress_province(), hContact . getAdress_city(), hContact . getAdress_district(), 0, hContact . getAdress_name(), hContact . getAdress_phone(), hContact . getAdress_address(), hContact . getAdress_ahousenum(), "", "", false);
					setAddressValue();
				}
			}
		} 

		//取送时间初始化
		mStartDateDataBean = DateUtil.Str2DateData(DateUtil.getNow(DateUtil.FORMAT_LONG));
		setAndChangeEndDateValue();
		
		//若最小时间和默认时间为0或空时重新获取
		if (StringUtils.empty(String.valueOf(zmapp.leastIntervalTime)) || 
				StringUtils.empty(String.valueOf(zmapp.defaultIntervalTime))) {
			getConfigurationInfo();
		} else {
			// A zero in either interval triggers a fetch from the server; on failure the callback
			// substitutes fixed defaults.
			if (zmapp.leastIntervalTime == 0 || zmapp.defaultIntervalTime == 0) {
				getConfigurationInfo();
			}
			
		}
		//接收广播
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// The same action name must be used by whatever screen sends the chosen address back.
		filter.addAction("com.prinotor.address");
		// Not exported on API 33 and above: only this app's broadcasts reach it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast, filter);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	/**
	 * Index of the highlighted page-indicator dot; it starts at the first page.
	 */
	private int currentImageIndex = 0;
	@Override
	public void onPageSelected(int index) {
		// Resets the old dot before highlighting the new one, so exactly one dot appears selected;
		// index must be within dotsImageView.
		dotsImageView[currentImageIndex].setImageResource(R.drawable.slider_circle_unclick);
		currentImageIndex = index;
		dotsImageView[currentImageIndex].setImageResource(R.drawable.slider_circle_click);
	}

	/**
	 * Looks up the views and registers the activity as click listener for each id that OnViewClick
	 * switches on. It must run before anything else in OnActCreate touches these fields.
	 */
	void initView(){
        llCameraOption = (LinearLayout) findViewById(R.id.sendPackage_llCameraOption);
		imgLeftAddress=(ImageView) findViewById(R.id.sendPackage_imgLeftAddress);
		imgRightAddress=(ImageView) findViewById(R.id.sendPackage_imgRightAddress);
		imgeshow=(ImageView) findViewById(R.id.sendPackage_ImgPhoto);
		llStartCall = (LinearLayout) findViewById(R.id.sendPackage_llStartCall);
		llEndCall = (LinearLayout) findViewById(R.id.sendPackage_llEndCall);
		tvStartCall = (TextView) findViewById(R.id.sendPackage_tvStartCall);
		tvEndCall = (TextView) findViewById(R.id.sendPackage_tvEndCall);
		tvSenderAddressContent =(TextView) findViewById(R.id.sendPackage_tvLeftAddress);
		tvRecipientAddressContent =(TextView) findViewById(R.id.sendPackage_tvRightAddress);
		llStartCall.setOnClickListener(this);
		llEndCall.setOnClickListener(this);
		imgLeftAddress.setOnClickListener(this);
		imgRightAddress.setOnClickListener(this);
		tvSenderAddressContent.setOnClickListener(this);
		tvRecipientAddressContent.setOnClickListener(this);
		tvCancel=(TextView) findViewById(R.id.sendPackage_tvCancel);
		tvCancel.setOnClickListener(this);
		findViewById(R.id.sendPackage_tvConfim).setOnClickListener(this);
		findViewById(R.id.sendPackage_tvSendPeople).setOnClickListener(this);
		findViewById(R.id.sendPackage__tvReceivePeople).setOnClickListener(this);
		findViewById(R.id.sendPackage_ImageCameraOption).setOnClickListener(this);
	}
	/**
	 * 压缩图片 
	 * @param options   压缩比例,值越大压缩比例越小
	 * @param reqWidth  宽度
	 * @param reqHeight 高度
	 * @return 压缩比
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Uses the image size read by a bounds-only decode. Example: a 4000x3000 photo with a
		// 1000x1000 request gives heightRatio 3 and widthRatio 4, so 3 is chosen. The smaller
		// ratio keeps both sides at or above the request. An image already within the request
		// keeps 1.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	/**
	 * 根据保存地址压缩图片
	 * @param filePath  图片在SD里的保存地址
	 * @param w   宽度
	 * @param h   高度
	 * @return 压缩后的图片
	 */
	public static Bitmap getSmallBitmap(String filePath,int w,int h){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight without allocating pixels, so the sample
		// size can be chosen before the real decode. BitmapFactory may round the sample size down
		// to a power of two, and returns null if the file can't be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath,options);
		options.inSampleSize = calculateInSampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	/**
	 * 获取外部存储根目录
	 * @return 外部存储根目录路径
	 */
	public static String getFilePath() {
		// Root of the primary external storage volume, as reported by Environment.
		File path = Environment.getExternalStorageDirectory();
		return path.toString();
	}
	
	/**
	 * 把图片处理成圆角 
	 * @param bitmap  第一个参数为需要修改的图片
	 * @param pixels  第二个参数为圆角的弧度
	 * @return 修改后的图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {   
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	               
	    Canvas canvas = new Canvas(output);
	   
	    // With SRC_IN only the alpha of this mask color matters; the fully opaque alpha keeps the
	    // source pixels unchanged inside the rounded shape.
	    final int color = 0xff424242;
	    final Paint paint = new Paint(); 
	    final Rect rect = new Rect(0, 0,bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = pixels;
	   paint.setAntiAlias(true);   
	   // Clears the output to transparent so the corners outside the rounded rectangle stay
	   // see-through.
	   canvas.drawARGB(0, 0, 0, 0);
	   paint.setColor(color);
	   canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	   // SRC_IN draws the source bitmap only where the rounded mask was painted, which cuts off
	   // the corners.
	   paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	   canvas.drawBitmap(bitmap, rect, rect, paint);
	   return output; 
	} 
	
	/**
	 * 进入发件人添加页面
	 */
	public void leftToAddress(){
		Intent intent = new Intent(SelectAddressActivity.this, AddressActivity.class);
		// The "leftAddress" marker tells ReceiveBroadCast to store the returned address as the
		// sender.
		SharedPreferencesUtils.setParam(mContext, "addressType", "leftAddress");
		intent.putExtra("type", 3);
		SharedPreferencesUtils.setParam(mContext, "addressInfoType", 1);
		startActivity(intent);
	}
	/**
	 * 进入收件人添加页面
	 */
	public void rightToAddress(){
		Log.e("zm", "SelectAddress---------rightToAddress");
		Intent intent = new Intent(SelectAddressActivity.this, ReceivingAddressActivity.class);
		SharedPreferencesUtils.setParam(mContext, "addressType", "rightAddress");
		SharedPreferencesUtils.setParam(mContext, "addressInfoType", 2);
		// The current recipient, possibly null, is passed along so the receiving-address screen
		// can start from it.
		intent.putExtra("rightAddress", desInfo);
		intent.putExtra("type", 4);
		startActivity(intent);
	}
	private AddressInfo desInfo, srcInfo;
	
	/**
	 * 保存寄件信息
	 */
	private void SavePackageInfo(){
		// When the screen was restored from saved JSON, the loaded package is reused, so fields
		// not overwritten below keep their stored values.
		if(mPackageinfo == null)mPackageinfo = new PackageInfo();
		mPackageinfo.isReceived = false;
		mPackageinfo.countOfObjects = "1";
		mPackageinfo.longitude = "101.1231";
		mPackageinfo.latitude = "101.1231";
		mPackageinfo.shipperToken = "111";
		
		//寄件人
		mPackageinfo.shipperName = srcInfo.getName();
		mPackageinfo.shipperPhone = srcInfo.getPhoneNo();
		mPackageinfo.shipperProvince = srcInfo.getProvince();
		mPackageinfo.shipperCity = srcInfo.getCity();
		mPackageinfo.shipperDistrict = srcInfo.getDistrict();
		mPackageinfo.shipperAddress = srcInfo.getStreet();
		mPackageinfo.shipperHousenum = srcInfo.getBuildingNo();
		mPackageinfo.shipperPostalCode = srcInfo.getPostCode();
		
		//收件人
		mPackageinfo.recipientName = desInfo.getName();
		mPackageinfo.recipientPhone = desInfo.getPhoneNo();
		mPackageinfo.recipientProvince = desInfo.getProvince();
		mPackageinfo.recipientCity = desInfo.getCity();
		mPackageinfo.recipientDistrict = desInfo.getDistrict();
		mPackageinfo.recipientAddress = desInfo.getStreet();
		mPackageinfo.recipientHousenum = desInfo.getBuildingNo();
		mPackageinfo.recipientPostalCode = desInfo.getPostCode();
		
		mPackageinfo.company = "";
		mPackageinfo.sender = "";
		mPackageinfo.message = "";
		// Picks up the path saved by setCameraImage or the gallery branch of onActivityResult
		// during this visit.
		mPackageinfo.iconlocalName =(String)SharedPreferencesUtils.getParam(mContext, "photoUrl", "") ;
		
  		mPackageinfo.currentPlace = "4";
  		//保存取送时间
  		zmapp.startDateDataBean = mStartDateDataBean;
  		zmapp.endDateDataBean = mendDateDataBean;
  		// Logged-in users get the package saved as a one-element JSON list, the same key and shape
  		// OnActCreate reads back. Others go to login with the sender's phone prefilled.
  		if(zmapp.getUserInfo().isLogin()){
			List<PackageInfo> list=new ArrayList<PackageInfo>();
			list.add(mPackageinfo);
			String packageJson=JSON.toJSONString(list);
			SharedPreferencesUtils.setParam(mContext, "pakageinfo", packageJson);
			Intent intent=new Intent(SelectAddressActivity.this, SelectExpressActivity.class);
			intent.putExtra("isFirstIntentSEActivity",true);
			startActivity(intent);
  		}else{
  			Intent in = new Intent(mContext,LoginActivity.class);
  			in.putExtra("isSaveInfo", true);
  			in.putExtra("phone", srcInfo.getPhoneNo());
  			startActivity(in);
  		}
	}
	/**
	 * 选择拍照上传弹出框
	 * 
	 */
	public void showPhotographPopupWindow(final PopupWindow popupWindow, Context context, View v) {
		// Configured and shown only when not already visible; listeners are rebound on every show.
		// Camera and gallery results arrive in onActivityResult.
		if (!popupWindow.isShowing()) {
			popupWindow.setContentView(v);
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(null);
			TextView cancelBtn = (TextView) v.findViewById(R.id.cacel_popupwindow_uploadphoto);
			TextView takePhotoBtn = (TextView) v.findViewById(R.id.takePhoto_popupwindow_uploadphoto);
			TextView locationPhotoBtn = (TextView) v.findViewById(R.id.locationPhoto_popupwindow_uploadphoto);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			takePhotoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtils.openCameraImage(SelectAddressActivity.this);
					popupWindow.dismiss();
				}
			});
			locationPhotoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtils.openLocalImage(SelectAddressActivity.this);
					popupWindow.dismiss();
				}
			});
			popupWindow.setOutsideTouchable(true);
			// BOTTOM and RIGHT use separate gravity bits, so adding them gives the same flags as
			// OR-ing them.
			popupWindow.showAtLocation(v, Gravity.BOTTOM + Gravity.RIGHT, 0, 0);
		}
	}
	
	/**
	 * 设置时间选择器popupwindow初始化
	 */
	private void setTimerPopupWindow(
			DateDataBean defaultHourTime, DateDataBean defaultMinuteTime , Boolean isStartTime) {
		
		// Acts as a toggle: a tap while the picker is open closes it instead of reopening it.
		if (mPopupWindow != null  && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
	
		} else {
			// The picker view and window are built once and reused by both the start and end
			// pickers.
			if (mPopupWindow == null) {
				PopupWindow_View = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_timerpicker, null);
				mPopupWindow = new PopupWindow(mContext);
			}
	        // The keyboard is hidden first so it does not cover the picker shown at the bottom.
	        if(getCurrentFocus()!=null){
	        // 隐藏键盘
		       InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		       imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
			showPopupWindow(mPopupWindow,PopupWindow_View,defaultHourTime,defaultMinuteTime,isStartTime);
		}
	}
	/**
	 * 时间选择器弹出框
	 */
	public void showPopupWindow(final PopupWindow popupWindow ,View v,
			final DateDataBean mDateData,final DateDataBean mDateDataUpperlimit,final Boolean isStartTime) {
		// The first bean is the value the picker starts on; the second is sent to the picker as
		// its upper limit. Hours and minutes are zero-padded, e.g. 7 and 5 become "07" and "05",
		// before being handed over.
		if (!popupWindow.isShowing()) {
			popupWindow.setContentView(v);
			popupWindow.setWidth(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth());
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			TextView tv_dimiss = (TextView) v.findViewById(R.id.popupwindow_timerpicker_tv_dimiss);
			TextView tv_confirm = (TextView) v.findViewById(R.id.popupwindow_timerpicker_tv_confirm);
			final TimerPicker picker=(TimerPicker) v.findViewById(R.id.popupwindow_timerpicker_picker);
			
			//修改数字0->"00"
			String strmHour;
			if(mDateData.getHour()<10){
				strmHour = "0"+mDateData.getHour();
			}else{
				strmHour = String.valueOf(mDateData.getHour());
			}
			String strmMin;
			if(mDateData.getMin()<10){
				strmMin = "0"+mDateData.getMin();
			}else{
				strmMin = String.valueOf(mDateData.getMin());
			}
			if(strmHour.equals("0")){
				strmMin="00";
			}
			if(strmMin.equals("0")){
				strmMin="00";
			}
			
			String strmHourUpperlimit;
			if(mDateDataUpperlimit.getHour()<10){
				strmHourUpperlimit = "0"+mDateDataUpperlimit.getHour();
			}else{
				strmHourUpperlimit = String.valueOf(mDateDataUpperlimit.getHour());
			}
			String strmMinUpperlimit;
			if(mDateDataUpperlimit.getMin()<10){
				strmMinUpperlimit = "0"+mDateDataUpperlimit.getMin();
			}else{
				strmMinUpperlimit = String.valueOf(mDateDataUpperlimit.getMin());
			}
			

			
			if(strmHourUpperlimit.equals("0")){
				strmMin="00";
			}
			if(strmMinUpperlimit.equals("0")){
				strmMin="00";
			}			

			picker.setHourUpperlimitInitialValue(strmHourUpperlimit);

			picker.setMinuteUpperlimitInitialValue(strmMinUpperlimit);

			picker.setHourInitialValue(strmHour);

			picker.setMinuteInitialValue(strmMin);

			ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.white));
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
					// The picker's hour and minute strings must parse as integers; only hour and
					// minute change, and the date on the bean is kept.
					String str_timer = picker.getHuorValue() + ":" + picker.getMinuteValue();
					Log.e("获取时间值", str_timer);
					if (isStartTime) {
						mStartDateDataBean.setHour(Integer.valueOf(picker.getHuorValue()));
						mStartDateDataBean.setMin(Integer.valueOf(picker.getMinuteValue()));
						
						//修改数字0->"00"
						String strHour;
						if(mStartDateDataBean.getHour()<10){
							strHour = "0"+mStartDateDataBean.getHour();
						}else{
							strHour = String.valueOf(mStartDateDataBean.getHour());
						}
						String strMin;
						if(mStartDateDataBean.getMin()<10){
							strMin = "0"+mStartDateDataBean.getMin();
						}else{
							strMin = String.valueOf(mStartDateDataBean.getMin());
						}
						
						 String nowDate = DateUtil.getNow(DateUtil.FORMAT_LONG);
				 	     DateDataBean mStartDateDataBeanUpperlimit = DateUtil.Str2DateData(nowDate);
						 // Shows "现在" (now) when the chosen start matches the current time by
						 // DateDataBean.isSame; otherwise it shows HH:mm.
						 boolean isSame = DateDataBean.isSame(mStartDateDataBean, mStartDateDataBeanUpperlimit);
						 if(isSame){
							 tvStartCall.setText("现在");
						 }else{
							 tvStartCall.setText(strHour + ":" + strMin);
						 }
						// Changing the start always recomputes the end from the default interval,
						// replacing any end time picked earlier.
						setAndChangeEndDateValue();
					} else {
						// The end time is taken as picked; no recomputation follows.
						mendDateDataBean.setHour(Integer.valueOf(picker.getHuorValue()));
						mendDateDataBean.setMin(Integer.valueOf(picker.getMinuteValue()));
						String strHour;
						if(mendDateDataBean.getHour()<10){
							strHour = "0"+mendDateDataBean.getHour();
						}else{
						    strHour = String.valueOf(mendDateDataBean.getHour());
						}
						String strMinEnd;
						if(mendDateDataBean.getMin()<10){
							strMinEnd = "0"+mendDateDataBean.getMin();
						}else{
							strMinEnd = String.valueOf(mendDateDataBean.getMin());
						}
						tvEndCall.setText(strHour + ":" + strMinEnd);
					}
					popupWindow.dismiss();
				}
			});
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAtLocation(v, Gravity.BOTTOM + Gravity.RIGHT, 0, 0);
		}
	}
	
	
	//获取配置信息的接口数据
	private void getConfigurationInfo() {
		ConfiguraTionInfoCommand command = new ConfiguraTionInfoCommand(mContext, new ExHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				JSONObject jsonvalue = null;
				try {
					// A parse failure is only logged, leaving jsonvalue null for the steps below.
					jsonvalue = new JSONObject(content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Only errorCode "200" counts as success; the interval values arrive as strings
				// inside "data" and are parsed to whole numbers of seconds.
				if (GsonUtils.code(content, "errorCode").equals("200")) {
					
					//解析数据
					JSONObject jsonData = jsonvalue.optJSONObject("data");
					String strLeastIntervalTime = jsonData.optString("leastIntervalTime");
					String strDefaultIntervalTime = jsonData.optString("defaultIntervalTime");
					zmapp.leastIntervalTime = Integer.valueOf(strLeastIntervalTime);
					zmapp.defaultIntervalTime = Integer.valueOf(strDefaultIntervalTime);

					//开始时间初始化
					String nowDate = DateUtil.getNow(DateUtil.FORMAT_LONG);
					// Start is reset to now and the end recomputed, so the fetched default
					// interval takes effect right away.
					mStartDateDataBean = DateUtil.Str2DateData(nowDate);
					//结束时间初始化
					setAndChangeEndDateValue();
				}	
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Fallback intervals in seconds (they feed DateUtil.addSecond): 900 is 15 minutes
				// minimum, 14400 is 4 hours default. The end time shown is not recomputed here.
				zmapp.leastIntervalTime = 900;
				zmapp.defaultIntervalTime = 14400;	
			}
		});
		command.Excute();
	}
	
	/**
	 * 设置预计结束时间
	 */
	private void setAndChangeEndDateValue() {
		
		//开始时间加上默认时间间隔
		Date mDate = DateUtil.parse(mStartDateDataBean.toString(), DateUtil.FORMAT_LONG);
		mDate = DateUtil.addSecond(mDate, zmapp.defaultIntervalTime);
		
		//判断是否当天
		boolean isToday = DateUtil.isToday(mDate.getTime());
		// isToday compares against the current date. Example: start 14:30 plus 14400 s gives
		// 18:30, used as is. A start of 21:00 gives 01:00 next day, so the end is clamped to 23:59
		// on the start's date.
		if(isToday){
			
			//当天则直接作为结束时间
			String strDate = DateUtil.format(mDate,DateUtil.FORMAT_LONG);
			mendDateDataBean = DateUtil.Str2DateData(strDate);

		}else {
			//若跨天默认结束时间二十三点五十九
			mendDateDataBean = new DateDataBean();
			mendDateDataBean.setYear(mStartDateDataBean.getYear());
			mendDateDataBean.setMonth(mStartDateDataBean.getMonth());
			mendDateDataBean.setDay(mStartDateDataBean.getDay());
			mendDateDataBean.setHour(23L);
			mendDateDataBean.setMin(59L);
			mendDateDataBean.setS(mStartDateDataBean.getS());
		}
		//修改数字0->"00"
		String strHour;
		// Zero-pads for display, e.g. hour 9 and minute 0 show as "09:00".
		if(mendDateDataBean.getHour()<10){
			strHour = "0"+mendDateDataBean.getHour();
		}else{
			strHour = String.valueOf(mendDateDataBean.getHour());
		}
		String strMin;
		if(mendDateDataBean.getMin()<10){
			strMin = "0"+mendDateDataBean.getMin();
		}else{
			strMin = String.valueOf(mendDateDataBean.getMin());
		}
		tvEndCall.setText(strHour + ":" + strMin);
	}
	/**
	 * 设置预计结束时间上限值
	 */
	private void setEndDateUpperlimitValue(){
		//开始时间加上最小时间间隔
		Date mDate = DateUtil.parse(mStartDateDataBean.toString(), DateUtil.FORMAT_LONG);
		// Same derivation as the end time but with the least interval; e.g. start 14:30 plus 900 s
		// gives a 14:45 limit for the end picker, clamped to 23:59 when it crosses into the next
		// day.
		mDate = DateUtil.addSecond(mDate, zmapp.leastIntervalTime);
		
		//判断是否当天
		boolean isToday = DateUtil.isToday(mDate.getTime());
		if (isToday) {
			
			//当天则直接作为上限值
			String strDate = DateUtil.format(mDate,DateUtil.FORMAT_LONG);
			mendDateDataBeanBeanUpperlimit = DateUtil.Str2DateData(strDate);
			
		} else {
			//若跨天设置默认时间二十三点五十九
			mendDateDataBeanBeanUpperlimit = new DateDataBean();
			mendDateDataBeanBeanUpperlimit.setYear(mStartDateDataBean.getYear());
			mendDateDataBeanBeanUpperlimit.setMonth(mStartDateDataBean.getMonth());
			mendDateDataBeanBeanUpperlimit.setDay(mStartDateDataBean.getDay());
			mendDateDataBeanBeanUpperlimit.setHour(23L);
			mendDateDataBeanBeanUpperlimit.setMin(59L);
			mendDateDataBeanBeanUpperlimit.setS(mStartDateDataBean.getS());
		}
	}
	
	/**
	 * 非北京地区警告
	 */
	private void showWarningCityDialog(){
		// Any dialog still open is cancelled first, so at most one warning is kept in the field.
		if(warningCit_dialog != null){
			warningCit_dialog.cancel();
			warningCit_dialog = null;
		}
		warningCit_dialog = new Dialog(mContext,R.style.DIY_Dialog);
		warningCit_dialog.setContentView(R.layout.dialog_iphone_hint);
		TextView tv = (TextView)warningCit_dialog.findViewById(R.id.dialog_iphone_message);
		tv.setText("您所在的地区暂未开通在么快递寄件服务,在么团队正在努力开通中");
		Button confirm = (Button)warningCit_dialog.findViewById(R.id.dialog_iphone_LeftBtn);
		// Only the right-hand button is kept, as a single acknowledge button.
		confirm.setVisibility(View.GONE);
		Button cacel = (Button)warningCit_dialog.findViewById(R.id.dialog_iphone_RightBtn);
		cacel.setText("知道了");
		cacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				warningCit_dialog.cancel();
				warningCit_dialog = null;
			}
		});
		// The back key dismisses it but a touch outside does not.
		warningCit_dialog.setCancelable(true);
		warningCit_dialog.setCanceledOnTouchOutside(false);
		warningCit_dialog.show();
	}
	
	/**
	 * 设置地址信息
	 */
	private void setAddressValue(){
		// Each side's text is name and phone, a blank line, province+city+district, street, then
		// building number.
		if(srcInfo != null){
			imgLeftAddress.setImageResource(R.drawable.send_fill_big);
			String name = srcInfo.getName();
			String phoneNo = srcInfo.getPhoneNo();
			String province = srcInfo.getProvince();
			String city = srcInfo.getCity();
			String district = srcInfo.getDistrict();
			String street = srcInfo.getStreet();
			String buildingNo = srcInfo.getBuildingNo();
			tvSenderAddressContent.setText(name + " " + phoneNo + "\n"
					                          + "\n" + province + city + district + "\n" + street
					                          + "\n" + buildingNo);
			// Warns when neither city nor province contains "北京". This runs on every refresh,
			// including one caused only by a recipient change.
			if (city.indexOf("北京") == -1) {
				if (province.indexOf("北京") == -1 ){
					showWarningCityDialog();
				}
			}
			
		}
		if(desInfo != null){
			imgRightAddress.setImageResource(R.drawable.send_fill_big);
			String name = desInfo.getName();
			String phoneNo = desInfo.getPhoneNo();
			String province = desInfo.getProvince();
			String city = desInfo.getCity();
			String district = desInfo.getDistrict();
			String street = desInfo.getStreet();
			String buildingNo = desInfo.getBuildingNo();
			tvRecipientAddressContent.setText(name + " " + phoneNo + "\n"
		                          + "\n" + province + city + district + "\n" + street
		                          + "\n" + buildingNo);
		}
		String strSenderContent = tvSenderAddressContent.getText().toString();
		String strRecipientContent = tvRecipientAddressContent.getText().toString();
		// The confirm button appears only when both address texts are non-empty, which is what
		// SavePackageInfo relies on.
		if(!StringUtils.empty(strSenderContent) && !StringUtils.empty(strRecipientContent)){
			findViewById(R.id.sendPackage_tvConfim).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.sendPackage_tvConfim).setVisibility(View.GONE);
		}
	}
	/**
	 * 设置拍照照片
	 */
	private void setCameraImage(){
		 // Uses the capture URI kept statically on ImageUtils; without it nothing changes.
		 if (ImageUtils.imageUriFromCamera != null) {
			    String Imagepath = BitmapUtil.UriConversionAbsoluteURL(mContext, ImageUtils.imageUriFromCamera);
			    if(StringUtils.empty(Imagepath)){
			    	//照片可能尚未写入,稍等后重试一次
			    	try {
						// The file may not be resolvable yet right after capture, so this waits
						// 1.5 s on the calling thread and tries once more.
						Thread.sleep(1500);
						Imagepath = BitmapUtil.UriConversionAbsoluteURL(mContext, ImageUtils.imageUriFromCamera);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    }
			    if(BitmapUtil.fileIsExists(Imagepath)){
			    	try {
				    	// A trial full decode; any exception abandons the photo and leaves the
				    	// view as it was.
				    	BitmapFactory.decodeFile(Imagepath);
			    	}catch (Exception e) {
						Log.e("拍照结束", "照片解析异常");
			    		return;
					}
			        DisplayMetrics dm = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(dm);
			        // Downsampled toward half the screen in each dimension to limit memory use.
			        Bitmap mBitmap = BitmapUtil.getSmallBitmap(Imagepath, dm.widthPixels / 2, dm.heightPixels / 2);
			        if (mBitmap != null) {
			        	if (Imagepath != null&&!StringUtils.empty(Imagepath)) {
				        	int degree = ImageUtil.getBitmapDegree(Imagepath);
						    // Rotated by the degree ImageUtil reads for the file, so the preview
						    // is upright.
						    final Bitmap newBitmap = ImageUtil.rotateBitmapByDegree(mBitmap, degree);	
					        llCameraOption.setVisibility(View.GONE);
					        imgeshow.setVisibility(View.VISIBLE);
					        imgeshow.setImageBitmap(newBitmap);
					        //保存图片到本地
								new Thread(new Runnable() {	
									@Override
									public void run() {
										// Saved off the main thread at quality 50; the resulting
										// path is stored as "photoUrl" for SavePackageInfo.
										String strFileName = ImageUtil.saveBitmapToFile(mContext, newBitmap, 50);
								    	SharedPreferencesUtils.setParam(mContext, "photoUrl",strFileName);
									}
									
								}).start();
			            }else if(!StringUtils.empty(imageFile)){
			            	if(imageFile.indexOf("http")!=-1){
			            		BitmapUtils mBitmapUtils=new BitmapUtils(mContext);
			        			BitmapSize screenSize = BitmapCommonUtils.getScreenSize(mContext);
			        			BitmapSize mBigPicSize = screenSize.scaleDown(2);
			        			mBitmapUtils.configDefaultBitmapMaxSize(mBigPicSize).display(imgeshow,imageFile);			            		
			            		
			            	}else{
			            		imgeshow.setImageBitmap(getSmallBitmap(imageFile,1000,1000));
			            	}
			        	}
			        } 
			    }
			}
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.sendPackage_tvCancel:
			finish();
			break;
		case R.id.sendPackage_tvConfim://确认
			SavePackageInfo();
			break;
		case R.id.sendPackage_ImageCameraOption://拍照
			if(mPopupWindowPhotograph == null){
				PopupWindow_PhotographView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_uploadphoto, null);
				mPopupWindowPhotograph = new PopupWindow(mContext);
			}
			showPhotographPopupWindow(mPopupWindowPhotograph, mContext, PopupWindow_PhotographView);
			break;
		case R.id.sendPackage_llStartCall:
			// A start label of "现在" means "now", so the start is reset to the current time before
			// the picker opens; the start picker's limit is always the current time.
			String strStartTime = tvStartCall.getText().toString();
			String nowDate = DateUtil.getNow(DateUtil.FORMAT_LONG);
	 	    mStartDateDataBeanUpperlimit = DateUtil.Str2DateData(nowDate);
	 	    if(strStartTime.equals("现在")){
	 	    	mStartDateDataBean = mStartDateDataBeanUpperlimit;
	 	    }
			setTimerPopupWindow(mStartDateDataBean,mStartDateDataBeanUpperlimit,true);
			break;
		case R.id.sendPackage_llEndCall:
			// The end picker's limit is recomputed from the current start each time it opens.
			setEndDateUpperlimitValue();
			setTimerPopupWindow(mendDateDataBean,mendDateDataBeanBeanUpperlimit,false);
			break;
		case R.id.sendPackage_imgLeftAddress://寄件人
			leftToAddress();
			break;
		case R.id.sendPackage__tvReceivePeople://收件人
		case R.id.sendPackage_imgRightAddress:
			rightToAddress();
			break;
		case R.id.sendPackage_tvSendPeople:
			leftToAddress();
			break;
		case R.id.sendPackage_tvLeftAddress:
			leftToAddress();
			break;
		case R.id.sendPackage_tvRightAddress:
			rightToAddress();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5001://拍照
			setCameraImage();
			break;
		case 5002://相册
			// The result code is not checked; the gallery branch relies on a non-null data URI.
			if (data != null&&data.getData()!=null) {
				String photolocalUrl = BitmapUtil.UriConversionAbsoluteURL(mContext, data.getData());
				// Unlike the camera path, the gallery image is downsampled toward 500x500, rotated
				// and saved on the main thread before the path is stored.
				Bitmap bitmap=BitmapUtil.getSmallBitmap(photolocalUrl, 500, 500);
				int degree = ImageUtil.getBitmapDegree(photolocalUrl);
				Bitmap newBitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
				String url=ImageUtil.saveBitmapToFile(mContext, newBitmap, 50);
				llCameraOption.setVisibility(View.GONE);
				imgeshow.setVisibility(View.VISIBLE);
				imgeshow.setImageBitmap(newBitmap);
				SharedPreferencesUtils.setParam(mContext, "photoUrl",url);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Undoes the registration made in OnActCreate so the receiver is not left attached to a
		// destroyed activity.
		if(receiveBroadCast != null){
			unregisterReceiver(receiveBroadCast);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("评价页面", "错误信息");
			// Sets "isTransionOnkeyDown" before finishing, and returns false rather than passing
			// the back key to the superclass.
			SharedPreferencesUtils.setParam(mContext, "isTransionOnkeyDown", true);
			finish();
	    	return false;
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The address arrives as a Serializable "addressinfo" extra; the "addressType" marker
			// written by leftToAddress or rightToAddress decides which side it replaces.
			AddressInfo mAddressInfo = (AddressInfo) intent.getSerializableExtra("addressinfo");
			String addressInfoType = (String) SharedPreferencesUtils.getParam(mContext, "addressType", "");
			if(addressInfoType.equals("rightAddress")){
				desInfo = mAddressInfo;
				// The marker is cleared after use, so a later broadcast without a new marker
				// changes neither address but still redraws.
				SharedPreferencesUtils.setParam(mContext, "addressType", "");
			}else if(addressInfoType.equals("leftAddress")){
				srcInfo = mAddressInfo;
				SharedPreferencesUtils.setParam(mContext, "addressType", "");
			}
			setAddressValue();	
		}
	}
}
