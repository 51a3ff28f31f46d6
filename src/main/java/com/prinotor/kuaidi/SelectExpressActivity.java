/*
 * Lets the sender pick the express companies and couriers for an order, applies a coupon, and then
 * submits or only saves the order. The package comes from the "pakageinfo" preference and its
 * pickup address is geocoded. Each successful geocode starts two parallel requests, one for
 * companies and one for coupons; whichever callback finishes second fills the list and runs
 * changePrice, which picks a coupon on a worker thread and hands it to httpHandler. Submitting
 * uses callExpress, or, when the package has a local image, an image save on a worker thread, then
 * message 200 and subMitOrder. Both paths end in disPoseOrder, which stores the order id and calls
 * SavePackageInfo. The flags isSelectorCoupons and isFirstIntentSEActivity decide what onResume
 * does.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.prinotor.contact.adapter.SelectExPressAdapter;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.CouponCommand;
import com.prinotor.engine.http.command.GetCompanyListCommand;
import com.prinotor.engine.http.command.UploadPackageCommand;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.map.MapGeocodeQueryUtil;
import com.prinotor.model.ConmapanyInfo;
import com.prinotor.model.CouponsInfo;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.BitmapUtil;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.util.URL_Utils;
import com.prinotor.util.UploadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExpressActivity extends BaseActivity{

	private Button btnOk;
	private ListView expressList;
	private LinearLayout llSelectAddress;
	private LinearLayout llNodataLayout;
	private SelectExPressAdapter mAdapter;
	private Context mContext;
	private ZMApplication zmapp;
	private PackageInfo mPackageinfo;
	private Button nodata_btn_saveOrder;
	private boolean isToMainTab;
	private TextView tv_couponPrice;
	private LinearLayout llCounpons;
	/**
	 * Set before opening the coupon screen or CallSenderActivity so that the following onResume
	 * returns early and does not redo the address and geocode work.
	 */
	private boolean isSelectorCoupons;
	/**
	 * Used as the request code for CouponActivity and also as the result code that
	 * onActivityResult expects back.
	 */
	private static final int TOCONPONACTION=100;
	/**
	 * Null until the coupon request settles; getComPanyList treats non-null as "coupons are in". A
	 * failure leaves an empty list, not null.
	 */
	private List<CouponsInfo> listCounpons=null;
	/**
	 * The coupon applied to the order, set by changePrice or by the coupon screen; disPoseOrder
	 * copies it into the package when non-null.
	 */
	private CouponsInfo mCouponInfo;
	boolean isFirstIntentSEActivity=false;//判断是否是第一次启动界面
	/**
	 * Null until a company response with errorCode 200 arrives. Element 0 is always a placeholder
	 * row that works as select-all, so a size of 1 means no companies.
	 */
	private List<ConmapanyInfo> listConmapanys=null;
	private ReceiveBroadCast receiveBroadCast;
	Intent in_getselectAddress;
	TextView takeAddress;
	private String courierName;//发单柜员名称
	/**
	 * Recomputed on each OK press; SavePackageInfo reads it to decide whether CallSenderActivity
	 * gets the courier name.
	 */
	private boolean isAssign;
	@Override
	public int getLayout() {
		return R.layout.activity_select_express;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext=this;
		zmapp=ZMApplication.getInstance();
		TitleName(getResources().getString(R.string.select_sender));
		rightTextView("指派", 14, getResources().getColor(R.color.grey_button), this);
		showRight();
		showRightTextView();
		in_getselectAddress=getIntent();
	    // When true, the first onResume copies the shipper address into the pickup address and
	    // geocodes it.
	    isFirstIntentSEActivity=in_getselectAddress.getBooleanExtra("isFirstIntentSEActivity", false);
		String packageInfoJson=(String) SharedPreferencesUtils.getParam(mContext, "pakageinfo", "");
		Log.e("SelectorServiceDataListBean_json", packageInfoJson);
		// The preference holds a JSON array, and only its element 0, the package being sent, is
		// used.
		List<PackageInfo> list=JSON.parseArray(packageInfoJson,PackageInfo.class);
		mPackageinfo=list.get(0);
		//进来时设置为true
		SharedPreferencesUtils.setParam(mContext, "isSaveAddressInfo", true);
	    String strtoken=(String) SharedPreferencesUtils.getParam(mContext, "Token", "");
	    // The token is stored on the package, so callExpress gets it through mPackageinfo and
	    // subMitOrder puts it in the form.
	    mPackageinfo.shipperToken=strtoken;
		nodata_btn_saveOrder=(Button) findViewById(R.id.selectexpress_noDataLLbtnSave);
		llCounpons=(LinearLayout) findViewById(R.id.selectexpress_noPaperLL);
		takeAddress=(TextView) findViewById(R.id.selectexpress_tvTakeAddress);
		llCounpons.setOnClickListener(this);
		nodata_btn_saveOrder.setOnClickListener(this);
		llSelectAddress=(LinearLayout) findViewById(R.id.selectexpress_llSelectAddress);
		llNodataLayout=(LinearLayout) findViewById(R.id.selectexpress_noDataLL);
		llSelectAddress.setOnClickListener(this);
		expressList=(ListView) findViewById(R.id.selectexpress_listExpress);
		tv_couponPrice=(TextView) findViewById(R.id.selectexpress_coupon);
		// Row 0 is the select-all row, and tapping it sets every row to the opposite of row 0's
		// state. Tapping any other row flips that row; afterwards row 0 is selected only if every
		// other row is selected. Example: with rows all, A and B all selected, tapping A clears A
		// and row 0, and tapping A again selects both.
		expressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				List<ConmapanyInfo> mListconmapanyInfo = mAdapter.getListConmapanyInfo();
				if(!mListconmapanyInfo.isEmpty()){
					boolean isSelect = true;
					if(position == 0){
						ConmapanyInfo mConmapanyInfo = mListconmapanyInfo.get(0);
						isSelect = mConmapanyInfo.isSelect();
						int n = mListconmapanyInfo.size();
						for (int i = 0; i < n; i++) {
							mListconmapanyInfo.get(i).setSelect(!isSelect);
						}
					}else{
						int n = mListconmapanyInfo.size();
						for (int i = 0; i < n; i++) {
							boolean select = mListconmapanyInfo.get(i).isSelect();
							if (position == i) {
								mListconmapanyInfo.get(i).setSelect(!select);							
								// select now holds the tapped row's new state, so the check below
								// sees the state after the flip.
								if(select){
									select = false;
								}else{
									select = true;
								}
							}
							//任一非首项未选中时，首项（全选）取消选中
							if(!select && i != 0){
								isSelect = select;
							}					
						}
						mListconmapanyInfo.get(0).setSelect(isSelect);
					}
					mAdapter.UpdataItem(listConmapanys);
				}
			}
		});
		btnOk=(Button) findViewById(R.id.selectexpress_zmbtnOk);
		btnOk.setText(getString(R.string.text_ok));
		btnOk.setOnClickListener(this);
		//注册广播 得到地址信息
		receiveBroadCast = new ReceiveBroadCast();
		// The receiver stays registered until onDestroy. On Android 13 and up it is registered as
		// not exported, so other apps cannot send it this action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.prinotor.address");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiveBroadCast, filter);
		}
	}
    //获取广播得到地址信息
	public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts on com.prinotor.address are ignored unless addressType is pickupAddress.
			String strAddressType = (String) SharedPreferencesUtils.getParam(mContext, "addressType","");
			if(strAddressType.equals("pickupAddress")){
			AddressInfo mAddressInfo= (AddressInfo)intent.getSerializableExtra("addressinfo");
			//更新经纬度信息
			Log.d("zm","SelectAddressActivity页面:"+mAddressInfo.toString());
			// Replaces the pickup fields and geocodes the new street, which in turn reloads
			// companies and coupons.
			changeLatlonPonit(mAddressInfo);
			// Clearing addressType makes the receiver ignore further broadcasts on this action
			// until the address row is tapped again.
			SharedPreferencesUtils.setParam(mContext, "addressType","");
			}
		}
	}
	
	//点击事件
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		//选择发单人地址
		case R.id.selectexpress_llSelectAddress:
			// Clearing the flag keeps onResume from writing the shipper address back over the
			// address being picked.
			isFirstIntentSEActivity=false;
			Intent intent = new Intent(mContext,AddressActivity.class);
			// Arms ReceiveBroadCast to accept the next address broadcast.
			SharedPreferencesUtils.setParam(mContext, "addressType","pickupAddress");
			intent.putExtra("type", 2);
			SharedPreferencesUtils.setParam(mContext, "addressInfoType",3);
			startActivityForResult(intent, 1);
			List<PackageInfo> list=new ArrayList<PackageInfo>();
			list.add(mPackageinfo);
			// Writes the current package, with token and coordinates, back to the preference so
			// the stored copy matches mPackageinfo.
			String  newPackageInfoJson=JSON.toJSONString(list);
			SharedPreferencesUtils.setParam(mContext, "pakageinfo", newPackageInfoJson);
			break;
		//点击选择代金券点号
		case R.id.selectexpress_noPaperLL:
			// Makes the onResume that follows the coupon screen return without doing anything.
			isSelectorCoupons=true;
			Intent in=new Intent(mContext,CouponActivity.class);
			in.putExtra("isSelector", TOCONPONACTION);
			startActivityForResult(in,TOCONPONACTION);
			break;
		case R.id.rightBtn_text_title_base://指派
			Intent in_DesignateExPress=new Intent(mContext,DesignateExPress.class);
			in_DesignateExPress.putExtra("mPackageinfo", mPackageinfo);
			startActivity(in_DesignateExPress);
			break;
		//选择快递	
		case R.id.selectexpress_zmbtnOk:
			// No list yet when the companies could not be had: nothing is selected.
			List<ConmapanyInfo> mListconmapanyInfo = mAdapter == null ? new ArrayList<ConmapanyInfo>() : mAdapter.getListConmapanyInfo();
			// Counts the selected rows, and among them the rows whose type is "0". The loop also
			// visits row 0, the select-all row, so its selection counts toward intSelect as well.
			boolean isSelect = false;
			int intSelect = 0; 
			int intcourierSelect = 0;
			courierName = null;
			int n = mListconmapanyInfo.size();
			for (int i = 0; i < n; i++) {
				boolean select = mListconmapanyInfo.get(i).isSelect();
				String type = mListconmapanyInfo.get(i).getType();
				if(select){
					isSelect = select;
					intSelect++;
					if(type != null&&type.equals("0")){
						intcourierSelect++;
						String mcourierName = mListconmapanyInfo.get(i).getCourierName();
						if(!StringUtils.empty(mcourierName)){
							courierName=mcourierName;
						}
					}
				}
			}
			if(!isSelect){
				ToastUtil.show(mContext, "请选择快递站点");
				return;
			}
			// Assignment mode applies only when exactly one row is selected and it is a courier of
			// type 0. courierName keeps the last non-empty courier name among the selected type-0
			// rows of this choice.
			isAssign = intSelect==1&&intcourierSelect==1;
			// false marks a real submit; message 200 reads this field to decide whether to take
			// the adapter's selection.
			isToMainTab=false;
			final String localfileName = mPackageinfo.iconlocalName;
			if(!StringUtils.empty(localfileName)){
				//上传图片与订单
				final Bitmap mBitmap = BitmapUtil.getSmallBitmap(localfileName, 200, 200);
				// The bitmap is decoded on the UI thread at 200 by 200. Only writing it to a file
				// runs on the worker thread, which then passes the file name to httpHandler as
				// message 200.
				new Thread(new Runnable() {
					public void run() {
						String strFileName=ImageUtil.saveBitmapToFile(mContext, mBitmap, 10);
						Message MessageSubMitOrder=httpHandler.obtainMessage();
						MessageSubMitOrder.what=200;
						MessageSubMitOrder.obj=strFileName;
						httpHandler.sendMessage(MessageSubMitOrder);
					}
				}).start();
			}else{
				// Without an image the order goes out at once through callExpress, with the
				// adapter's selected brand and courier names.
				String selectorConmapanyName = mAdapter.getSelectorConmapanyName();
				String selectorCourierName = mAdapter.getSelectorCourierName();
				callExpress(selectorConmapanyName,isToMainTab,selectorCourierName);
			}
			break;
		//保存订单后跳转到首页
		case R.id.selectexpress_noDataLLbtnSave:
			// Save-only path: the order is sent with isSave true and no brand or courier.
			// SavePackageInfo then closes the screens instead of opening CallSenderActivity.
			isToMainTab=true;
			final String fileName = mPackageinfo.iconlocalName;
			if(!StringUtils.empty(mPackageinfo.iconlocalName)){
				//上传图片与订单
				final Bitmap mBitmap = BitmapUtil.getSmallBitmap(fileName, 200, 200);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String strFileName=ImageUtil.saveBitmapToFile(mContext, mBitmap, 10);
	    				Message MessageSubMitOrder=httpHandler.obtainMessage();
	    				MessageSubMitOrder.what=200;
	    				MessageSubMitOrder.obj=strFileName;
	    				httpHandler.sendMessage(MessageSubMitOrder);
					}
				}).start();
			}else{
				callExpress("", true, "");
			}
			break;
			default:
				break;
			}
	}
	@Override
	protected void onResume() {
		//判断是否是代金券界面过来还是地址界面过来
		if(isSelectorCoupons){
			// Coming back from the coupon screen or CallSenderActivity only resets the flag and
			// skips the first-launch work.
			super.onResume();
			isSelectorCoupons=false;
			return;
		}
		//第一次启动此界面时设置发件人为寄件人地址
		if(isFirstIntentSEActivity){
			// Runs once. The pickup address starts as a copy of the shipper address, and geocoding
			// it starts the company and coupon loads.
			mPackageinfo.pickupProvince=mPackageinfo.shipperProvince;
			mPackageinfo.pickupCity=mPackageinfo.shipperCity;
			mPackageinfo.pickupDistrict=mPackageinfo.shipperDistrict;
			mPackageinfo.pickupAddress=mPackageinfo.shipperAddress;
			mPackageinfo.pickupHouseNum=mPackageinfo.shipperHousenum;
			mPackageinfo.pickupPostalCode=mPackageinfo.shipperPostalCode;
			findViewById(R.id.selectexpress_progress).setVisibility(View.GONE);
			takeAddress.setText(mPackageinfo.pickupAddress+mPackageinfo.pickupHouseNum);
			isFirstIntentSEActivity=false;
			//更新经纬度信息
			getLatLonPoint(mPackageinfo.pickupAddress, mPackageinfo.pickupCity);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		//取消广播
		if(receiveBroadCast != null){
			unregisterReceiver(receiveBroadCast);
		}
		super.onDestroy();
	}
	//提交订单
	private void subMitOrder(String fileName,String expressBrandName,
			boolean isToMainTab,String selectorCourierName) {
		// Sends the order fields and the saved image file in one upload to SERVER_API_DELIVER_URL;
		// the listener below decides what happens with the response.
		showLodingDialog(mContext);
		Log.e("提交订单", "提交订单与缩略图");
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		
		Map<String, String> param=new HashMap<String, String>();
		//第一次得到orderId为空
		String orderId = (String) SharedPreferencesUtils.getParam(mContext ,"orderId", "");
		param.put("shipperId", shipperId);
		param.put("zmuaID", zmUid);//用户的id号
		// An orderId stored by an earlier successful submit is sent along. On a first submit the
		// preference is empty and the key is left out.
		if(!StringUtils.empty(orderId)){
			param.put("orderId", orderId);//订单号
		}
		param.put("totalWeight", "1000");//总重量(用固定数)
		param.put("countOfObjects", "1");//物品数量(固定为1)
		param.put("longitude",mPackageinfo.longitude);//二个经纬度
		param.put("latitude",mPackageinfo.latitude);
		param.put("shipperToken",mPackageinfo.shipperToken);
		param.put("shipperName", mPackageinfo.shipperName);//寄件人姓名
		param.put("shipperToken", mPackageinfo.shipperToken);//用户的token
		param.put("shipperPhone", mPackageinfo.shipperPhone);//寄件人的手机号码
		param.put("shipperProvince", mPackageinfo.shipperProvince);//寄件人的省
		param.put("shipperCity", mPackageinfo.shipperCity);//寄件人的城市
		param.put("shipperDistrict", mPackageinfo.shipperDistrict);//寄件人的地区
		param.put("shipperAddress", mPackageinfo.shipperAddress);//寄件人的详细地址
		param.put("shipperHouseNum", mPackageinfo.shipperHousenum);//门牌号
		param.put("shipperPostalCode", mPackageinfo.shipperPostalCode);//寄件人的邮编
		
		param.put("recipientName", mPackageinfo.recipientName);//收件人的姓名
		param.put("recipientPhone", mPackageinfo.recipientPhone);//收件人的电话
		param.put("recipientProvince", mPackageinfo.recipientProvince);//收件人的省
		param.put("recipientCity", mPackageinfo.recipientCity);//收件人的城市
		param.put("recipientDistrict", mPackageinfo.recipientDistrict);//收件人的地区
		param.put("recipientAddress", mPackageinfo.recipientAddress);//收件人的详细地址
		param.put("recipientHousenum", mPackageinfo.recipientHousenum);//收件人门牌号码
		
		// The booking times are the application's start and end values as strings with every dash,
		// colon and space removed, so a time part such as 09:30 becomes 0930.
		String startBookTime = ZMApplication.getInstance().startDateDataBean.toString().replace("-", "").replace(":", "").replace(" ", "");//预约开始时间
		String endBookTime = ZMApplication.getInstance().endDateDataBean.toString().replace("-", "").replace(":", "").replace(" ", "");//预约结束时间
		param.put("startBookTime", startBookTime);//预约开始时间
		param.put("endBookTime", endBookTime);//预约结束时间
		
		param.put("recipientPostalCode", mPackageinfo.recipientPostalCode);//收件人邮编
		param.put("expressBrandName",expressBrandName);//快递品牌名称
		param.put("message", mPackageinfo.message);//留言
		param.put("pickupProvince",mPackageinfo.pickupProvince);//发件人省
		param.put("pickupCity",mPackageinfo.pickupCity);//发件人市
		param.put("pickupDistrict",mPackageinfo.pickupDistrict);//发件人区域
		param.put("pickupAddress",mPackageinfo.pickupAddress);//发件人地址
		param.put("pickupHouseNum",mPackageinfo.pickupHouseNum);//发件人门牌号
		param.put("pickupPostalCode",mPackageinfo.pickupPostalCode);//发件人邮编
		param.put("isSave",isToMainTab ? "true" : "false");//是否仅保存订单
		param.put("index", "0");
		param.put("courierIds",selectorCourierName);
		//日志中不输出token
		Map<String, String> logParam=new HashMap<String, String>(param);
		logParam.remove("shipperToken");
		Log.e("提交订单", logParam.toString());
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}
			@Override
			public void onUploadDone(int responseCode, String message) {
				dissMissDialog();
				Log.d("zm","订单图片上传成功  subMitOrder"+responseCode+",message值="+message);
				// Only response code 1 goes on to disPoseOrder; for any other code the dialog is
				// closed and nothing else happens.
				switch (responseCode) {
				case 1:
					disPoseOrder(responseCode, message,isToMainTab);
					break;
				}
			}
			@Override
			public void initUpload(int fileSize) {
				
			}
		});
		uploadUtil.uploadFile(fileName, "file",URL_Utils.SERVER_API_DELIVER_URL, param);
	}
	
	//无图片时直接提交订单
	private void callExpress(String expressBrandName,boolean isToMainTab,String selectorCourierName) {
		// Sends the order without an image through UploadPackageCommand. On success the body goes
		// to disPoseOrder, which checks errorCode itself. On failure the first non-empty one of
		// the body, the error message or a fixed text is shown.
		showLodingDialog(mContext);
		UploadPackageCommand command = new UploadPackageCommand(this, new ExHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						dissMissDialog();
						disPoseOrder(statusCode, content,isToMainTab);
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						dissMissDialog();
						if (content != null && content.length() > 0) {
			                Toast.makeText(SelectExpressActivity.this, content, Toast.LENGTH_SHORT).show();
			            }
						 else if (error != null) {
                             Toast.makeText(SelectExpressActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                         } else {
                             Toast.makeText(SelectExpressActivity.this, "订单发送失败", Toast.LENGTH_SHORT).show();
                         }
					}
				});
		command.Excute(mPackageinfo,expressBrandName,isToMainTab,selectorCourierName);
	}
	
	//获取商家信息
	private void getComPanyList() {
		// Opens the loading dialog. It is closed here on a non-200 code or a failure, or otherwise
		// by whichever of this request and getCoupons finishes second.
		showLodingDialog(mContext);
		GetCompanyListCommand command=new GetCompanyListCommand(mContext, new ExHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("价格表数据", content);
				String errorCode=GsonUtils.code(content, "errorCode");
				// errorCode is read with GsonUtils first, and the body is then parsed again with
				// org.json.
				if(errorCode.equals("200")){
					JSONObject json=null;
					try {
						json=new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject jsondata=json.optJSONObject("data");
					JSONArray jsonarray= jsondata.optJSONArray("companyList");
					JSONArray jsondata2array=json.optJSONArray("data2");
					listConmapanys=new ArrayList<ConmapanyInfo>();
					// Row 0 is a blank placeholder used as the select-all row. It starts selected,
					// like every row added below.
					ConmapanyInfo mFirstConmapanyInfo = new ConmapanyInfo();
					mFirstConmapanyInfo.setSelect(true);
					listConmapanys.add(mFirstConmapanyInfo);
					// Entries of the top-level data2 array, when present, come before those of
					// data.companyList.
					if(jsondata2array!=null){
						int n=jsondata2array.length();
						int i=0;
						for(i=0;i<n;i++){
							ConmapanyInfo mConmapanyInfo=new ConmapanyInfo();
							JSONObject jsonobj=jsondata2array.optJSONObject(i);
							mConmapanyInfo.setDuration(jsonobj.optString("duration"));
							mConmapanyInfo.setSupportingWriting(jsonobj.optBoolean("isSupportingWriting"));
							mConmapanyInfo.setServiceStation(jsonobj.optString("serviceStation"));
							mConmapanyInfo.setPrice(jsonobj.optString("price"));
							mConmapanyInfo.setExpressBrandName(jsonobj.optString("expressBrandName"));
							mConmapanyInfo.setZmExpressBrandCode(jsonobj.optString("zmExpressBrandCode"));
							mConmapanyInfo.setFillIn(jsonobj.optString("fillIn"));//是否能填写单号
							mConmapanyInfo.setCourierId(jsonobj.optString("courierId"));
							mConmapanyInfo.setCourierName(jsonobj.optString("courierName"));
							mConmapanyInfo.setType(jsonobj.optString("type"));
							mConmapanyInfo.setAvatarUrl(jsonobj.optString("avatar"));
							mConmapanyInfo.setSelect(true);
							listConmapanys.add(mConmapanyInfo);
						}
					}
					
					for(int i=0;i<jsonarray.length();i++){
						ConmapanyInfo mConmapanyInfo=new ConmapanyInfo();
						JSONObject jsonobj=jsonarray.optJSONObject(i);
						mConmapanyInfo.setDuration(jsonobj.optString("duration"));
						mConmapanyInfo.setSupportingWriting(jsonobj.optBoolean("isSupportingWriting"));
						mConmapanyInfo.setServiceStation(jsonobj.optString("serviceStation"));
						mConmapanyInfo.setPrice(jsonobj.optString("price"));
						mConmapanyInfo.setExpressBrandName(jsonobj.optString("expressBrandName"));
						mConmapanyInfo.setZmExpressBrandCode(jsonobj.optString("zmExpressBrandCode"));
						mConmapanyInfo.setFillIn(jsonobj.optString("fillIn"));//是否能填写单号
						mConmapanyInfo.setCourierId(jsonobj.optString("courierId"));
						mConmapanyInfo.setCourierName(jsonobj.optString("courierName"));
						mConmapanyInfo.setType(jsonobj.optString("type"));
						mConmapanyInfo.setAvatarUrl(jsonobj.optString("avatar"));
						mConmapanyInfo.setSelect(true);
						listConmapanys.add(mConmapanyInfo);
					}
					Log.e("循环结束", listConmapanys.toString());
					//设置显示的集合数据
					if(listCounpons!=null){
						// The list is shown only once coupons are in, because changePrice needs
						// both lists. If coupons arrive later, getCoupons shows the list instead.
						dissMissDialog();
						// A size of 1 means only the placeholder row exists, so the no-data layout
						// is shown in place of the list and the OK button.
						if(listConmapanys.isEmpty()||listConmapanys.size()==1){
							llNodataLayout.setVisibility(View.VISIBLE);
							btnOk.setVisibility(View.GONE);
							expressList.setVisibility(View.GONE);
						}else{
							llNodataLayout.setVisibility(View.GONE);
							btnOk.setVisibility(View.VISIBLE);
							expressList.setVisibility(View.VISIBLE);
							Log.e("价格表中的集合数据", listConmapanys.toString());
							changePrice();
						}
					}					
				}else{
					dissMissDialog();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dissMissDialog();
				ToastUtil.show(mContext, "网络不好T_T");
				Log.e("获取价格表", content);
			}
			
		});
		command.Excute(mPackageinfo);
	}
	//获取优惠券／代金券数据
	private void getCoupons() {
		// Loads the shipper's coupons in parallel with getComPanyList. Each of the paths below
		// shows the company list if it is already loaded.
		CouponCommand mCouponCommand=new CouponCommand(mContext, new ExHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("代金券", content);
				String errorCode=GsonUtils.code(content, "errorCode");
				if(errorCode.equals("200")){
					JSONObject json;
					try {
						json = new JSONObject(content);
						JSONObject jsondata=json.optJSONObject("data");
						JSONArray jsonarray=jsondata.optJSONArray("coupons");
						//解析json
						listCounpons=new ArrayList<CouponsInfo>();
						for(int i=0;i<jsonarray.length();i++){
							JSONObject couponJson=jsonarray.optJSONObject(i);
							CouponsInfo mCouponsInfo=new CouponsInfo();
							mCouponsInfo.setId(couponJson.optString("id"));
							mCouponsInfo.setUsed(couponJson.optString("used"));
							mCouponsInfo.setCategory(couponJson.optString("category"));
							mCouponsInfo.setAmount(couponJson.optString("amount"));
							mCouponsInfo.setStart(couponJson.optString("start"));
							mCouponsInfo.setEnd(couponJson.optString("end"));
							// An empty difference is read as 0.
							mCouponsInfo.setDifference(Integer.valueOf(StringUtils.empty(couponJson.optString("difference"))?"0":couponJson.optString("difference")));
							listCounpons.add(mCouponsInfo);
						}
						//设置显示的集合数据
						if(listConmapanys!=null){
							dissMissDialog();
							if(listConmapanys.isEmpty()||listConmapanys.size()==1){
								llNodataLayout.setVisibility(View.VISIBLE);
								btnOk.setVisibility(View.GONE);
								expressList.setVisibility(View.GONE);
							}else{
								llNodataLayout.setVisibility(View.GONE);
								btnOk.setVisibility(View.VISIBLE);
								expressList.setVisibility(View.VISIBLE);
								Log.e("价格表中的集合数据", listConmapanys.toString());
								changePrice();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(mContext, "DBUG");
					}
				}else{
					// A non-200 code is handled as a failure, so listCounpons still ends up as an
					// empty list.
					onFailure(null, content);
				}
			}
			// Without coupons the companies are still shown, with none taken off.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.show(mContext, "网络不好T_T");
				// An empty list, unlike null, tells getComPanyList that coupons are settled.
				listCounpons=new ArrayList<CouponsInfo>();
				if(listConmapanys!=null){
					dissMissDialog();
					if(listConmapanys.isEmpty()||listConmapanys.size()==1){
						llNodataLayout.setVisibility(View.VISIBLE);
						btnOk.setVisibility(View.GONE);
						expressList.setVisibility(View.GONE);
					}else{
						llNodataLayout.setVisibility(View.GONE);
						btnOk.setVisibility(View.VISIBLE);
						expressList.setVisibility(View.VISIBLE);
						changePrice();
					}
				}
			}	
		});
		mCouponCommand.Excute(zmapp.getUserInfo().getShipperId());
	}
	//计算价格
	public void changePrice(){
		// Runs on a worker thread and touches no views. The chosen coupon goes into mCouponInfo,
		// and its amount divided by 100 goes to httpHandler as message 100, which builds the
		// adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//存放价格表中的最大值
				List<Integer> listmaxprice=new LinkedList<Integer>();
				//先判断最大值
				for(ConmapanyInfo mConmapanyinfo:listConmapanys){
					// An empty price counts as 0.
					listmaxprice.add(Integer.valueOf(StringUtils.empty(mConmapanyinfo.getPrice())?"0":mConmapanyinfo.getPrice()));
				}
				//先将其转成数组
				Integer[] maxprice=new Integer[listConmapanys.size()];
				Integer[] arr=listmaxprice.toArray(maxprice);
				//数组排序
				Arrays.sort(arr);
				//得到最大值
				int intMaxprice=arr[arr.length-1];
				int NearPrice=0;
				// With no coupons, NearPrice stays 0 and no coupon is taken. A single coupon is
				// taken as is, without comparing it to the price.
				if(listCounpons.size()==0||listCounpons.size()==1){
					mCouponInfo=null;
					if(listCounpons.size()==1){
						NearPrice=Integer.valueOf(StringUtils.empty(listCounpons.get(0).getAmount())?"0":listCounpons.get(0).getAmount());
						mCouponInfo=listCounpons.get(0);
					}
				}else{
					//取出相近值
					List<Integer> listcoupons=new LinkedList<Integer>();
					for(CouponsInfo coupon:listCounpons){
						listcoupons.add(Integer.valueOf(StringUtils.empty(coupon.getAmount())?"0":coupon.getAmount()));
					}
					// Example: a highest price of 12 and coupons 500, 1000 and 1500 give
					// getNearPrice a target of 1200, which picks 1000.
					NearPrice=getNearPrice(listcoupons.toArray(new Integer[listCounpons.size()]), intMaxprice);
					Log.e("返回的最接近值", NearPrice+"");
					//得到该俩相近代金券值的bean对象
					for(int ilistCounpons=0;ilistCounpons<listCounpons.size();ilistCounpons++){
						CouponsInfo couponsInfo = listCounpons.get(ilistCounpons);
						if(couponsInfo.getAmount().equals(NearPrice+"")){
							mCouponInfo=couponsInfo;
							break;
						}
					}
				}
				
				// Integer division, so an amount of 1050 is shown as 10.
				NearPrice=NearPrice/100;
				Message msg=httpHandler.obtainMessage(100, NearPrice);
				httpHandler.sendMessage(msg);
			}
		}).start();
		
	}
	//计算最接近值
	private Integer getNearPrice(Integer array[],Integer target){
		for(int i=0;i<array.length;i++){
			Log.e("", array[i]+"  "+target);
		}
		target=target*100;
		Arrays.sort(array);
		//先取出所有相差值
		int arraySort[]=new int[array.length];
		// arraySort holds the absolute differences, sorted so that arraySort[0] is the smallest
		// one.
		for(int i=0;i<array.length;i++){
			int midtarget=target-array[i];
			arraySort[i]=getAbsoluteValue(midtarget);
		}
		Arrays.sort(arraySort);
		List<Integer> listapproach=new ArrayList<Integer>();//存相接近数值
		for(int iarraySort=0;iarraySort<arraySort.length;iarraySort++){
			int isavevalue=arraySort[0];//取出最小相差值
			// Both target minus and target plus the smallest difference are checked, so matches
			// below and above the target are collected. They come out in ascending order because
			// array is sorted.
			if(((target-isavevalue)==array[iarraySort])|((target+isavevalue)==array[iarraySort])){
				listapproach.add(array[iarraySort]);
			}
		}
		Arrays.sort(listapproach.toArray());
		Log.e("", "计算接近值");
		// The last, largest match is returned. At least one element always matches, since the
		// smallest difference came from one of them.
		return listapproach.get(listapproach.size()==1?0:listapproach.size()-1);
	}
	//计算绝对值
	private int getAbsoluteValue(int value){
		// Returns the value without its sign; zero gives 0.
		int thisvalue=0;
		if(value>0){
			thisvalue=value;
		}else if(value<0){
			thisvalue=0-value;
		}else{
			Log.e("", "计算绝对值");
		}
		return thisvalue;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with data and a result code equal to TOCONPONACTION is handled. The pickup
		// address arrives by broadcast, not through this method.
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			if(resultCode==TOCONPONACTION){
				// The NoselectorCoupon extra means no coupon was chosen: the coupon is cleared and
				// the list is rebuilt without it.
				boolean isSelectorCoupon = data.getBooleanExtra("NoselectorCoupon", false);
				if(isSelectorCoupon){
					mCouponInfo = null;
					tv_couponPrice.setText("0元");
					mAdapter = new SelectExPressAdapter(mContext,listConmapanys,mCouponInfo);
					expressList.setAdapter(mAdapter);
					// onActivityResult runs before onResume, so clearing the flag here keeps
					// onResume from returning early. With isFirstIntentSEActivity already false,
					// onResume then does nothing further.
					isSelectorCoupons=false;
					return;
				}
				mCouponInfo=(CouponsInfo) data.getSerializableExtra("couponinfo");
				// The coupon's amount is shown divided by 100, on the same scale changePrice uses.
				int NearPrice=Integer.valueOf(StringUtils.empty(mCouponInfo.getAmount())?"0":mCouponInfo.getAmount());
				mAdapter = new SelectExPressAdapter(mContext,listConmapanys,mCouponInfo);
				expressList.setAdapter(mAdapter);
				tv_couponPrice.setText((NearPrice/100)+"元");
				isSelectorCoupons=false;
			}
		}		
	}
	private void changeLatlonPonit(AddressInfo addressInfo) {
		// A null address is ignored. The pickup postal code and the shipper fields are left as
		// they are.
		if(addressInfo != null){
			mPackageinfo.pickupProvince = addressInfo.getProvince();
			mPackageinfo.pickupCity = addressInfo.getCity();
			mPackageinfo.pickupDistrict = addressInfo.getDistrict();
			mPackageinfo.pickupHouseNum = addressInfo.getBuildingNo();
			mPackageinfo.pickupAddress = addressInfo.getStreet();
			findViewById(R.id.selectexpress_progress).setVisibility(View.GONE);

			takeAddress.setText(mPackageinfo.pickupAddress+mPackageinfo.pickupHouseNum);
			getLatLonPoint(addressInfo.getStreet(),addressInfo.getCity());
		}
	}
	/**
	 * 将地址解析成经纬度
	 * @param street
	 * @param city
	 */
	public void getLatLonPoint(String street,String city){
		// Each successful geocode stores the first result's coordinates in the package as strings
		// and reloads both companies and coupons, so changing the pickup address refreshes the
		// list for the new point.
		new MapGeocodeQueryUtil(mContext,street,city,new MapGeocodeQueryUtil.BackGeocodeResult() {
			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
				// A non-zero rCode shows the error text with the code, and a null or empty result
				// shows the no-result text. In either case nothing is reloaded.
				if(rCode != 0 || geocodeResult == null || geocodeResult.getGeocodeAddressList().isEmpty()){
					ToastUtil.show(mContext, rCode != 0 ? getString(R.string.error_other) + rCode : getString(R.string.no_result));
					return;
				}
				GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
				LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();
				mPackageinfo.latitude=latLonPoint.getLatitude()+"";
				mPackageinfo.longitude=latLonPoint.getLongitude()+"";
				//获取商家信息
				getComPanyList();
				//获取优惠券／代金券数据
				getCoupons();
			}
		});
	}
	//更新包裹信息的时间戳与状态（4）并存储
	private void SavePackageInfo(boolean isToMainTab) {
		// Reloads the package from the preference that disPoseOrder has just written, so
		// mPackageinfo is replaced by that stored copy before the timestamp and place 4 are set.
		String packageInfoJson=(String) SharedPreferencesUtils.getParam(mContext, "pakageinfo", "");
		Log.e("保存包裹信息的时候", packageInfoJson);
		List<PackageInfo> list=JSON.parseArray(packageInfoJson,PackageInfo.class);
		mPackageinfo=list.get(0);
		mPackageinfo.timeStamp=System.currentTimeMillis()+"";
		mPackageinfo.currentPlace="4";
		List<PackageInfo> listSetValue=new ArrayList<PackageInfo>();
		listSetValue.add(mPackageinfo);
		String  OrderGoodsSetValue=JSON.toJSONString(listSetValue);
		SharedPreferencesUtils.setParam(mContext, "pakageinfo", OrderGoodsSetValue);
		// Save-only: shows a toast, sends a refresh broadcast whose action depends on the
		// isPackage preference, and calls closeAllActivity on the application.
		if(isToMainTab){
			dissMissDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SelectExpressActivity.this, "订单已保存", Toast.LENGTH_SHORT).show();
				}
			});
		 boolean isPackage=(Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
			Intent intent = new Intent();
			if(isPackage){
				intent.setAction("com.prinotor.packageRefresh");
				intent.putExtra("isPackageRefresh", true);
			}else{
				intent.setAction("com.prinotor.updateStatus");
				SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
			}
			sendBroadcast(intent);
			zmapp.closeAllActivity();
		}else{
			// Otherwise CallSenderActivity opens, carrying the courier name only in assignment
			// mode. isSelectorCoupons keeps onResume idle when the user comes back.
			Intent intent = new Intent(this,CallSenderActivity.class);
			if(isAssign){
				intent.putExtra("isAssign", true);
				intent.putExtra("courierName", courierName);
			}
			isSelectorCoupons=true;
			startActivity(intent);
		}
	}
	/**
	 * Created with the activity, so it handles messages on the main thread. The worker threads in
	 * changePrice and in the image save post to it.
	 */
	@SuppressLint("HandlerLeak") private Handler httpHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 100 carries the coupon amount already divided by 100, and the adapter is
			// rebuilt with the chosen coupon.
			case 100:
				mAdapter = new SelectExPressAdapter(mContext,listConmapanys,mCouponInfo);
				expressList.setAdapter(mAdapter);
				int price=(Integer) msg.obj;
				tv_couponPrice.setText(price+"元");
				Log.e("Selecot", "添加Adapter"+listConmapanys.toString()+mCouponInfo);
				break;
			// Reads the selection from mAdapter on the UI thread once the image file has been
			// saved; the save-only path sends no brand and no courier, as without an image.
			case 200:
				final String fileName=(String) msg.obj;
				String selectorConmapanyName = isToMainTab ? "" : mAdapter.getSelectorConmapanyName();
				String selectorCourierName = isToMainTab ? "" : mAdapter.getSelectorCourierName();
				subMitOrder(fileName,selectorConmapanyName,isToMainTab,selectorCourierName);
				break;
			case 1231://提交订单失败
				Toast.makeText(SelectExpressActivity.this, "提交订单失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	//图片上传
	private void upLaodImage(String fileName,String orderId,boolean isToMainTab) {
		// Uploads the local image once more on its own, with the new orderId, to UPLOAD_PICTURE.
		// The response is only logged.
		Log.e("图片上传", "订单图片准备上传");
		String zmUid=(String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		 Map<String, String> param=new HashMap<String, String>();
		param.put("shipperId", shipperId);
		param.put("zmuaID", zmUid);
		param.put("type","123");
		param.put("index", "0");
		param.put("orderId", orderId);
		param.put("weight", "1000");
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
				
			}
			@Override
			public void onUploadDone(int responseCode, String message) {
					Log.d("zm","上传订单图片  upLaodImage:"+responseCode);
			}
			@Override
			public void initUpload(int fileSize) {
				
			}
		});
		uploadUtil.uploadFile(fileName, "file",URL_Utils.UPLOAD_PICTURE, param);
		
	}
	
	/**
	 * Handles the submit response for both the image and the no-image paths. A missing errorCode,
	 * or a body that is not JSON, reads as 0 and goes to the failure branch, shown through message 1231.
	 */
	private void disPoseOrder(int statusCode, String content,boolean isToMainTab){
		Log.e("提交订单成功处理", content);
		// The photoUrl preference is emptied before the response is checked.
		SharedPreferencesUtils.setParam(mContext, "photoUrl", "");
		JSONObject ret=null;
		try {
			ret=new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int code=ret==null?0:ret.optInt("errorCode");
		// The code is compared as text with 200.
		if(("200").equals(code+"")){
			JSONObject jsondata=ret.optJSONObject("data");
			String orderId=jsondata.optString("orderId");
			SharedPreferencesUtils.setParam(mContext, "orderId", orderId);
			mPackageinfo.orderId=orderId;
			Log.d("订单号", orderId);
			mPackageinfo.currentPlace="4";
			mPackageinfo.isReceived=false;
			// Coupon id and amount go into the package only when a coupon is chosen; otherwise the
			// earlier values stay.
			if(mCouponInfo!=null){
				mPackageinfo.couponId=mCouponInfo.getId();
				mPackageinfo.couponPrice=mCouponInfo.getAmount();
			}
			// The wxcallback value is kept in preferences, and the alicallback value in
			// DataCenter.
			String wxcallback=jsondata.optString("wxcallback");
			SharedPreferencesUtils.setParam(mContext, "wxcallback", wxcallback);
			String localUserInfo = jsondata.optString("alicallback");
			DataCenter.getInstance().zfbCallbakAddress = localUserInfo;
			//将数据存入
			List<PackageInfo> listSetValue=new ArrayList<PackageInfo>();
			listSetValue.add(mPackageinfo);
			String  newPackageInfoJson=JSON.toJSONString(listSetValue);
			Log.e("提交订单成功后修改用户包裹信息", "提交订单成功后修改用户包裹信息："+newPackageInfoJson);
			SharedPreferencesUtils.setParam(mContext, "pakageinfo", newPackageInfoJson);
				//上传订单图片
				final String localfileName = mPackageinfo.iconlocalName;
			// With a local image the image is also passed to upLaodImage, whose result is not
			// waited for, and SavePackageInfo runs right after.
			if(!StringUtils.empty(localfileName)){
				upLaodImage(mPackageinfo.iconlocalName, orderId,isToMainTab);
			}
			SavePackageInfo(isToMainTab);
		}else{
			dissMissDialog();
			Message obtainMessage = httpHandler.obtainMessage();
			obtainMessage.what = 1231;
			httpHandler.sendMessage(obtainMessage);
		}
	}
}
