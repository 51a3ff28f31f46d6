/*
 * Drives the checkout screen for an order: it shows the amount due, lets the user pick one of five
 * payment rows, apply a coupon and toggle a fill-in-paper option, then reports the payment to the
 * server. Amounts are kept as integer strings in hundredths and turned into two-decimal text by
 * getPrice. On creation the stored price is loaded and coupons are fetched; changePrice then picks
 * the closest coupon on a worker thread and posts to httpHandler, which applies it through
 * inItsetPayValue. A non-cash payment goes through tellServerPayStart, then pay with the server's
 * price, then WeChat or Alipay, then tellServerPayFinish; the cash row uses tellServerCash
 * instead.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.CouponCommand;
import com.prinotor.engine.http.command.PaidCommand;
import com.prinotor.engine.http.command.PaidedCommand;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.kuaidi.wxapi.WXActivity;
import com.prinotor.model.ConmapanyInfo;
import com.prinotor.model.CouponsInfo;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.zhifubao.ZhifubaoHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends WXActivity {
	       
	private ZMApplication zmapp;
	private Context mContext;
	private ZhifubaoHelper zhifubaoHelper;
	private ZMButton zmbtnOk;
	private LinearLayout llCoupons;
	private TextView tvPrice;
	private TextView tvCouponPrice;
	private ImageView imgCashvoucher;
	private TextView tvCouponshow;
	private LinearLayout llFillInpaperExplain;
	 /**
	  * Coupon currently applied, or null for none. It is set by changePrice's automatic pick or by
	  * the coupon screen's result, sent as the coupon id in tellServerPayStart, and stored on the
	  * package in pay.
	  */
	 private CouponsInfo mCouponInfo;                	
	private CheckBox checkboxFillInpaper;
	/**
	 * Amount due after the coupon, as an integer string in hundredths; getPrice divides it by 100
	 * for display, and changePrice measures coupon amounts against it.
	 */
	private  String  showPrice;
    /**
     * Serves three roles: the request code for CouponActivity, the result code expected back in
     * onActivityResult, and the message code that changePrice posts to httpHandler.
     */
    private static final int TOCONPONACTION = 100;              
	 /**
	  * Assigned in initSelectorLl, which OnActCreate calls before it may hide this row.
	  */
	 private RelativeLayout llFillInpaper;
	@Override
	public int getLayout() {
		return R.layout.activity_cash;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		super.OnActCreate(savedInstanceState);
		mContext = this;
		zmapp = ZMApplication.getInstance();
		TitleName(getResources().getString(R.string.text_cash));	
		tvPrice = (TextView) findViewById(R.id.cash_tvPrice);
		llCoupons = (LinearLayout) findViewById(R.id.cash_Llcoupons);
		llFillInpaperExplain = (LinearLayout) findViewById(R.id.cash_llFillInpaperExplain);
		tvCouponPrice = (TextView) findViewById(R.id.cash_tvCoupons);	
	    imgCashvoucher = (ImageView) findViewById(R.id.cash_imgCashvoucher);
		tvCouponshow = (TextView) findViewById(R.id.cash_tvCouponShow);				
		checkboxFillInpaper = (CheckBox) findViewById(R.id.cash_imgFillInpaper);
		llCoupons.setOnClickListener(this);
		zhifubaoHelper = new ZhifubaoHelper(this);
		// Must run before the fillIn check below, because that check uses llFillInpaper, which is
		// assigned here.
		initSelectorLl();
		zmbtnOk = (ZMButton) findViewById(R.id.cash_zmbtnOk);
		zmbtnOk.setText(this.getString(R.string.text_pay_now));
		zmbtnOk.setOnClickListener(this);
		showPrice =(String) SharedPreferencesUtils.getParam(mContext, "money", "");
		tvPrice.setText(getPrice(showPrice));		 
		String  expreessInfoListBean_json =(String) SharedPreferencesUtils.getParam(mContext, "expressInfo", "");
		Log.e("保存包裹信息的时候", expreessInfoListBean_json);
		// Only the first entry of the stored company list is read; a fillIn of "false" hides both
		// the paper toggle row and its explanation.
		ConmapanyInfo expressInfo = JSON.parseArray(expreessInfoListBean_json, ConmapanyInfo.class).get(0);
		if (expressInfo!=null) {
			String fillIn = expressInfo.getFillIn();
			if ("false".equals(fillIn)) {
				llFillInpaper.setVisibility(View.GONE);
				llFillInpaperExplain.setVisibility(View.GONE);
			}
		}
		// Called last because changePrice, reached from the coupon response, reads the showPrice
		// loaded above.
		getCoupons();
	}

	/**
	 * The selected payment row; its id picks the branch taken in pay, OnViewClick and the row
	 * click handler.
	 */
	LinearLayout currentItem;

	/**
	 * Indexes line up with items; index 0 is the default selection made at the end of
	 * initSelectorLl.
	 */
	int[] itemsResId = { R.id.cash_LlZhifubao, R.id.cash_LlJingdong,
			R.id.cash_LlWeixin, R.id.cash_LlXianjin, R.id.cash_LlHuodaofukuan };
	LinearLayout[] items = new LinearLayout[5];
	
	private void initSelectorLl() {
		llFillInpaper = (RelativeLayout) findViewById(R.id.cash_LlFillInpaper);
		llFillInpaper.setOnClickListener(this);
		for (int i = 0; i < 5; i++) {
			items[i] = (LinearLayout) findViewById(itemsResId[i]);
			items[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			      ((ImageView) (currentItem.findViewById(R.id.cash_selectIndicator))).setVisibility(View.GONE);
			      currentItem = ((LinearLayout) v);
				((ImageView) (currentItem.findViewById(R.id.cash_selectIndicator))).setVisibility(View.VISIBLE);			
				  if (currentItem!=null) {
					  // Coupons do not apply to the cash row: the voucher is greyed, the deduction
					  // reads 0 and the full stored amount is shown, while showPrice itself is
					  // left unchanged.
					  if (currentItem.getId()==R.id.cash_LlXianjin) {
						  imgCashvoucher.setImageDrawable(getResources().getDrawable(R.drawable.voucherscash));
						  tvCouponshow.setTextColor(Color.parseColor("#999999"));
						  tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>0</font>元"));
						  tvPrice.setText(getPrice((String)SharedPreferencesUtils.getParam(mContext, "money", "")));						  
						} else {
							imgCashvoucher.setImageDrawable(getResources().getDrawable(R.drawable.vouchers));
							tvCouponshow.setTextColor(Color.parseColor("#f39800"));
							// Any other row re-applies mCouponInfo against the stored amount.
							inItsetPayValue();
						}
				}
				}
			});
			((ImageView) items[i].findViewById(R.id.cash_selectIndicator))
					.setVisibility(View.GONE);
		}

		currentItem = items[0];
		((ImageView) (currentItem.findViewById(R.id.cash_selectIndicator)))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * payPrice is the amount in hundredths returned by the server and must parse as an integer;
	 * zero means there is nothing to charge, so the done screen opens directly.
	 */
	private void pay(String payPrice) {
			if (Integer.valueOf(payPrice)==0) {
			Intent intent=new Intent(this, TransionDoneActivity.class);
			startActivity(intent);			
			}else {					          	
				// Only the first stored package is kept: it is rewritten as a one-element list
				// carrying the formatted pay amount and the coupon id (empty when there is no
				// coupon), then saved to the database before any payment is started.
				String packageInfoJson =(String) SharedPreferencesUtils.getParam(this, "pakageinfo", "");												
				PackageInfo info = JSON.parseArray(packageInfoJson, PackageInfo.class).get(0);					
				info.pay=getPrice(payPrice+"");
				if (mCouponInfo!=null) {
					info.couponId=mCouponInfo.getId();	
				}else {
					info.couponId="";	
				}
				List<PackageInfo>lists =new ArrayList<PackageInfo>();
				lists.add(info);
				String  newPackageInfoJson = JSON.toJSONString(lists);
				SharedPreferencesUtils.setParam(mContext, "pakageinfo", newPackageInfoJson);
				info.saveToDB(mContext);				
				if (currentItem != null) {				
							if (currentItem.getId() == R.id.cash_LlWeixin) {					
									String wxcallback=(String) SharedPreferencesUtils.getParam(mContext, "wxcallback","");
									// startPay comes from WXActivity; its outcome comes back
									// through handleWeiXinPayResult or through the extras read in
									// onResume.
									startPay(payPrice,wxcallback);
								} else if (currentItem.getId() == R.id.cash_LlZhifubao) {									
									String callback = DataCenter.getInstance().zfbCallbakAddress;
									// A fixed callback address is used when DataCenter holds none.
									if (StringUtils.empty(callback)) {
										callback = "http://203.0.113.10:8080/server-1.0.9-BUILD-SNAPSHOT/shipper/alipay/callback";
									}
									// Alipay receives the two-decimal amount, the callback and the
									// paper flag as "true" or "false"; rows other than WeChat and
									// Alipay start no payment here.
									zhifubaoHelper.pay(getPrice(payPrice+""), callback,checkboxFillInpaper.isChecked()?"true":"false");
								}
						}			
			}
	}
	
	@Override
	protected void handleWeiXinPayResult(int code) {
		Log.e("CashActivity", "handleWeiXinPayResult  code" + code);
		// Only code 0 counts as success; any other code is ignored without a message.
		if (code == 0) {
			tellServerPayFinish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The coupon screen is recognised by result code 100 rather than by request code; a null
		// intent is ignored.
		if (data != null && resultCode == TOCONPONACTION)	{		
			boolean isSelectorCoupon = data.getBooleanExtra("NoselectorCoupon", false);// true未选择优惠卡
			if (isSelectorCoupon) {        				
				mCouponInfo=null;
				  showPrice=(String) SharedPreferencesUtils.getParam(mContext, "money", "");
				tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>0</font>元"));
				tvPrice.setText(getPrice(showPrice));				
			} else {															
				mCouponInfo=(CouponsInfo) data.getSerializableExtra("couponinfo");							
				// Example: a stored 1000 and a 300 coupon give showPrice "700", a deduction label
				// of 3.00 and a total of 7.00; a 1200 coupon deducts the full 10.00 and leaves
				// "0".
				int NearPrice =Integer.valueOf(StringUtils.empty(mCouponInfo.getAmount())?"0":mCouponInfo.getAmount());																					
				showPrice =(String) SharedPreferencesUtils.getParam(mContext, "money", "");														   		
					if (NearPrice>Integer.valueOf(showPrice)) {
					  tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>"+getPrice(showPrice)+"</font>元"));
					  	showPrice="0";
					  tvPrice.setText(getPrice(showPrice));							  
					} else {
						 showPrice=Integer.valueOf(showPrice)-NearPrice+"";
					   tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>"+getPrice(NearPrice+"")+"</font>元"));
					   tvPrice.setText(getPrice(showPrice));
					}																		    			           						
		}
		}
	}

	/**
	 * Filled by getCoupons and reordered by changePrice; it stays null until a successful coupon
	 * response arrives.
	 */
	private List<CouponsInfo> listCounpons=null;
	private void getCoupons() {   		
		CouponCommand  mCouponCommand=new  CouponCommand(mContext,new ExHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
				super.onSuccess(content);				
				Log.e("代金券", content);
				// Parsing happens only when errorCode is "200"; any other code leaves the list and
				// the coupon untouched.
				boolean equals=GsonUtils.code(content,"errorCode").equals("200");
                try {                	                		                		  
                if (equals) {	                	
                	JSONObject jsontocontent=new JSONObject(content);
                	JSONObject optJSONObject = jsontocontent.optJSONObject("data");
                JSONArray jsonarray =optJSONObject.optJSONArray("coupons");      
                 listCounpons=new ArrayList<CouponsInfo>();
                for (int i = 0; i < jsonarray.length(); i++) {                	
                	JSONObject couponJson=jsonarray.optJSONObject(i);
                	 CouponsInfo mCouponsInfo=new CouponsInfo();
               	  mCouponsInfo.setId(couponJson.optString("id"));
               	  mCouponsInfo.setUsed(couponJson.optString("used"));
               	  mCouponsInfo.setCategory(couponJson.optString("category"));
               	  mCouponsInfo.setAmount(couponJson.optString("amount"));
               	  mCouponsInfo.setStart(couponJson.optString("start"));
               	  mCouponsInfo.setEnd(couponJson.optString("end"));
               	  // The difference parsed here is overwritten by changePrice before sorting.
               	  mCouponsInfo.setDifference(Integer.valueOf(StringUtils.empty(couponJson.optString("difference"))?"0":couponJson.optString("difference")));//需要相减的属性              	  
               	  listCounpons.add(mCouponsInfo);                	
				} //排序
                // changePrice runs only after a successful parse, so without one mCouponInfo stays
                // null until the user picks a coupon.
                changePrice();                	                   
				}
                } catch (JSONException e1) {
                	e1.printStackTrace();	      				
					ToastUtil.show(mContext, "DBUG");
				}	                	                	               
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			ToastUtil.show(mContext, "网络不好T_T");
			}     		
		});
		mCouponCommand.Excute(zmapp.getUserInfo().getShipperId());
	}
	 
	  /**
	   * Picks the coupon whose amount is nearest the amount due, then lets httpHandler apply it on
	   * the UI thread. Example: with showPrice 1000 and coupons of 500, 800 and 1200, the
	   * differences are 500, 200 and 200; the tie is broken by the larger amount, so 1200 is
	   * chosen, and inItsetPayValue then brings the amount due to 0.
	   */
	  public  void changePrice(){
		   new Thread(new Runnable() {	
			@Override
			public void run() {			
				int intMaxprice=Integer.valueOf(showPrice);	
				int n = listCounpons.size();				
				for (int i = 0; i < n; i++) {
					CouponsInfo couponsInfo = listCounpons.get(i);
					// Every coupon amount and showPrice must parse as integers; the absolute value
					// counts coupons above and below the price alike.
					int difference = Integer.valueOf(couponsInfo.getAmount()) - intMaxprice;									
					//没有负数的
					couponsInfo.setDifference(Math.abs(difference));
				}				
				Collections.sort(listCounpons, new ListComparator());
				if (listCounpons.size()==0) {		
					mCouponInfo=null;
				}else {
					mCouponInfo =listCounpons.get(0);
				}				
				// Views are updated only through httpHandler, because Android views may not be
				// touched from this worker thread.
				Message msg = httpHandler.obtainMessage(TOCONPONACTION);
				httpHandler.sendMessage(msg);
			}
		}).start();	    	     
	}
	  
	  /**
	   * Orders coupons by ascending distance from the amount due and, on equal distance, by
	   * descending amount.
	   */
	  private class ListComparator implements Comparator<CouponsInfo> {
			 
	        @Override
	        public int compare(CouponsInfo first, CouponsInfo second) {
	        	int cha = first.getDifference() - second.getDifference(); 
	        	//相当于处理两元素中的第二关键字，在优惠券的金额里进行降序
	        	if (cha == 0) {
					return Integer.valueOf(second.getAmount())-Integer.valueOf(first.getAmount());
				} else {
					return first.getDifference() - second.getDifference();					
				}	       
	        }
		}
	  
	  /**
	   * Bound to the thread that creates the activity, so inItsetPayValue runs where views can be
	   * changed.
	   */
	  private Handler httpHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOCONPONACTION:
				inItsetPayValue();				
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Converts hundredths to a two-decimal string. The ".00" pattern drops the leading zero, so
	 * values below 1 get a "0" prefix and zero is forced to "0.00": "5" gives ".05", which becomes
	 * "0.05", and "1234" gives "12.34".
	 */
	private String getPrice(String price){
		Float yuan = Float.valueOf(price) / 100;
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String p = decimalFormat.format(yuan);
		Float fo_price=Float.valueOf(p);
		  if (fo_price==0.00f) {
		      p="0.00"; 	
		}else if(fo_price<1.0) {
			p = "0" + p;				
		}
		return p;
	}
  
	/**
	 * Announces a non-cash payment to the server; the price in the server's reply, not showPrice,
	 * decides what pay charges.
	 */
	void tellServerPayStart(){
		Log.e("CashActivity", "tellServer  start");
		showLodingDialog(mContext);
		PaidCommand command = new PaidCommand(this,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						dissMissDialog();
						boolean equals=GsonUtils.code(content,"errorCode").equals("200");
						if (equals) {		  
							JSONObject jsonobjcontent=null;
                            try {
								jsonobjcontent = new JSONObject(content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
                         String    price = jsonobjcontent.optJSONObject("data").optString("price");
                        	pay(price);                    
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dissMissDialog();
						ToastUtil.show(mContext, "支付失败");
					}
				});	
		
		String  orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		// The coupon id is sent only when a coupon is applied.
		if (mCouponInfo!=null) {
			command.Excute(orderId,mCouponInfo.getId(),checkboxFillInpaper.isChecked() ? "true"
					: "false");	
		}else {
			command.Excute(orderId, checkboxFillInpaper.isChecked() ? "true"
					: "false");
		}
	}
	
	
	/**
	 * Reports a cash payment through ExcuteCanel with the order id and paper flag only, without a
	 * coupon; errorCode "200" opens the done screen.
	 */
	void tellServerCash(){
		showLodingDialog(mContext);
		PaidCommand command = new PaidCommand(this,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {  
						if (GsonUtils.code(content,"errorCode").equals("200")) {
						          Intent intent=new Intent(CashActivity.this, TransionDoneActivity.class);
								  startActivity(intent);                                                                                                                               
						} else {
							ToastUtil.show(mContext, "支付失败");
						}
						         dissMissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtil.show(mContext, "支付失败");
						dissMissDialog();
					}
				});	
		
		String  orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		command.ExcuteCanel(orderId, checkboxFillInpaper.isChecked() ? "true" : "false");
	}
	
	/**
	 * Confirms a completed WeChat payment; any successful HTTP response opens the done screen
	 * without checking errorCode.
	 */
	private void tellServerPayFinish() {
		showLodingDialog(mContext); 
		PaidedCommand command = new PaidedCommand(this,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Intent intent=new Intent(CashActivity.this, TransionDoneActivity.class);
						startActivity(intent);
						dissMissDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtil.show(mContext, "支付失败");
						dissMissDialog();
					}
				});
		
		String  orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		
		command.Excute(orderId, zmapp.getUserInfo().getShipperId());
		
	}
	
	/**
	 * Reloads the stored amount on each call, so repeated calls do not stack deductions. A coupon
	 * equal to or larger than the amount takes the else branch, which deducts the whole amount and
	 * sets showPrice to "0". With no coupon, the deduction reads 0 and showPrice keeps its current
	 * value.
	 */
	private void inItsetPayValue() {
		if (mCouponInfo!=null) {
		showPrice=(String) SharedPreferencesUtils.getParam(mContext, "money", "");
		if (Integer.valueOf(mCouponInfo.getAmount())<Integer.valueOf(showPrice)) {
		 int NearPrice =Integer.valueOf(StringUtils.empty(mCouponInfo.getAmount())?"0":mCouponInfo.getAmount());
		  showPrice=Integer.valueOf(showPrice)-NearPrice+"";
		  tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>"+getPrice(NearPrice+"")+"</font>元"));
		  tvPrice.setText(getPrice(showPrice));							  
		} else {																   			          	
	     tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>"+getPrice((String)SharedPreferencesUtils.getParam(mContext, "money", ""))+"</font>元"));
	     showPrice = "0";
		  tvPrice.setText(getPrice(showPrice));					
		}	  		  		  
		}else {
		tvCouponPrice.setText(Html.fromHtml("已抵  <font color='#f39800'>0</font>元"));
		tvPrice.setText(getPrice(showPrice));
		}
	}
	
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.cash_Llcoupons:
			if (currentItem != null) {
				// The coupon picker cannot open while the cash row is selected.
				if (currentItem.getId() != R.id.cash_LlXianjin) {
					Intent in = new Intent(mContext, CouponActivity.class);
					// The extra value 200 is passed to CouponActivity under "isSelector".
					in.putExtra("isSelector", 200); 
					startActivityForResult(in, TOCONPONACTION);
				}
			}
			break;
		case R.id.cash_LlFillInpaper:
			checkboxFillInpaper.setChecked(! checkboxFillInpaper.isChecked());                                                            
			break;
		case R.id.cash_zmbtnOk:
			  if (currentItem != null) {
				// The cash row reports straight to the server; every other row goes through
				// tellServerPayStart and then pay.
				if (currentItem.getId() == R.id.cash_LlXianjin) {
					tellServerCash();
				} else {
					tellServerPayStart();
				}
			}												
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reads extras from the intent that launched this activity; code defaults to 1, so a
		// missing code is not treated as success.
		boolean isWxpay = getIntent().getBooleanExtra("isWxPay", false);
		if (isWxpay) {
			int code = getIntent().getIntExtra("code", 1);
			if (code == 0) {
				tellServerPayFinish();
			}
		}
	}
}
