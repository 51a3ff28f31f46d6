/*
 * Shows the travel history of one express package, taken from a ServiceOrderTrack that the
 * launching intent passes under "serviceOrderTrack". initView binds the views and sets the
 * courier-brand icon and express number. When the track has both an order id and context text, it
 * asks the server for the detailed history. The success callback turns the returned "data.list"
 * array into ServiceOrderContent rows for the list adapter and copies the first row's text into
 * the status line. A loading dialog is shown before the request, and both callbacks close it.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotor.contact.adapter.OrderTranckPackageDetailsAdapter;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.OrderTrackPackageDetailsCommand;
import com.prinotor.model.ServiceOrderContent;
import com.prinotor.model.ServiceOrderTrack;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTranckPackageDetails extends BaseActivity {

	private ImageView imgPhoto;
	private TextView tvTitle;
	private TextView tvstate;
	private ListView list;
	private Context mContext;
	private ZMApplication zmapp;
	/**
	 * Read from the intent in initView and dereferenced without a null check, so the caller must
	 * always supply it.
	 */
	private ServiceOrderTrack serviceOrderTrack;
	/**
	 * Rebuilt on each successful response and handed to a new adapter.
	 */
	private List<ServiceOrderContent> listvalue;
	private OrderTranckPackageDetailsAdapter adapter;
	

	@Override
	public int getLayout() {
		return R.layout.activity_ordertranck_packagedetails;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mContext = OrderTranckPackageDetails.this;
		zmapp = ZMApplication.getInstance();
		serviceOrderTrack = (ServiceOrderTrack) getIntent()
				.getSerializableExtra("serviceOrderTrack");
		TitleName("包裹足迹");
		imgPhoto = (ImageView) findViewById(R.id.OrderTranckPackageDetails_image);
		tvTitle = (TextView) findViewById(R.id.OrderTranckPackageDetails_Tvtitle);
		tvstate = (TextView) findViewById(R.id.OrderTranckPackageDetails_Tvstate);
		list=(ListView) findViewById(R.id.OrderTranckPackageDetails_List);
		// 请求服务器端获取足迹详情的细节数据
		if (!StringUtils.empty(serviceOrderTrack.getOrderId())) {
			String mContent = serviceOrderTrack.getContext();
			if (StringUtils.empty(mContent)) {
				tvstate.setText("这个包裹还没上路呢～");
			} else {
				getOrderTrackPackageDetailsCommand(serviceOrderTrack
						.getOrderId());
			}
		} else {
			tvstate.setText("这个包裹还没上路呢～");
		}
		String companyId = serviceOrderTrack.getCompanyId();
		int bitmapExpressAvatar = R.drawable.zaimekuaidi;
		// Brand codes and brand icon URLs are read as parallel lists: the index of a matching code
		// is used to pick the URL at that same index.
		List<String> zmExpressBrandCode = zmapp.getZmExpressBrandCode();
		// 加载快递品牌图标
		if (zmExpressBrandCode != null) {
			AsyncBitmapLoader mAsyncBitmapLoader = new AsyncBitmapLoader();
			int n = zmExpressBrandCode.size();
			for (int i = 0; i < n; i++) {
				// companyId is the receiver of equals, so a track without a company id fails here.
				if (companyId.equals(zmExpressBrandCode.get(i))) {
					String IconUrl = zmapp.getExpressBrandIconURL().get(i);
					if (!StringUtils.empty(IconUrl)) { 
						mAsyncBitmapLoader.loadBitmap(IconUrl, "zmbrandIcon", companyId,
								new AsyncBitmapLoader.ImageCallBack() {
									@Override
									public void imageLoad(Bitmap bitmap) {
										imgPhoto.setImageBitmap(bitmap);
									}
								});
					}
					// The search stops at the first matching code, even when that code's URL is
					// empty and no icon gets loaded.
					break;
				}
			}

		} else {
			// The default avatar is used only when there is no brand-code list at all; if the list
			// exists but has no match, the image view keeps whatever the layout gave it.
			imgPhoto.setImageDrawable(getResources().getDrawable(
					bitmapExpressAvatar));
		}
		tvTitle.setText(serviceOrderTrack.getExpressNumber());
	}

	@Override
	public void OnViewClick(View v) {
	}

	/**
	 * 请求包裹足迹详情
	 * 
	 * @param zmId
	 */
	private void getOrderTrackPackageDetailsCommand(String zmId) {
		// The dialog shown here stays up until onSuccess or onFailure closes it.
		showLodingDialog(mContext);
		OrderTrackPackageDetailsCommand command = new OrderTrackPackageDetailsCommand(
				OrderTranckPackageDetails.this, new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						dissMissDialog();
						super.onSuccess(statusCode, content);
						Log.e("订单详情", content);
						Log.e("PackageActivity", "GetOrderReceivedListValue："
								+ content);
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The outcome code is compared as the string "200"; any other value shows
						// the server's "message" field as a toast.
						String success = GsonUtils.code(content, "errorCode");
						if (success.equals("200")) {
							JSONObject jsonData = jsonvalue
									.optJSONObject("data");
							JSONArray jsonlist = jsonData.optJSONArray("list");
							listvalue = new ArrayList<ServiceOrderContent>();
							int n = jsonlist.length();
							// Each array element becomes one ServiceOrderContent; optString yields
							// an empty string for a missing key, so absent fields become "" rather
							// than null.
							for (int i = 0; i < n; ++i) {
								JSONObject jsonrowsObj = jsonlist
										.optJSONObject(i);
								String id = jsonrowsObj.optString("id");
								String orderId = jsonrowsObj
										.optString("orderId");
								String time = jsonrowsObj.optString("time");
								String location = jsonrowsObj
										.optString("location");
								String mcontent = jsonrowsObj
										.optString("context");
								String ftime = jsonrowsObj.optString("ftime");
								ServiceOrderContent servicecontent = new ServiceOrderContent();
								servicecontent.setContext(mcontent);
								servicecontent.setFtime(ftime);
								servicecontent.setId(id);
								servicecontent.setLocation(location);
								servicecontent.setOrderId(orderId);
								servicecontent.setTime(time);
								listvalue.add(servicecontent);
							}
							// The status line shows the first row in the order the server returned
							// them; with an empty list it keeps its current text.
							if (!listvalue.isEmpty()) {
								String showContext = listvalue.get(0)
										.getContext();
								tvstate.setText(showContext);
							}
							// A fresh adapter replaces the previous one instead of updating it.
							adapter = new OrderTranckPackageDetailsAdapter(
									mContext, listvalue);
							list.setAdapter(adapter);
						} else {
							ToastUtil.show(OrderTranckPackageDetails.this,
									GsonUtils.code(content, "message"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						ToastUtil.show(OrderTranckPackageDetails.this,
								"网络不好T_T");
					}
				});
		// The order id of the track is the command's only argument.
		command.Excute(zmId);
	}

}
