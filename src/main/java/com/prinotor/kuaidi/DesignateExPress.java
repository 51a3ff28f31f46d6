/*
 * Assigns a parcel order to a courier chosen by phone number, then submits it. A text watcher
 * restyles the confirm button and toggles a format hint as the number is typed. A click looks up
 * the courier; on success the order goes out one of two ways. If the package has a local image,
 * the image is shrunk and saved on a worker thread, and HttpHandler message 200 then runs
 * subMitOrder, a multipart upload. Otherwise callExpress submits it through UploadPackageCommand.
 * Both paths end in disPoseOrder, which stores the order id and package JSON in preferences and,
 * via SavePackageInfo, opens CallSenderActivity.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.CourierInformationCommand;
import com.prinotor.engine.http.command.UploadPackageCommand;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.BitmapUtil;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.util.URL_Utils;
import com.prinotor.util.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指派订单Activity
 *
 */
public class DesignateExPress extends BaseActivity {

	private Context 				mContext;
	
	private EditText 				et_expressPhone;
	private RelativeLayout 			formatError;
	private Button 					btn_ok;
	/**
	 * Comes from the launching Intent under "mPackageinfo"; disPoseOrder edits it in place, and
	 * SavePackageInfo replaces it with a copy parsed back from preferences.
	 */
	private PackageInfo 			mPackageinfo;
	private String 					courierId;
	/**
	 * Set by the courier lookup and later passed to CallSenderActivity as "courierName".
	 */
	private String 					courierName;
	/**
	 * Created during field initialisation with no Looper argument, so it binds to the thread that
	 * builds the activity; worker-thread results reach subMitOrder through it.
	 */
	private HttpHandler 			mHttpHandler = new HttpHandler();

	@Override
	public int getLayout() {
		return R.layout.activity_designate_express;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		
		mContext = this;
		
		TitleName("指派订单");
		
		mPackageinfo = (PackageInfo)getIntent().getSerializableExtra("mPackageinfo");
		
		et_expressPhone = (EditText) findViewById(R.id.designateExpress_zmedittvPhoneNo);
		formatError = (RelativeLayout) findViewById(R.id.designate_express_rlFormatError);
		et_expressPhone.addTextChangedListener(textWatcher);
		
		btn_ok = (Button) findViewById(R.id.designateExpress_btnOk);
		// Starts unfocusable until the text watcher sees a valid number; the click listener stays
		// attached either way, so OnViewClick runs whatever the validation result.
		btn_ok.setFocusable(false);
		btn_ok.setOnClickListener(this);

	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable s) {
			
			String phoneNo = et_expressPhone.getText().toString();

			boolean isPhoneNo = StringUtils.isTelephone(phoneNo);
			
			// A full valid number only changes focusability and the background drawable; it does
			// not remove the listener.
			if (isPhoneNo) {
				btn_ok.setFocusable(true);
				btn_ok.setBackground(getResources().getDrawable(R.drawable.disignate_express_btnbgselect));
			} else {
				btn_ok.setFocusable(false);
				btn_ok.setBackground(getResources().getDrawable(R.drawable.disignate_express_btnbg_noselect));
			}

			// The format hint depends on a separate prefix check, so it can be hidden while the
			// number is still incomplete.
			boolean isPhonePrefix = StringUtils.isValidPhonePrefix(phoneNo);
			int visible = isPhonePrefix ? View.GONE : View.VISIBLE;
			formatError.setVisibility(visible);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	};

	@Override
	public void OnViewClick(View v) {
		
		switch (v.getId()) {
		case R.id.designateExpress_btnOk:
			// The raw text is sent to the lookup without re-checking it here.
			String expressPhone = et_expressPhone.getText().toString();
			getCourierInforMation(expressPhone);
			break;
		}
		
	}

	
	
