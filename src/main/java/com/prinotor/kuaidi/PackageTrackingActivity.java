/*
 * Shows the tracking history of one shipment, passed in through the intent as a ServiceOrderTrack,
 * as a list of status entries with an optional driving-route map. initView reads the intent extras
 * and sets the title-bar button for sent or received packages. It then finds the carrier logo and
 * name by company id and requests the details by order id. The response handler parses the start
 * coordinates and entries and shows either the list or an empty-state panel; when map display is
 * on, a geocode of the recipient location leads to initializeMap, and onMapLoaded then starts the
 * route search that onDriveRouteSearched draws. The track object is the shared state: a note edit
 * updates its remarks, and both the back arrow and the Back key return it, with the original list
 * position, to the caller.
 */
package com.prinotor.kuaidi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.prinotor.contact.adapter.PackageTrackingAdapter;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.EditNoteCommand;
import com.prinotor.engine.http.command.OrderTrackPackageDetailsCommand;
import com.prinotor.map.DrivingRouteOverlays;
import com.prinotor.map.MapGeocodeQueryUtil;
import com.prinotor.model.ServiceOrderContent;
import com.prinotor.model.ServiceOrderTrack;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包裹足迹界面
 */
public class PackageTrackingActivity extends BaseActivity implements AMap.OnMapClickListener,AMap.OnMapLoadedListener,RouteSearch.OnRouteSearchListener  {

	private TextView tvTitle,tvstate;
	private ImageView imgPhoto;
	PackageTrackingAdapter adapter;
	private Context mContext;
	/**
	 * Read from the intent in initView and changed in place (carrier name, latest entry text,
	 * remarks) before being handed back as the activity result.
	 */
	private ServiceOrderTrack serviceOrderTrack;
	private String recipientLocation;
	/**
	 * Rebuilt from scratch on each successful details response, so a retry replaces rather than
	 * appends entries.
	 */
	private List<ServiceOrderContent> listvalue;
	int nodeIndex = -1;
	boolean useDefaultIcon = false;
	private Button btnSelect;
	private ZMApplication zmapp;
	private LinearLayout llnoData;
	private boolean isReceivedView,isShowMap; // 区别名字修改与已寄出名称界面修改
	private ImageView imgShowList,imgshowMapBtn;
	private ListView mlistview;
	MapView mMapView = null;
    AMap aMap = null;
    /**
     * Start coordinates come from the details response and end coordinates from the recipient
     * geocode; both stay 0.0 until those responses arrive.
     */
    private double startlatitude,startlongitude,endlatitude,endlongitude; //寄收件人地址经纬度
    /**
     * List position supplied by the caller, returned unchanged in the result so the caller can
     * update the matching row.
     */
    private int position;
    /**
     * Passed as the driving mode of every DriveRouteQuery built in searchRouteResult.
     */
    private  int drivingMode = 0;
    /**
     * Created only in initializeMap, which must run before searchRouteResult uses it.
     */
    RouteSearch routeSearch=null;
    private DriveRouteResult driveRouteResult;
	@Override
	public int getLayout() {
		return R.layout.activity_package_tracking;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		TitleName("包裹足迹");
		initView(savedInstanceState);
	}

