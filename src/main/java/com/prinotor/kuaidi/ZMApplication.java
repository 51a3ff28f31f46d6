/*
 * Acts as the process-wide Application object. onCreate stores itself as the static instance,
 * gives itself to DataCenter as context, registers with the push service and keeps the returned
 * token in default shared preferences. It then loads postal-code and city data, starts crash
 * reporting and initialises the image loader. Two string-keyed activity registries let a screen
 * replace an older copy of itself and let groups of screens be finished in bulk. User profile
 * fields are stored as properties through AppConfig: saveUserInfo writes them, getUserInfo reads
 * them back and cleanLoginInfo removes them.
 */
package com.prinotor.kuaidi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.model.DateDataBean;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ZMApplication extends Application {
	/**
	 * onCreate overwrites this with the object the platform creates, so getInstance returns that
	 * object once onCreate has run.
	 */
	static ZMApplication instance = new ZMApplication();
	private NotificationManager nm;

	/**
	 * Looks up the notification service on first call and reuses it afterwards; synchronized so
	 * concurrent first calls store a single reference.
	 */
	public synchronized NotificationManager getNotificationManagerInstance() {
		if (nm == null) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return nm;
	}
	public List<Activity> activityList = new LinkedList<Activity>();
	public List<Activity> activityListJb = new LinkedList<Activity>();

    public int defaultIntervalTime;
    public int leastIntervalTime;
    public DateDataBean startDateDataBean;
    public DateDataBean endDateDataBean;
	
	private List<String> expressBrandName;  // 品牌集合
	private List<String> expressBrandIconURL;  // 品牌图标URL集合
	private List<String> expressBrandLocationIconURL;
	private List<String> zmExpressBrandCode;  // 品牌代号集合
    
	private static final long ACCESS_ID = 0L;
	
	private static final String ACCESS_KEY = "YOUR_XG_ACCESS_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code reached from the steps below, or from later callbacks,
		// already sees this object through getInstance.
		instance = this;
		DataCenter.getInstance().mContext = this;
		
		// Runs before the data loads, so DataCenter holds the saved token before anything else in
		// onCreate reads it.
		initXG();

        DataCenter.getInstance().loadPostCode(this);
        DataCenter.getInstance().loadCityList(this);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		
		init();
	}

	@Override
	public void onTerminate() {
		// Push registration is undone here only; no other method in this class unregisters.
		XGPushManager.unregisterPush(this);
		super.onTerminate();
	}
	
	private void initXG(){
		
		XGPushConfig.setAccessId(this, ACCESS_ID);
        XGPushConfig.setAccessKey(this, ACCESS_KEY);
        
		// 读取已保存的 token
		DataCenter.getInstance().token = PreferenceManager.getDefaultSharedPreferences(this).getString("token", "");

		// The callback compares against the token loaded just above. With nothing saved yet that
		// value is an empty string, so the first non-empty token is written on the first success.
		XGPushManager.registerPush(this,
				new XGIOperateCallback() {
					
			@Override
			public void onSuccess(Object data, int flag) {

				// token 变化时保存新的 token
				String tokenStr = data + "";
				// data + "" turns a null into the text "null", so the comparison cannot throw;
				// only a token that differs from the stored one reaches the write below.
				if(!tokenStr.equals(DataCenter.getInstance().token)){
					DataCenter.getInstance().token = data + "";
					
					 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ZMApplication.this);
					 SharedPreferences.Editor edit = settings.edit();

					edit.putString("token", DataCenter.getInstance().token);
					// commit writes synchronously on the callback's thread and its boolean result
					// is ignored.
					edit.commit();
				}

			}

			@Override
			public void onFail(Object data, int errCode, String msg) {

			}

		});
	
	}
	
	void showMessage(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds a sent-side parcel: isReceived is false, recipientName is filled and shipperName is
	 * left unset. The drawable id is stored as decimal text, e.g. 42 becomes "42" in
	 * iconlocalName.
	 */
	PackageInfo sentPackageInfo(String orderId, int resId, String recipientName,
			String state, String company) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.isReceived = false;
		packageInfo.iconlocalName = resId + "";
		packageInfo.orderId = orderId;
		packageInfo.recipientName = recipientName;
		packageInfo.company = company;
		packageInfo.state = state;
		return packageInfo;
	}
	
	/**
	 * Mirror of sentPackageInfo for received parcels: isReceived is true and shipperName is set
	 * instead of recipientName.
	 */
	PackageInfo receivedPackageInfo(String orderId, int resId,
			String shipperName, String state, String company) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.isReceived = true;
		packageInfo.iconlocalName = resId + "";
		packageInfo.orderId = orderId;
		packageInfo.shipperName = shipperName;
		packageInfo.company = company;
		packageInfo.state = state;
		return packageInfo;
	}
	/**
	 * Both maps start null and are created by the first addActivity or addJbActivity. getActivity,
	 * removeActivity and their Jb versions dereference them directly, so an add must come first.
	 */
	protected Map<String, Activity> activitys;
	protected Map<String, Activity> activitysJb;
	public Map<String, Activity> getActivitys() {
		return activitys;
	}

	public void setActivitys(Map<String, Activity> activitys) {
		this.activitys = activitys;
	}

	/**
	 * Registers activity under className and replaces any earlier entry with that key. The earlier
	 * activity is finished unless its manifest launch mode is singleInstance, singleTask or
	 * singleTop. If its ActivityInfo cannot be found it keeps running, but it is still dropped
	 * from the map.
	 */
	public void addActivity(String className, Activity activity) {
		if (activitys == null) {
			activitys = new HashMap<String, Activity>();
		}
		
		// Matching keys are collected and removed after the loop, because removing through the map
		// while its key-set iterator is live would throw ConcurrentModificationException. At most
		// one key can match, since map keys are unique.
		Iterator<String> iterator = activitys.keySet().iterator();
		List<String> removeList = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key.equals(className)) {
				Activity oldActivity = activitys.get(className);
				
				try{
					ActivityInfo activityInfo = oldActivity.getPackageManager()
							.getActivityInfo(oldActivity.getComponentName(),PackageManager.GET_META_DATA);
					// Any of these three modes keeps the old activity alive; every other mode,
					// such as standard, leads to finish().
					boolean isFinish = (activityInfo.launchMode ==ActivityInfo.LAUNCH_SINGLE_INSTANCE)
							|| (activityInfo.launchMode ==ActivityInfo.LAUNCH_SINGLE_TASK)
							|| (activityInfo.launchMode ==ActivityInfo.LAUNCH_SINGLE_TOP);
					if (!isFinish) {
						oldActivity.finish();
					}
				}catch (PackageManager.NameNotFoundException e) {
					
				}
				removeList.add(key);
			}
		}
		
		for (int i = 0; i < removeList.size(); i++) {
			String key = removeList.get(i);
			activitys.remove(key);
		}
		// put runs after the removal, so the map ends with exactly one entry for className,
		// holding the new activity.
		activitys.put(className, activity);
	}
	
	public Activity getActivity(String className) {
		return activitys.get(className);
	}

	public void removeActivity(String className) {
		activitys.remove(className);
	}
	
	/**
	 * Finishes each registered activity that is not already finishing, then empties the map. A
	 * null or empty map is left as it is.
	 */
	public void closeAllActivity() {
		if(activitys != null && activitys.size() > 0){
			for(Activity activity : activitys.values()){
				if(activity != null && !activity.isFinishing()){
					 activity.finish();
				}
			}
			activitys.clear();
		}
	}
	/**
	 * Same replace-and-finish rules as addActivity, applied to the separate activitysJb map so the
	 * two groups can be closed independently.
	 */
	public void addJbActivity(String className, Activity activity) {

		if (activitysJb == null) {
			activitysJb = new HashMap<String, Activity>();
		}

		Iterator<String> iterator = activitysJb.keySet().iterator();
		List<String> removeList = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key.equals(className)) {
				Activity oldActivity = activitysJb.get(className);

				try {
					ActivityInfo activityInfo = oldActivity.getPackageManager()
							.getActivityInfo(oldActivity.getComponentName(),
									PackageManager.GET_META_DATA);
					boolean isFinish = (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)
							|| (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
							|| (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP);
					if (!isFinish) {
						oldActivity.finish();
					}
				} catch (PackageManager.NameNotFoundException e) {

				}
				removeList.add(key);
			}
		}

		for (int i = 0; i < removeList.size(); i++) {
			String key = removeList.get(i);
			activitysJb.remove(key);
		}
		activitysJb.put(className, activity);
	}

	public Activity getJbActivity(String className) {
		return activitysJb.get(className);
	}

	public void removeJbActivity(String className) {
		activitysJb.remove(className);
	}

	/**
	 * Counterpart of closeAllActivity for the activitysJb registry; the other map is not touched.
	 */
	public void closeJbAllActivity() {
		if (activitysJb != null && activitysJb.size() > 0) {
			for (Activity activity : activitysJb.values()) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			activitysJb.clear();
		}
	}
	
	/**
	 * finish 所有类名不是 className 的 Activity，并清空集合
	 */
	public void closeAllNotClassNameActivity(String className) {
		if(activitys != null && activitys.size() > 0){
			for(Activity activity : activitys.values()){
				if( !activity.getClass().getCanonicalName().equals(className) && activity != null && !activity.isFinishing() ){
					activity.finish();
				}
			}
			// The whole map is cleared, so the activity that was kept running is also dropped from
			// the registry and must be added again before getActivity can find it.
			activitys.clear();
		}
	}
	
	/**
	 * 判断当前 activity 页面是否在最前端
	 */
	public boolean isTopActivity(Activity context) {
		 // Gives false for a null or finishing context before any system call. Otherwise it is
		 // true only when the top activity of the most recent task belongs to this app's package.
		 boolean isTop = false ;
		 if(context == null) return isTop ;
		 if(context.isFinishing()) return isTop ;
		 
		 String packageName = "com.prinotor.kuaidi";
 		 ActivityManager	mActivityManager	= (ActivityManager) context .getSystemService(ACTIVITY_SERVICE);
		 
		 // Asks for at most one task, the most recent; an empty list leaves the result false.
		 List<ActivityManager.RunningTaskInfo> mTasksInfo = mActivityManager.getRunningTasks(1);
		 if (mTasksInfo.size() > 0) { //判断栈顶 Activity 的包名是否和我们程序的包名一致
			 System.out.println("---------------包名-----------"+ mTasksInfo.get(0).topActivity.getPackageName()) ;
			 if (packageName.equals(mTasksInfo.get(0).topActivity.getPackageName())) {
				 isTop = true;
			 }
		 }
		 return isTop;
	}
	
    /**
     * 获取应用uid号
     */
    public String getAppUid(){
    	// Finds this app's process among the running processes by matching the process name from
    	// its ApplicationInfo, and returns that process's uid as decimal text. Returns null when
    	// no process matches.
    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	ApplicationInfo appinfo = getApplicationInfo();//应用信息
    	List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();//获取所有正在运行的应用的进程信息
    	String strUid = null;
    	for (ActivityManager.RunningAppProcessInfo runningProcess : run) {
    		if (runningProcess.processName!=null&&runningProcess.processName.equals(appinfo.processName)) {
    			strUid = String.valueOf(runningProcess.uid);
    			break;
    		}
    	}
    	return strUid;
    }
    
    /**
     * Applies the same package test as isTopActivity, without its null or finishing guards. It
     * reads element 0 directly, so it expects at least one running task.
     */
    public boolean isRuning(){
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String str = cn.getPackageName();
		if (str!=null&&str.equals("com.prinotor.kuaidi")) {
			return true;
		}else{
			return false;
		}
	}


    /**
     * Defaults to true until setSimulateHttp changes it.
     */
    private boolean simulateHttp = true;

	public boolean isSimulateHttp() {
		return simulateHttp;
	}

	public void setSimulateHttp(boolean simulateHttp) {
		this.simulateHttp = simulateHttp;
	}

	/**
	 * Sets up the image loader's global singleton with its default configuration; display calls on
	 * ImageLoader need this to have run first.
	 */
	private void init() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 是否包含某项 
	 */
	public boolean containsProperty(String key) {
		// Loads the full property set from AppConfig just to test a single key.
		Properties props = getProperties();
		return props.containsKey(key);
	}

	/**
	 * 设置properties
	 */
	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(this).set(ps);
	}

	/**
	 * 获取properties
	 */
	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	/**
	 * 设置properties
	 */
	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/**
	 * 获取properties
	 */
	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	/**
	 * 移除某项 
	 */
	public void removeProperty(String...key) {
		// Takes varargs, so several keys can be removed in one call; cleanLoginInfo passes them
		// one at a time.
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * Rebuilds the profile from stored properties. Each absent key becomes an empty string, and
	 * login is true only for the exact text "true". Each field calls getProperty twice, so each
	 * costs two AppConfig reads.
	 */
	public UserInfo getUserInfo() {
		
		UserInfo infodata = new UserInfo();
		infodata.setLogin((getProperty("login") != null ) && (getProperty("login").equals("true")) );
		
		infodata.setShipperId(getProperty("shipperId") == null ? "" : getProperty("shipperId"));
		
		infodata.setName(getProperty("name") == null ? "" : getProperty("name"));
		
		infodata.setPhoneNo(getProperty("phoneNo") == null ? "" : getProperty("phoneNo"));
		
		infodata.setCouponscount(getProperty("couponscount") == null ? "" : getProperty("couponscount"));
		
		infodata.setReceivescount(getProperty("receivescount") == null ? "" : getProperty("receivescount"));
		
		infodata.setLuckyDrawscount(getProperty("luckyDrawscount") == null ? "" : getProperty("luckyDrawscount"));
		
		infodata.setNotificationscount(getProperty("notificationscount") == null ? "" : getProperty("notificationscount"));
		
		infodata.setFreeDeliveryURL(getProperty("freeDeliveryURL") == null ? "" : getProperty("freeDeliveryURL"));
		infodata.setFeedbackURL(getProperty("feedbackURL") == null ? "" : getProperty("feedbackURL"));
		
		infodata.setSendscount(getProperty("sendscount") == null ? "" : getProperty("sendscount"));
		infodata.setAvatarURI(getProperty("avatarURI") == null ? "" : getProperty("avatarURI"));
		infodata.setGender(getProperty("gender") == null ? "" : getProperty("gender"));
		infodata.setSignature(getProperty("signature") == null ? "" : getProperty("signature"));

		return infodata;
	}

	/**
	 * Writes every profile field as one property set, with login as "true" or "false" and nulls as
	 * empty strings. A later getUserInfo therefore returns the saved values, with nulls turned
	 * into empty strings.
	 */
	public void saveUserInfo(UserInfo userInfo) { 
	    
		Properties ps = new Properties();

		ps.setProperty("login", userInfo.isLogin()?"true":"false" ); 
		ps.setProperty("shipperId", userInfo.getShipperId() == null ? "" : userInfo.getShipperId() ); 

		ps.setProperty("name", userInfo.getName() == null ? "" : userInfo.getName() ); 
		ps.setProperty("phoneNo", userInfo.getPhoneNo() == null ? "" : userInfo.getPhoneNo() ); 

		ps.setProperty("couponscount", userInfo.getCouponscount() == null ? "" : userInfo.getCouponscount() ); 
		ps.setProperty("receivescount", userInfo.getReceivescount() ==null? "" : userInfo.getReceivescount() ); 
		ps.setProperty("luckyDrawscount", userInfo.getLuckyDrawscount() == null ? "" : userInfo.getLuckyDrawscount() ); 

		ps.setProperty("notificationscount", userInfo.getNotificationscount() ==null? "" : userInfo.getNotificationscount() ); 

		ps.setProperty("freeDeliveryURL", userInfo.getFreeDeliveryURL() == null ? "" : userInfo.getFreeDeliveryURL()); 
		ps.setProperty("feedbackURL", userInfo.getFeedbackURL() == null ? "" : userInfo.getFeedbackURL() ); 
		
		ps.setProperty("sendscount", userInfo.getSendscount() == null ? "" : userInfo.getSendscount() ); 
		ps.setProperty("avatarURI", userInfo.getAvatarURI() == null ? "" : userInfo.getAvatarURI() ); 
		ps.setProperty("gender", userInfo.getGender() == null ? "" : userInfo.getGender() ); 
		ps.setProperty("signature", userInfo.getSignature() == null ? "" : userInfo.getSignature() ); 
		
		setProperties(ps); 
	}
	/**
	 * Removes the same fourteen keys that saveUserInfo writes. Afterwards getUserInfo reports
	 * logged out, and every text field is empty.
	 */
	public void cleanLoginInfo() {
		removeProperty("login");
		removeProperty("shipperId");
		removeProperty("name");
		removeProperty("phoneNo");
		removeProperty("couponscount");
		removeProperty("receivescount");
		removeProperty("luckyDrawscount");
		removeProperty("notificationscount");
		removeProperty("freeDeliveryURL");
		removeProperty("feedbackURL");
		removeProperty("sendscount");
		removeProperty("avatarURI");
		removeProperty("gender");
		removeProperty("signature");
	}
	/**
	 * Clears only the stored profile data; the push token and any registered activities are left
	 * as they are.
	 */
	public void Logout(){
		cleanLoginInfo();
	}
	
	/**
	 * Each single-field setter writes one key and maps null to an empty string, matching what
	 * saveUserInfo stores. No such setter exists for login or shipperId, so those change only
	 * through saveUserInfo or cleanLoginInfo.
	 */
	public void setName(String name) {
		setProperty("name", name == null ? "" :  name);
	}

	public void setPhoneNo(String phoneNo) {
		setProperty("phoneNo", phoneNo == null ? "" : phoneNo);
	}

	public void setCouponscount(String couponscount) {
		setProperty("couponscount", couponscount == null ? "" : couponscount);
	}

	public void setReceivescount(String receivescount) {
		setProperty("receivescount", receivescount == null ? "" : receivescount);
	}

	public void setLuckyDrawscount(String luckyDrawscount) {
		setProperty("luckyDrawscount", luckyDrawscount == null ? "" : luckyDrawscount);
	}

	public void setNotificationscount(String notificationscount) {
		setProperty("notificationscount", notificationscount == null ? "" : notificationscount);
	}

	public void setFreeDeliveryURL(String freeDeliveryURL) {
		setProperty("freeDeliveryURL", freeDeliveryURL == null ? ""	: freeDeliveryURL);
	}

	public void setFeedbackURL(String feedbackURL) {
		setProperty("feedbackURL", feedbackURL == null ? "" : feedbackURL);
	}

	public void setSendscount(String sendscount) {
		setProperty("sendscount", sendscount == null ? "" : sendscount);
	}
	
	public void setAvatarURI(String avatarURI) {
		setProperty("avatarURI", avatarURI == null ? "" : avatarURI);
	}
	
	public void setGender(String gender) {
		setProperty("gender", gender == null ? "" : gender);
	}
	public void setSignature(String signature) {
		setProperty("signature", signature == null ? "" : signature);
	}
	
	/**
	 * The brand lists are kept by reference, so callers of the getters and setters share the same
	 * list objects.
	 */
	public List<String> getExpressBrandName() {
		return expressBrandName;
	}

	public void setExpressBrandName(List<String> expressBrandName) {
		this.expressBrandName = expressBrandName;
	}

	public List<String> getExpressBrandIconURL() {
		return expressBrandIconURL;
	}

	public void setExpressBrandIconURL(List<String> expressBrandIconURL) {
		this.expressBrandIconURL = expressBrandIconURL;
	}
	
	public List<String> getExpressBrandLocationIconURL() {
		return expressBrandLocationIconURL;
	}

	public void setExpressBrandLocationIconURL(List<String> expressBrandLocationIconURL) {
		this.expressBrandLocationIconURL = expressBrandLocationIconURL;
	}

	public List<String> getZmExpressBrandCode() {
		return zmExpressBrandCode;
	}

	public void setZmExpressBrandCode(List<String> zmExpressBrandCode) {
		this.zmExpressBrandCode = zmExpressBrandCode;
	}

	/**
	 * Returns the object stored by onCreate; before onCreate runs, it is the one built by the
	 * static initializer.
	 */
	public static ZMApplication getInstance() {
		return instance;
	}
}
