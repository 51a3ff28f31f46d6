/*
 * Shows the logged-in shipper's coupons fetched from the server, and can also act as a picker that
 * hands a choice back to the screen that opened it. OnActCreate reads the isSelector mode, starts
 * getCoupons, then binds the views. The response handler builds the shared list and switches
 * between the ListView and the empty placeholder. In modes 100 and 200, tapping a row or the
 * no-coupon row finishes with result code 100, carrying either the chosen coupon or a flag. The
 * attention text opens the usage-rules page in H5Activity.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinotor.contact.adapter.CouponAdapter;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.CouponCommand;
import com.prinotor.model.CouponsInfo;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能   代金券
 */

public class CouponActivity extends BaseActivity {
	
	private RelativeLayout llNoselectorCoupon;
	private TextView tvCouponAttention;
	private ListView listview;
	private CouponAdapter mAdapter;
	/**
	 * Rebuilt on each successful response and handed to a new adapter, so a tapped row position
	 * indexes the same CouponsInfo shown in that row.
	 */
	private List<CouponsInfo> list;
	private Context mContext;

	/**
	 * Read from the launching Intent, defaulting to 0: with 100 or 200, taps return a choice to
	 * the caller; any other value leaves the screen view-only, because both click switches ignore
	 * it.
	 */
	private int isSelector;
	private TextView tv_noDataValue;
	private ZMApplication zmapp;
	private LinearLayout llNoDataLL;

	@Override
	public int getLayout() {
		return R.layout.activity_coupon;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		
		TitleName("代金券");
		mContext = this;
		zmapp = ZMApplication.getInstance();
		
		isSelector = getIntent().getIntExtra("isSelector", 0);
	
		// The request starts before the views below are looked up, and its success handler uses
		// listview, llNoDataLL and llNoselectorCoupon, so it relies on the response arriving only
		// after this method has assigned them.
		getCoupons();		
		
		listview = (ListView) findViewById(R.id.Coupon_listview);
		llNoselectorCoupon = (RelativeLayout) findViewById(R.id.couponNoselectorCoupon);
		llNoselectorCoupon.setOnClickListener(this);
		
		llNoDataLL =(LinearLayout) findViewById(R.id.noDataLL);
	    
		tvCouponAttention = (TextView) findViewById(R.id.Coupon_attention);
		tvCouponAttention.setOnClickListener(this);
		
		tv_noDataValue = (TextView) findViewById(R.id.noDatatvValue);
		tv_noDataValue.setText("连个代金券都没有");
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Only the two selection modes react to a tap; the CouponsInfo at the tapped
				// position travels back as the Serializable extra "couponinfo".
				switch (isSelector) {
				case 100:
					
					Intent inSelectExpress = new Intent(mContext,SelectExpressActivity.class);
					
					Bundle bundleSelectExpress = new Bundle();
					
					CouponsInfo infoSelectExpress = list.get(position);
					bundleSelectExpress.putSerializable("couponinfo", infoSelectExpress);
					inSelectExpress.putExtras(bundleSelectExpress);
					
					// Both selection modes answer with the same result code 100; only the Intent's
					// target class differs between the branches.
					setResult(100,inSelectExpress);
					
					finish();
					break;
				case 200: 
					
					Intent inCash = new Intent(mContext, CashActivity.class);
					Bundle bundleCash = new Bundle();
					CouponsInfo infoCash = list.get(position);
					bundleCash.putSerializable("couponinfo", infoCash);
					
					inCash.putExtras(bundleCash);
					
					setResult(100,inCash);
					
					finish();
					
					break;

				default:
					break;
				}
				
			}
		});
		
	}

	@Override
	public void OnViewClick(View v) {

		switch (v.getId()) {
		case R.id.couponNoselectorCoupon:
			
			// The no-coupon choice also returns result 100, but carries NoselectorCoupon=true
			// instead of a "couponinfo" extra.
			switch (isSelector) {
			case 100:
				Intent inSelectExpress = new Intent(mContext, SelectExpressActivity.class);
				inSelectExpress.putExtra("NoselectorCoupon", true);
				setResult(100,inSelectExpress);
				finish();
				break;
				
			case 200:
				Intent in_Cash = new Intent(mContext, CashActivity.class);
				in_Cash.putExtra("NoselectorCoupon", true);
				setResult(100,in_Cash);
				finish();
				break;

			default:
				break;
			}
			
			
			
			break;
		case R.id.Coupon_attention:
			Intent intent = new Intent(mContext, H5Activity.class);
			intent.putExtra("title", "代金券使用规则");
			intent.putExtra("url", H5UrlInfo.getInstance().getZmcouponURL());
			startActivity(intent);
			break;
		}

	}
	
	private void getCoupons() {
		CouponCommand mCouponCommand=new CouponCommand(mContext,new ExHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("代金券", content);
				// Only errorCode "200" is handled; any other code leaves the list and the view
				// visibility as they were.
				String errorCode = GsonUtils.code(content, "errorCode");
				if (errorCode.equals("200")) {
					try {
						JSONObject jsonvalue = new JSONObject(content);
						JSONObject jsondata  = jsonvalue.optJSONObject("data");
						JSONArray jsontoarray= jsondata.optJSONArray("coupons");
						
						list = new ArrayList<CouponsInfo>();
						
						for (int i = 0; i < jsontoarray.length(); i++) {
							
							JSONObject couponJson = jsontoarray.optJSONObject(i);
							
							CouponsInfo mCouponsInfo = new CouponsInfo();
							
							mCouponsInfo.setId(couponJson.optString("id"));
							mCouponsInfo.setUsed(couponJson.optString("used"));
							mCouponsInfo.setCategory(couponJson.optString("category"));
							mCouponsInfo.setAmount(couponJson.optString("amount"));
							mCouponsInfo.setStart(couponJson.optString("start"));
							mCouponsInfo.setEnd(couponJson.optString("end"));
							
							// An empty "difference" becomes "0", so "" gives 0 and "5" gives 5; a
							// non-numeric value makes Integer.valueOf throw NumberFormatException,
							// which the JSONException catch does not handle.
							mCouponsInfo.setDifference(Integer.valueOf(StringUtils.empty(couponJson.optString("difference"))?"0":couponJson.optString("difference")));
				
							list.add(mCouponsInfo);
						}
						
						// A non-empty list shows the ListView and hides the placeholder, and the
						// no-coupon row is made visible only in selection modes; an empty list
						// shows the placeholder instead.
						if (!list.isEmpty() && list.size()!=0) {

							if(isSelector==100||isSelector==200)
								llNoselectorCoupon.setVisibility(View.VISIBLE);
							
							llNoDataLL.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							
							mAdapter = new CouponAdapter(mContext, list);
							listview.setAdapter(mAdapter);
						
						}else {

							llNoDataLL.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							
						}
					   
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.show(mContext, "网络不好T_T");
			}});
		
		
		// Coupons are requested for the shipper id of the user held by the application object.
		mCouponCommand.Excute(zmapp.getUserInfo().getShipperId());
		
		
		
	}

}
