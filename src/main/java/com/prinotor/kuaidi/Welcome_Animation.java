/*
 * Shows a splash layout that fades in while three server requests run: the H5 page configuration,
 * the express brand list and the statistics interval settings. The configuration reply fills
 * H5UrlInfo and then either auto-logs-in a logged-in user or moves on. The login reply, a
 * configuration failure or an 8-second timer all end in redirectTo, which leaves the splash once,
 * for the guide or the main tab. The brand list comes from the "AllexpressBrandInfo" preference
 * when one is cached and is then refreshed from the server; otherwise it is fetched straight away.
 * The brand and interval requests never trigger navigation themselves.
 */
package com.prinotor.kuaidi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.db.PackageDBHelper;
import com.prinotor.db.receive.DbReceiveManager;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.AutomaticLoginCommand;
import com.prinotor.engine.http.command.ConfiguraTionInfoCommand;
import com.prinotor.engine.http.command.ConfigurationCommand;
import com.prinotor.engine.http.command.ExpressBrandListCommand;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome_Animation extends Activity{
	/**
	 * Holds the "one_install" value that redirectTo reads from the "One_Install" preferences kept
	 * in sp.
	 */
	private Boolean flag = false;
	 private SharedPreferences sp;
	private Context mContext;// 声明出上下文
	private ZMApplication application;
	/**
	 * Set by redirectTo, which then ignores every later call: the splash moves on once, whether
	 * the 8-second timer or a network callback comes first.
	 */
	private boolean isIntentMainTab;// 是否跳转过tab主界面
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls have to stay
		// above it.
		setFullScreen(false);// 去掉标题栏，不设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View av = View.inflate(this, R.layout.activity_welcome,null);
		setContentView(av);
		mContext = this;
		application = ZMApplication.getInstance();
		// Fades from 20% to full opacity over 1000 ms. The listener is empty, so leaving the
		// splash never waits for the animation to end.
		AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
		aa.setDuration(1000);
		av.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
			}
		});
		//配置型接口调用
		configuration();
		// 向服务器要字典表
		String strAllexpressBrandInfoJsonValue = (String) SharedPreferencesUtils.getParam(mContext, "AllexpressBrandInfo", "");
		// A cached list is applied at once and then refreshed with the cached count. Unparsable
		// JSON leaves jsonData null, which setDictionaryTableValue treats as an empty list. With
		// no cache, the server is asked with a count of 0.
		if (!StringUtils.empty(strAllexpressBrandInfoJsonValue)) {
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(strAllexpressBrandInfoJsonValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setDictionaryTableValue(jsonData, true);
		} else {
			getInitDictionaryTable(0);
		}
		// 读取数据库统计间隔时间信息
		
		getConfigurationInfo();
		// This is the fallback if no network callback moves on within 8000 ms. Cancelling the
		// Timer ends its thread. redirectTo runs on this timer thread, and its own check keeps it
		// from acting twice.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				if (!isIntentMainTab) {
					timer.cancel();
					redirectTo();
				}
			}
		};
		timer.schedule(task, 8000);
	}
	
	/**
	 * "one_install" false means first run: go to Welcome_Guide with isWelcom=true, which saves the
	 * flag when its last button is pressed. Only the first call (timer thread or UI thread) moves on.
	 */
	private synchronized void redirectTo() {
		if (isIntentMainTab) {
			return;
		}
		isIntentMainTab = true;

		// The preference is read at redirect time rather than in onCreate, so the value saved by
		// Welcome_Guide is seen on the next launch.
		sp = getSharedPreferences("One_Install", MODE_PRIVATE);
		flag = sp.getBoolean("one_install", false);
		if (!flag) {
			//第一次运行程序
			Intent i = new Intent(this,Welcome_Guide.class);
			i.putExtra("isWelcom", true);
			startActivity(i);
			finish();
		}else{
			Intent i = new Intent(this,MainTabActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * true also sets FLAG_FULLSCREEN, while false only drops the title bar. Either way it must run
	 * before setContentView.
	 */
	public void setFullScreen(boolean enable) {
		if (enable) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
	/**
	 * 从数据中获取开始自动登陆开始
	 */
	private void AutoMaticLong(String shipperId){
		// Sends the stored shipperId, and every parsed reply moves on. Code 200 keeps the session.
		// Code 507 clears the local package, white-number and receive tables and logs out before
		// moving on. Any other code moves on unchanged. A failed request moves on as well.
		AutomaticLoginCommand command = new AutomaticLoginCommand(this,
				new ExHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						Log.e("content", "自动登录后 content"+content);
						super.onSuccess(statusCode, headers, content);
						
						PackageDBHelper.getInstance().PackageExist("");
						try {
							// The parse only checks that the body is JSON. A non-JSON body jumps
							// to the catch and skips redirectTo, so only the 8-second timer leaves
							// the splash.
							new JSONObject(content);
							String success = GsonUtils.code(content, "errorCode");
							if (success.equals("200")) {
								redirectTo();
							//授权信息已过期，请重新登陆
							} else if (success.equals("507")) {
								PackageDBHelper.getInstance().DelePackageAll();
								WhiteNumberDao.getInsDao(mContext).DeleteWhiteNumberDB();
								DbReceiveManager.getInstance(mContext).DeleteWhiteNumberDB();
								ZMApplication.getInstance().Logout();
								redirectTo();
							} else {
								redirectTo();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						redirectTo();
					}
				});
		command.excute(shipperId);
	}
	/*
	 * 从服务器获取H5页面的配置信息
	 */
	private void configuration(){
		// A 200 reply copies eight page URLs from "data" into the H5UrlInfo singleton; any other
		// code leaves them as they were. Whatever the code, a logged-in user then goes through
		// AutoMaticLong before moving on, and anyone else moves on at once.
		ConfigurationCommand command = new ConfigurationCommand(this,new ExHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				JSONObject jsonvalue = null;
				try {
					jsonvalue =new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String success= GsonUtils.code(content, "errorCode");
				if(success.equals("200")){
					// optString returns "" for a missing key, so an absent URL is stored as an
					// empty string.
					JSONObject jsonData = jsonvalue.optJSONObject("data");
					H5UrlInfo.getInstance().setZmlovepackageURL(jsonData.optString("zmlovepackageURL"));
					H5UrlInfo.getInstance().setFreeDeliveryURL(jsonData.optString("freeDeliveryURL"));
					H5UrlInfo.getInstance().setContactUsURL(jsonData.optString("contactUsURL"));
					H5UrlInfo.getInstance().setFeedbackURL(jsonData.optString("feedbackURL"));
					H5UrlInfo.getInstance().setZmprotocolURL(jsonData.optString("zmprotocolURL"));
					H5UrlInfo.getInstance().setZmuavURL(jsonData.optString("zmuavURL"));
					H5UrlInfo.getInstance().setZmcouponURL(jsonData.optString("zmcouponURL"));
					H5UrlInfo.getInstance().setUserGuideURL(jsonData.optString("userGuideURL"));
				}
				if(application.getUserInfo().isLogin()){
					String shipperId=application.getUserInfo().getShipperId();
					Log.e("Welcome","用户自动登陆~~~~ ID="+shipperId);
					AutoMaticLong(shipperId);
				}else{
					redirectTo();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				redirectTo();
			}
		});
		command.Excute();
	}

	/**
	 * Applies a brand list to the application's lists. true means cached data: applied even when
	 * empty, then a refresh is requested. false means a server reply: null data or an empty list
	 * is ignored and the cache is kept; a non-empty list replaces what the cache gave.
	 */
	private void setDictionaryTableValue(JSONObject jsonData, boolean isGetDictionaryTable) {
		if (jsonData == null) {
			jsonData = new JSONObject();
			if (!isGetDictionaryTable) {
				return;
			}
		}
		// A missing or non-array "expressBrandList" counts as an empty list.
		JSONArray jsonexpressBrandList = jsonData.optJSONArray("expressBrandList");
		if (jsonexpressBrandList == null) {
			jsonexpressBrandList = new JSONArray();
		}
		// Entry i of the four lists belongs to the same brand, so they must always grow together.
		// A server list starts them afresh, so no brand is listed twice.
		if (isGetDictionaryTable || jsonexpressBrandList.length() != 0) {
			List<String> listzmExpressBrandCode = application.getZmExpressBrandCode();
			List<String> listexpressBrandName = application.getExpressBrandName();
			List<String> listexpressBrandIconURL = application.getExpressBrandIconURL();
			List<String> listexpressBrandLocationIconURL = application.getExpressBrandLocationIconURL();
			if (listzmExpressBrandCode == null || !isGetDictionaryTable) {
				listzmExpressBrandCode = new ArrayList<String>();
			}
			if (listexpressBrandName == null || !isGetDictionaryTable) {
				listexpressBrandName = new ArrayList<String>();
			}
			if (listexpressBrandIconURL == null || !isGetDictionaryTable) {
				listexpressBrandIconURL = new ArrayList<String>();
			}
			if (listexpressBrandLocationIconURL == null || !isGetDictionaryTable) {
				listexpressBrandLocationIconURL = new ArrayList<String>();
			}
			// The cached preference is cleared only when there are brands to add. It is written
			// back with the whole jsonData once the lists are set.
			if (jsonexpressBrandList.length() > 0) {
				SharedPreferencesUtils.setParam(mContext, "AllexpressBrandInfo", "");
			}
			AsyncBitmapLoader mAsyncBitmapLoader = new AsyncBitmapLoader();
			// Each brand adds one entry at the same index to all four lists. It also queues two
			// icon downloads keyed by its brand code, one under "zmbrandIcon" and one under
			// "zmlocationIcon".
			for (int i = 0, n = jsonexpressBrandList.length(); i < n; i++) {
				JSONObject jsonContent = jsonexpressBrandList.optJSONObject(i);
				String zmExpressBrandCode = jsonContent.optString("zmExpressBrandCode");
				String expressBrandName = jsonContent.optString("expressBrandName");
				String expressBrandIconURL = jsonContent.optString("expressBrandIconURL");
				String expressBrandLocationIconURL = jsonContent.optString("expressBrandLocationIconURL");
				listzmExpressBrandCode.add(zmExpressBrandCode);
				listexpressBrandName.add(expressBrandName);
				listexpressBrandIconURL.add(expressBrandIconURL);
				listexpressBrandLocationIconURL.add(expressBrandLocationIconURL);
				mAsyncBitmapLoader.loadBitmap(expressBrandIconURL, "zmbrandIcon", zmExpressBrandCode, null);
				mAsyncBitmapLoader.loadBitmap(expressBrandLocationIconURL, "zmlocationIcon", zmExpressBrandCode, null);
			}
			application.setExpressBrandIconURL(listexpressBrandIconURL);
			application.setExpressBrandLocationIconURL(listexpressBrandLocationIconURL);
			application.setExpressBrandName(listexpressBrandName);
			application.setZmExpressBrandCode(listzmExpressBrandCode);
			SharedPreferencesUtils.setParam(mContext, "AllexpressBrandInfo", jsonData.toString());
			// Only the cached path asks the server again, passing the current brand count. For
			// example, 5 cached brands send "5". The server path passes false, so it never loops
			// back here.
			if (isGetDictionaryTable) {
				getInitDictionaryTable(application.getZmExpressBrandCode().size());
			}
		}
	}

	/**
	 * 从服务器获取快递品牌列表
	 */
	private void getInitDictionaryTable(int length) {
		ExpressBrandListCommand command = new ExpressBrandListCommand(mContext, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("获取所有快递品牌", content);
				JSONObject jsonvalue = null;
				try {
					jsonvalue = new JSONObject(content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String success = GsonUtils.code(content, "errorCode");
				if (success.equals("200")) {
					JSONObject jsonData = jsonvalue.optJSONObject("data");
					setDictionaryTableValue(jsonData, false);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
		command.Excute(length + "");
	}
	
	/**
	 * 
	 * @Description: 从服务器获取统计时间和本地时间间隔信息
	 */
	private void getConfigurationInfo() {
		// On a 200 reply, stores leastIntervalTime and defaultIntervalTime on the application as
		// integers. These values must be decimal strings. Failures are ignored and do not affect
		// navigation.
		ConfiguraTionInfoCommand command = new ConfiguraTionInfoCommand(mContext, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("读取数据库配置的间隔时间信息", content);
				JSONObject jsonvalue = null;
				try {
					jsonvalue = new JSONObject(content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String success = GsonUtils.code(content, "errorCode");
				if (success.equals("200")) {
					JSONObject jsonData = jsonvalue.optJSONObject("data");
					String strLeastIntervalTime = jsonData.optString("leastIntervalTime");
					String strDefaultIntervalTime = jsonData.optString("defaultIntervalTime");
					application.leastIntervalTime = Integer.valueOf(strLeastIntervalTime);
					application.defaultIntervalTime = Integer.valueOf(strDefaultIntervalTime);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
		command.Excute();
	}
	
}