	/**
	 * 通过快递员手机号获取快递员信息
	 * @param courierPhone
	 */
	private void getCourierInforMation(String courierPhone) {
		
		showLodingDialog(mContext);
		
		CourierInformationCommand mCommand = new CourierInformationCommand(mContext,
				new ExHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						
						dissMissDialog();
						
						Log.e("通过快递员手机号获取快递员信息", "通过快递员手机号获取快递员信息"+content);
						
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						String errorCode = GsonUtils.code(content, "errorCode");
						
						// Success is judged by the errorCode read through GsonUtils, while the
						// data object is read from the JSONObject parsed above.
						if (errorCode.equals("200")) {
							
							JSONObject jsonData = jsonvalue.optJSONObject("data");
							
							courierId = jsonData.optString("courierId");
							courierName = jsonData.optString("courierName");
							
							String localfileName =mPackageinfo.iconlocalName;
							
							// A stored local image path selects the multipart path with a
							// thumbnail; without one the order is sent through callExpress.
							if(!StringUtils.empty(localfileName)){
								final Bitmap mBitmap = BitmapUtil.getSmallBitmap(
										localfileName, 200, 200);
								// Only saving the file runs on the worker thread; the bitmap was
								// decoded on the callback's thread, and the saved file name comes
								// back as message 200 so subMitOrder runs on the handler's thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										String strFileName = ImageUtil
												.saveBitmapToFile(mContext, mBitmap, 10);
										Message MessageSubMitOrder = mHttpHandler.obtainMessage();
										MessageSubMitOrder.what = 200;
										MessageSubMitOrder.obj = strFileName;
										mHttpHandler.sendMessage(MessageSubMitOrder);
									}
								}).start();
							}else{
								callExpress(courierId);
							}
							
							
							
						} else {
							String errorMessage = GsonUtils.code(content, "message");
							ToastUtil.show(mContext, errorMessage);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						ToastUtil.show(mContext, "网络不好T_T");
					}
				});
		mCommand.Excute(courierPhone);
	}
	
	/**
	 * 指派提交订单
	 * @param courierId
	 */
	private void callExpress(String courierId){
		
		showLodingDialog(mContext);
		
		UploadPackageCommand mCommand = new UploadPackageCommand(mContext, new ExHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				dissMissDialog();
				disPoseOrder(statusCode, content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				dissMissDialog();
				if(content != null && content.length() > 0){
					Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
				}else if(error != null){
					Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(mContext, "订单发送失败", Toast.LENGTH_SHORT).show();
			}});
		// This path always submits without a coupon (empty id) and with isInNet false.
		String coupontId = "";
		boolean isInNet = false;
		mCommand.Excute(mPackageinfo, coupontId, isInNet, courierId);
		
	}
	
	/**
	 * 指派提交订单
	 * @param filename
	 * @param courierPhone
	 */
	private void subMitOrder(String filename ,String courierPhone) {
		
		showLodingDialog(mContext);
		
		Log.e("提交订单", "提交订单与缩略图");
		
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext,
				"zmUid", "");// 用户uid
		
		String shipperId =ZMApplication.getInstance().getUserInfo().getShipperId();
		
		Map<String, String> param = new HashMap<String, String>();
		
		// An order id left by an earlier successful disPoseOrder is sent again, so a repeat submit
		// from the same install refers to that stored order.
		String orderId=(String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		
		param.put("shipperId", shipperId);
		param.put("zmuaID", zmUid);
		
		if(!StringUtils.empty(orderId))
			param.put("orderId", orderId);
		
		// Weight and item count are fixed values rather than taken from the package.
		param.put("totalWeight", "1000");
		param.put("countOfObjects", "1");

		param.put("longitude", mPackageinfo.longitude);
		param.put("latitude", mPackageinfo.latitude);
		param.put("shipperToken", mPackageinfo.shipperToken);

		param.put("shipperName", mPackageinfo.shipperName);
		param.put("shipperToken", mPackageinfo.shipperToken);
		param.put("shipperPhone", mPackageinfo.shipperPhone);
		param.put("shipperProvince", mPackageinfo.shipperProvince);
		param.put("shipperCity", mPackageinfo.shipperCity);
		param.put("shipperDistrict", mPackageinfo.shipperDistrict);
		param.put("shipperAddress", mPackageinfo.shipperAddress);
		param.put("shipperHouseNum", mPackageinfo.shipperHousenum);
		param.put("shipperPostalCode", mPackageinfo.shipperPostalCode);

		param.put("recipientName", mPackageinfo.recipientName);
		param.put("recipientPhone", mPackageinfo.recipientPhone);
		param.put("recipientProvince", mPackageinfo.recipientProvince);
		param.put("recipientCity", mPackageinfo.recipientCity);
		param.put("recipientDistrict", mPackageinfo.recipientDistrict);
		param.put("recipientAddress", mPackageinfo.recipientAddress);
		param.put("recipientHousenum", mPackageinfo.recipientHousenum);
		
		// Separators are stripped from each booking time's toString, so a value shaped like
		// yyyy-MM-dd HH:mm becomes yyyyMMddHHmm.
		String startBookTime=ZMApplication.getInstance().startDateDataBean.toString().replace("-", "").replace(":","").replace(" ", "");
		String endBookTime =ZMApplication.getInstance().endDateDataBean.toString().replace("-", "").replace(":","").replace(" ", "");
		
		param.put("startBookTime",startBookTime);
		param.put("endBookTime",endBookTime);
		
		param.put("recipientPostalCode", mPackageinfo.recipientPostalCode);
		
		// The number is the one read from the EditText when message 200 was handled, not the one
		// used for the lookup.
		param.put("courierPhone", courierPhone);

		param.put("message", mPackageinfo.message);
		
		param.put("pickupProvince", mPackageinfo.pickupProvince);
		param.put("pickupCity", mPackageinfo.pickupCity);
		param.put("pickupDistrict", mPackageinfo.pickupDistrict);
		param.put("pickupAddress", mPackageinfo.pickupAddress);
		param.put("pickupHouseNum", mPackageinfo.pickupHouseNum);
		param.put("pickupPostalCode", mPackageinfo.pickupPostalCode);

		param.put("isSave", "false");
		param.put("index", "0");
		
		// 日志中不输出 token
		Map<String, String> logParam = new HashMap<String, String>(param);
		logParam.remove("shipperToken");
		Log.e("提交订单", logParam.toString());
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				dissMissDialog();
				Log.d("zm", "订单图片上传成功" + " subMitOrder" + responseCode + ",message值=" + message);
				// Only responseCode 1 goes on to disPoseOrder, which then parses the upload's
				// message as the JSON reply; any other code just closes the dialog and logs.
				switch (responseCode) {
				case 1:
					disPoseOrder(responseCode, message);
				}
			}
		});
		uploadUtil.uploadFile(filename, "file",URL_Utils.SERVER_API_DELIVER_URL, param);
		
	}
	
	/**
	 * 提交订单成功处理
	 * 
	 * @param code
	 * @param content
	 */
	private void disPoseOrder(int code, String content) {

		Log.e("提交订单成功处理", content);
		
		// The stored photo URL is cleared whether or not the submit succeeded.
		SharedPreferencesUtils.setParam(mContext,"photoUrl","");
		
		JSONObject ret = null;
		try {
			ret = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not JSON reads as errorCode 0, a failure.
		int errorCode = ret == null ? 0 : ret.optInt("errorCode");
		String sstatus = "" + errorCode;
		// The int code is turned into a string for the comparison, so a reply with errorCode 200
		// gives "200".
		if ("200".equals(sstatus)) {
			
			JSONObject jsondata = ret.optJSONObject("data");
			
			String orderId = jsondata.optString("orderId");
			
			// Persisted so that a later subMitOrder can send this order id back.
			SharedPreferencesUtils.setParam(mContext,"orderId",orderId);
		
			mPackageinfo.orderId =  orderId;
			
			Log.d("订单号", orderId);
			
			mPackageinfo.currentPlace="4";
			
			mPackageinfo.isReceived=false;
			
			
			
			String wxcallback =jsondata.optString("wxcallback"); 
			SharedPreferencesUtils.setParam(mContext,"wxcallback",wxcallback);
			
			// The Alipay callback is held in memory on DataCenter, while the WeChat one above goes
			// to preferences.
			DataCenter.getInstance().zfbCallbakAddress =jsondata.optString("alicallback"); 
			
			List<PackageInfo> listSetValue = new ArrayList<PackageInfo>();
			
			listSetValue.add(mPackageinfo);
			
			// Stored as a one-element JSON array under "pakageinfo", the shape SavePackageInfo
			// reads back with parseArray.
			String newPackageInfoJson = JSON.toJSONString(listSetValue);

			Log.e("提交订单成功后修改用户包裹信息","指派提交订单成功后修改用户包裹信息:"+newPackageInfoJson);
			
			SharedPreferencesUtils.setParam(mContext,"pakageinfo", newPackageInfoJson);
			
			// Sends the original local image path, not the shrunk copy, this time tied to the new
			// order id.
			if(!StringUtils.empty(mPackageinfo.iconlocalName))
				upLaodImage(mPackageinfo.iconlocalName,orderId);
			
			SavePackageInfo();
			
		} else {
			// On failure the toast is posted through the handler as message 1231 instead of being
			// shown here.
			dissMissDialog();
			Message obtainMessage = mHttpHandler.obtainMessage();
			obtainMessage.what=1231;
			mHttpHandler.sendMessage(obtainMessage);
		}

	}
	
	/**
	 * 保存快递信息
	 */
	private void SavePackageInfo(){
	
		String packageInfoJson = (String) SharedPreferencesUtils.getParam(mContext,
				"pakageinfo", "");
		
		Log.e("指派快递员保存包裹信息的时候", packageInfoJson);
		
		// Reads back the array just written by disPoseOrder; element 0 becomes the current
		// package, replacing the object edited there.
		List<PackageInfo> listsetValue = JSON.parseArray(packageInfoJson, PackageInfo.class);
		
		mPackageinfo = listsetValue.get(0);
		
		// The timestamp is milliseconds since the epoch, stored as a string.
		mPackageinfo.timeStamp = System.currentTimeMillis()+ "";
		mPackageinfo.currentPlace="4";
		
		List<PackageInfo> listSetValue = new ArrayList<PackageInfo>();
		listSetValue.add(mPackageinfo);
		
		String OrderGoodsSetValue = JSON
				.toJSONString(listSetValue);

		SharedPreferencesUtils.setParam(mContext,
				"pakageinfo", OrderGoodsSetValue);
		
		// The next screen receives isAssign=true and the courier name from the lookup; this
		// activity then closes.
		Intent intent = new Intent(mContext,CallSenderActivity.class);
		intent.putExtra("isAssign", true);
		intent.putExtra("courierName", courierName);
		startActivity(intent);
		finish();
		
	}
	
	class HttpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Follows the worker thread's image save: the saved file name arrives as obj and the
			// current phone text is re-read for the order.
			case 200:
				
				String strFileName = (String) msg.obj;
				String expressPhone = et_expressPhone.getText().toString();
				subMitOrder(strFileName, expressPhone);
				
				break;
			// Posted by disPoseOrder when the reply is not errorCode 200.
			case 1231:
				
				Toast.makeText(mContext, "提交订单失败", Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 上传图片
	 * @param filename
	 * @param orderId
	 */
	private void upLaodImage(String filename, String orderId) {

		Log.e("图片上传", "指派订单图片准备上传");

		String zmUid = (String) SharedPreferencesUtils.getParam(mContext,"zmUid", "");// 用户uid

		String shipperId =ZMApplication.getInstance().getUserInfo().getShipperId();

		Map<String, String> param = new HashMap<String, String>();
		param.put("shipperId", shipperId);
		param.put("zmuaID", zmUid);
		// Sets the upload type and a fixed weight, and attaches the image to the order through
		// orderId.
		param.put("type", "123");
		param.put("index", "0");
		param.put("orderId", orderId);
		param.put("weight", "1000");

		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
                // The image upload result is only logged; nothing else depends on it.
                Log.d("zm", "指派上传订单图片" +" upLaodImage:"+responseCode);
			}
		});
		uploadUtil.uploadFile(filename , "file",URL_Utils.UPLOAD_PICTURE, param);
	}
	

}