	void initView(Bundle savedInstanceState){
		tvTitle = (TextView) findViewById(R.id.OrderTranckPackageDetails_Tvtitle);
		tvstate = (TextView) findViewById(R.id.OrderTranckPackageDetails_Tvstate);
		imgPhoto = (ImageView) findViewById(R.id.OrderTranckPackageDetails_image);
		mlistview = (ListView) findViewById(R.id.package_tracking_list);		
		llnoData = (LinearLayout) findViewById(R.id.packageTracking_llNoData);
		btnSelect = (Button)findViewById(R.id.packageTracking_noDatabtnSelect);
		mMapView = (MapView) findViewById(R.id.package_tracking_map);
		// MapView needs onCreate with the saved state before use; onResume, onPause and onDestroy
		// below forward the rest of its lifecycle.
		mMapView.onCreate(savedInstanceState);
		isReceivedView = getIntent().getBooleanExtra("isReceivedView", false);
		isShowMap = getIntent().getBooleanExtra("isShowMap", false);
		// Replaces the extra's value, so the map starts off and the details handler shows only the
		// list unless this flag is true.
		isShowMap = false;
		position = getIntent().getIntExtra("position", 0);
		// The code below dereferences this object at once, so callers must put the
		// serviceOrderTrack extra in the intent.
		serviceOrderTrack = (ServiceOrderTrack) getIntent().getSerializableExtra("serviceOrderTrack");
		String companyId = serviceOrderTrack.getCompanyId();
		String Remarks = serviceOrderTrack.getRemarks();
		if (!isReceivedView) { // 已寄出
			showRight();
			showRightTextView();
			rightTextView("订单详情", 15,
					getResources().getColor(R.color.grey_button),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent in = new Intent(mContext,PackageDetailActivity.class);
							startActivity(in);
						}
					});
		} else { // 已收到
			showRight();
			showrightImageBtn();
			rightImageBtn(R.drawable.package_tracking_editnote_sitting); // 设置图标
			rightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentrlName = new Intent(mContext,
							ChangeNameActivity.class);
					String Remarks = serviceOrderTrack.getRemarks();
					intentrlName.putExtra("Name", Remarks);
					intentrlName.putExtra("titleName", "修改备注");
					// Request code 122 is matched in onActivityResult, which sends the edited note
					// to the server.
					startActivityForResult(intentrlName, 122);
				}
			});
		}

		// Returns the possibly updated track and its original position as RESULT_OK, the same
		// result the Back key sends in onKeyDown.
		leftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(mContext,PackageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("serviceOrderTrack", serviceOrderTrack);
					setResult(Activity.RESULT_OK, intent);
					finish();
			}
		});
		
		// Default logo, applied only when the application holds no brand code list.
		int bitmapExpressAvatar = R.drawable.zaimekuaidi ;
		List<String> zmExpressBrandCode =zmapp.getZmExpressBrandCode();
		// Brand codes, icon URLs and names are parallel lists on the application object: if
		// companyId matches the code at index 2, the icon URL and name at index 2 are used. With
		// no match, the image and carrier name are left as they were.
		if(zmExpressBrandCode!=null){
			AsyncBitmapLoader loader = new AsyncBitmapLoader();
			int n = zmExpressBrandCode.size();
			for(int i=0;i<n;i++){
				if(companyId.equals(zmExpressBrandCode.get(i))){
					String IconUrl = zmapp.getExpressBrandIconURL().get(i);// 转换成对应页面标题使用logo路径地址	
					if(!StringUtils.empty(IconUrl)){
						loader.loadBitmap(IconUrl, "zmbrandIcon",companyId,
								new AsyncBitmapLoader.ImageCallBack() {
									@Override
									public void imageLoad(Bitmap bitmap) {
										imgPhoto.setImageBitmap(bitmap);
									}
								});
					}
					// Stored on the track so the title can fall back to it below and in EditNote
					// when the note is empty.
					serviceOrderTrack.setExpassName(zmapp.getExpressBrandName().get(i));// 设置快递名称
					break;
				}
			}

		}else{
			imgPhoto.setImageDrawable(getResources().getDrawable(
					bitmapExpressAvatar));
		}
		if (StringUtils.empty(Remarks)) {// 备注为空，就取快递公司名称
			tvTitle.setText(serviceOrderTrack.getExpassName());
		} else {
			tvTitle.setText(Remarks);
		}

		tvstate.setText(serviceOrderTrack.getExpressNumber());
		// The request's response decides whether the list or the empty-state panel becomes
		// visible.
		getOrderTrackPackageDetailsCommand(serviceOrderTrack.getOrderId()); //请求的订单Id
		btnSelect.setOnClickListener(this);
	}
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		// Retry button in the empty-state panel; it re-sends the same details request with the
		// stored order id.
		case R.id.packageTracking_noDatabtnSelect:
			//重新请求网络
			getOrderTrackPackageDetailsCommand(serviceOrderTrack.getOrderId()); //请求的订单Id
			break;

		// Hides the list container and swaps the toggle icons; imgshowMapBtn and imgShowList are
		// looked up in initializeMap.
		case R.id.showMapBtn: //显示地图
			findViewById(R.id.packageTracking_rlMap).setVisibility(View.VISIBLE);
			findViewById(R.id.packageTracking_rlList).setVisibility(View.GONE);
			imgshowMapBtn.setVisibility(View.GONE);
			imgShowList.setVisibility(View.VISIBLE);
			findViewById(R.id.package_tracking_map).setVisibility(View.VISIBLE);
			findViewById(R.id.package_tracking_list).setVisibility(View.GONE);
			break;
			
		case R.id.package_tracking_imgShowList: //显示列表
			findViewById(R.id.packageTracking_rlMap).setVisibility(View.GONE);
			findViewById(R.id.packageTracking_rlList).setVisibility(View.VISIBLE);
			imgshowMapBtn.setVisibility(View.VISIBLE);
			 // Swaps map and list visibility based on the map's current state, so repeated taps
			 // alternate between the two.
			 if(mMapView.getVisibility()==View.VISIBLE){
				 mMapView.setVisibility(View.GONE);
				 mlistview.setVisibility(View.VISIBLE);
			 }else{
				 mMapView.setVisibility(View.VISIBLE);
				 mlistview.setVisibility(View.GONE);
			 }
			break;

		case R.id.rightBtn_text_title_base: //订单详情
			Intent intent = new Intent(PackageTrackingActivity.this, PackageDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}	
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	  /**
     * 隐藏放大缩小按钮View
     */
	private void hideZoomView() {
		// Walks the map's direct children and hides the first ZoomControls found, in addition to
		// disabling zoom controls in initializeMap.
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.GONE);
				break;
			}
		}
	}
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Result code 0 means success, 27 a network error and 32 a key error; any other code is
		// appended to the generic message, e.g. code 30 shows the error_other text followed by
		// "30".
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				// Only the first returned path is drawn.
				final DrivePath drivePath = driveRouteResult.getPaths()
						.get(0);
				// Clears every overlay first, so a repeated search never leaves an old route on
				// the map.
				aMap.clear();// 清理地图上的所有覆盖物
				final DrivingRouteOverlays drivingRouteOverlay = new DrivingRouteOverlays(
						this, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				// Zooming to the route's bounds is posted to the UI thread, as the callback thread
				// is not assumed.
				runOnUiThread(new Runnable() {
					public void run() {
						drivingRouteOverlay.zoomToSpan();
					}
				});	

			} else {
				ToastUtil.show(this, getString(R.string.no_result));
			}
		}  else if (rCode == 27) {
			ToastUtil.show(this, getString(R.string.error_network));
		} else if (rCode == 32) {
			ToastUtil.show(this, getString(R.string.error_key));
		} else {
			ToastUtil.show(
					this,
					getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public void onMapLoaded() { // 地图请求设置
       Log.e("经纬度", "startlatitude="+startlatitude+", startlongitude="+startlongitude+"---------endlatitude="+endlatitude+",endlongitude="+endlongitude);
       // Reached only after initializeMap registered this listener, so routeSearch exists when the
       // search starts; the result arrives later in onDriveRouteSearched.
       searchRouteResult(new LatLonPoint(39.915378, 116.403694), new LatLonPoint(39.153661, 117.172931));
	}
    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
    	final RouteSearch.FromAndTo fromAndTo =new RouteSearch.FromAndTo(startPoint,endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
        		null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }	
	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}


	/*
	 * 查询包裹详情
	 */

	private void getOrderTrackPackageDetailsCommand(String zmId) {
		// The loading dialog is dismissed in both onSuccess and onFailure.
		showLodingDialog(mContext);
		OrderTrackPackageDetailsCommand command = new OrderTrackPackageDetailsCommand(
				mContext, new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						dissMissDialog();
						Log.e("订单详情", content);
						JSONObject jsonvalue =  null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The error code is read from the raw text by GsonUtils; only "200" is
						// treated as success, any other code shows the server message.
						String success = GsonUtils.code(content, "errorCode");
						if (success.equals("200")) {
							JSONObject jsonData = jsonvalue.optJSONObject("data");
							String latitude = jsonData.optString("latitude");
							String longitude = jsonData.optString("longitude");
							recipientLocation = jsonData.optString("recipientLocation");
							// Empty strings are skipped, so a missing coordinate leaves the
							// previous value (0.0 at first) instead of failing in Double.valueOf.
							if(!StringUtils.empty(longitude)){
								startlongitude = Double.valueOf(longitude);
							}
							if(!StringUtils.empty(latitude)){
								startlatitude = Double.valueOf(latitude);
							}
							JSONArray jsonlist =  jsonData.optJSONArray("list");
							ServiceOrderContent servicecontent;
						    listvalue = new ArrayList<ServiceOrderContent>();
							// A missing "list" array counts as zero entries, which leads to the
							// empty-state panel below.
							int n = jsonlist == null ? 0 : jsonlist.length();
							for(int i=0;i<n;i++){
								JSONObject jsonrowsObj = jsonlist.optJSONObject(i);
								String id = jsonrowsObj.optString("id");
								String orderId = jsonrowsObj.optString("orderId");
								String time = jsonrowsObj.optString("time");
								String location = jsonrowsObj.optString("location");
								String mcontent = jsonrowsObj.optString("context");
								String ftime =jsonrowsObj.optString("ftime");
								servicecontent = new  ServiceOrderContent();
								servicecontent.setContext(mcontent);
								servicecontent.setFtime(ftime);
								servicecontent.setId(id);
								servicecontent.setLocation(location);
								servicecontent.setOrderId(orderId);
								servicecontent.setTime(time);
								// The first entry is flagged invisible=true and its text copied to
								// the track's context so the caller can show it as the latest
								// status; later entries get false.
								if(i==0){
									servicecontent.setInvisible(true);
									serviceOrderTrack.setContext(mcontent);
								}else{
									servicecontent.setInvisible(false);
								}
								listvalue.add(servicecontent);
							}
							if(listvalue!=null && listvalue.size()>0 ){
								//数据不为空
								if(isShowMap){//请求地址经纬度信息。
									// Geocodes the recipient location; the callback fills the end
									// coordinates and then sets up the map.
									new MapGeocodeQueryUtil(	
											mContext,
											recipientLocation,"",
											new MapGeocodeQueryUtil.BackGeocodeResult() {
												@Override
												public void onGeocodeSearched(
														GeocodeResult result, int rCode) {
												  // Uses the first geocode match only.
												  LatLonPoint  latLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
												  endlatitude =latLonPoint.getLatitude();
												  endlongitude = latLonPoint.getLongitude();
												  Log.e("获取经纬度", "endlatitude="+endlatitude+"，endlongitude="+endlongitude);
												  initializeMap();//初始化地图
												}
											});
								}
								// A new adapter is built for each response and replaces any
								// previous one.
								adapter = new PackageTrackingAdapter(mContext, listvalue);
								mlistview.setAdapter(adapter);
								findViewById(R.id.packageTracking_rlList).setVisibility(View.VISIBLE);
								llnoData.setVisibility(View.GONE);
							}else{
								// Empty result hides both the map and list containers and shows
								// only the retry panel.
								findViewById(R.id.packageTracking_rlMap).setVisibility(View.GONE);
								findViewById(R.id.packageTracking_rlList).setVisibility(View.GONE);
								llnoData.setVisibility(View.VISIBLE);
							}

						} else {
							ToastUtil.show(
									mContext,
									GsonUtils.code(content, "message"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						// Network failure only shows a toast; the list and panels keep their
						// current visibility.
						ToastUtil.show(
								mContext,
								"网络不好T_T");
					}
				});
		command.Excute(zmId);
	}
	
	/**
	 * 地图初始化
	 */
	private void initializeMap(){
		// Disables built-in zoom, creates the route search with this activity as listener and
		// registers the map listeners; onMapLoaded then starts the route search.
		aMap = mMapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		hideZoomView();
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		// The toggle icons are looked up and wired only here, which the map and list cases in
		// OnViewClick rely on.
		imgShowList = (ImageView)findViewById(R.id.package_tracking_imgShowList);
		imgShowList.setOnClickListener(this);
		imgshowMapBtn = (ImageView)findViewById(R.id.showMapBtn);
		imgshowMapBtn.setOnClickListener(this);
		
		//初始化时显示地图
		findViewById(R.id.packageTracking_rlMap).setVisibility(View.VISIBLE);
		findViewById(R.id.packageTracking_rlList).setVisibility(View.GONE);
		imgShowList.setVisibility(View.VISIBLE);
		imgshowMapBtn.setVisibility(View.GONE);		
	}

	/*
	 * 编辑备注名称
	 */
	private void EditNote(String focusId, final String note) {
		// Sends the note for this tracked item; on errorCode "200" the track's remarks and the
		// title are updated, with an empty note falling back to the carrier name. Failures change
		// nothing on screen.
		EditNoteCommand command = new EditNoteCommand(mContext,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("包裹信息修改备注名", content);
						try {
							new JSONObject(content);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						String success = GsonUtils.code(content, "errorCode");
						if (success.equals("200")) {
							serviceOrderTrack.setRemarks(note); // 备注随结果交回列表
							if (StringUtils.empty(note)) {
								tvTitle.setText(serviceOrderTrack.getExpassName());
							} else {
								tvTitle.setText(note);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
		command.Excute(focusId, note);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 122: // 接收备注名称修改
			// data is null when ChangeNameActivity ends without setting a result, and then no
			// request is sent.
			if (data != null) {
				String note = data.getStringExtra("etName");
				// The track's zmid is sent as the focus id that identifies the item whose note is
				// changed.
				EditNote(serviceOrderTrack.getZmid(), note);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the "isTransionOnkeyDown" preference flag, then returns the same result as the back
		// arrow and finishes; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferencesUtils.setParam(mContext,
					"isTransionOnkeyDown", true);
			Intent intent = new Intent(mContext,
					PackageActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("serviceOrderTrack", serviceOrderTrack);
			setResult(Activity.RESULT_OK, intent);
			finish();
			
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
