/*
 * Serves as the shared base for the app's screens. onCreate fixes a portrait, title-less window,
 * registers most activities with ZMApplication, inflates the layout given by getLayout, binds the
 * optional title bar and then hands off to OnActCreate. Title helpers act on views found once by
 * loadTitle, and every click routed here passes through the final onClick before reaching
 * OnViewClick. One static dialog slot is shared by every screen, so each show method first
 * dismisses whatever dialog is up. A receiver that lives as long as the activity turns JSON
 * command broadcasts into a notification, toasts or a package refresh broadcast.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseActivity extends Activity implements OnClickListener {
	private ImageView LeftBtn_image;
	private RelativeLayout Left_RL;
	private ImageView RightBtn_image;
	/**
	 * Device details, filled only by phone_Info; they stay null until it has been called.
	 */
	public static String Androidtype, AndroidLogo, AndroidSystem;
	private RelativeLayout Right_RL;
	private TextView Right_TV;
	private TextView Title_Name;
	
	private View titleView,buttomViewline;

    /**
     * Each instance has its own receiver, registered at the end of onCreate and unregistered in
     * onDestroy.
     */
    private CommandReceiver receiver = new CommandReceiver();

	/**
	 * A return of 0 skips setContentView, so none of the title views are found and titleLoaded
	 * stays false.
	 */
	public abstract int getLayout();
	private Context mContext;
	public class getNetData {
	}

	/**
	 * Called after the layout and title bar are bound, so subclasses may call TitleName and the
	 * other helpers here; the command receiver is only registered after this returns.
	 */
	public abstract void OnActCreate(Bundle savedInstanceState);

	/**
	 * Receives every click that reaches onClick, including the left title button, for which
	 * finish() has already been called.
	 */
	public abstract void OnViewClick(View V);

	/**
	 * Static, so one dialog is shared across all activities; each show method replaces it, and
	 * dissMissDialog clears it.
	 */
	private static Dialog cancel_dialog;
	private static TextView name_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature must run before any content is added, so this call has to stay
	    // ahead of setContentView below; moved later, the window rejects the feature request.
	    setFullScreen(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = this;
		// The canonical class name is the key under which this activity is registered and later
		// looked up, as CallSenderActivity is in the receiver.
		String className = getClass().getCanonicalName();
		// 主页的三个标签页不登记到 ZMApplication
        if (!className.equals("com.prinotor.kuaidi.PackageActivity")&&!className.equals("com.prinotor.kuaidi.DiscoveryActivity")&&!className.equals("com.prinotor.kuaidi.MeActivity")){
        	ZMApplication.getInstance().addActivity(className, this);
        }
		if (getLayout()!=0) {
            setContentView(getLayout());
		}
		// Must follow setContentView, because loadTitle searches the inflated layout; run earlier,
		// every lookup returns null.
		loadTitle();
		OnActCreate(savedInstanceState);
		
		IntentFilter intentfilter = new IntentFilter();
        // For package com.prinotor.kuaidi the action is "com.prinotor.kuaidi.command";
        // CommandReceiver checks the same string again before handling an intent.
        intentfilter.addAction(getPackageName() + ".command");
        // On API 33 and above a receiver must state whether it is exported. Not exported limits it
        // to broadcasts from this app. It is unregistered in onDestroy.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentfilter);
        }
	}
	/**
	 * Both branches remove the window title; true also sets FLAG_FULLSCREEN to hide the status
	 * bar.
	 */
	public void setFullScreen(boolean fullScreen) {
        // 去除窗口标题栏和状态栏
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
	public void showToast(Context ctx, String s) {
		ToastUtil.show(ctx, s);
	}


	/**
	 * Each id is looked up in the current content view; any that the layout lacks leaves its field
	 * null.
	 */
	private void loadTitle() {
		titleView=findViewById(R.id.title_RL_title_base);
		Title_Name = (TextView) findViewById(R.id.name_title_base);
		Left_RL = (RelativeLayout) findViewById(R.id.leftBtn_RL_title_base);
		Right_RL = (RelativeLayout) findViewById(R.id.rightBtn_RL_title_base);
		RightBtn_image = (ImageView) findViewById(R.id.rightBtn_image_title_base);
		LeftBtn_image = (ImageView) findViewById(R.id.leftBtn_image_title_base);
		Right_TV = (TextView) findViewById(R.id.rightBtn_text_title_base);
		buttomViewline= findViewById(R.id.buttomViewline_titlebase);
		// Only titleView decides titleLoaded; when it exists, the other title ids are expected to
		// be in the same layout, since Left_RL is used at once.
		if (titleView!=null) {
			Left_RL.setOnClickListener(this);
			titleLoaded=true;
		}
	}
	/**
	 * Guards the title helpers below, so a screen without the title bar can call them and nothing
	 * happens.
	 */
	private boolean titleLoaded=false;

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn_RL_title_base:
			finish();
			break;
		default:
			break;
		}
		OnViewClick(v);
	}

	public void TitleName(String Name) {
		if (titleLoaded) {
			Title_Name.setText(Name);
		}
	}
	public void TitleColor(int color) {
		if (titleLoaded) {
			Title_Name.setTextColor(color);
		}
	}
	
	public void TitleBgColor(int color) {
		if (titleLoaded) {
			titleView.setBackgroundColor(color);
		}
	}
	
	public void hideLeft() {
		if (titleLoaded) {
			Left_RL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the listener set in loadTitle; unless the new listener is this activity, the
	 * finish() in onClick no longer runs for that button. Unlike hideLeft, this has no titleLoaded
	 * check.
	 */
	public void leftOnClick(OnClickListener on) {
		Left_RL.setOnClickListener(on);
	}
	
	public void hideButtomLine() {
		if (titleLoaded) {
			buttomViewline.setVisibility(View.GONE);
		}
	}
	
	public void showRight() {
		if (titleLoaded) {
			Right_RL.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Not guarded by titleLoaded, so it needs a layout that includes the title bar.
	 */
	public void rightOnClick(OnClickListener on) {
		Right_RL.setOnClickListener(on);
	}

	public interface getDatas {
		public void Datas();
	}

	/**
	 * Like the other right-side and image helpers below, this skips the titleLoaded check and
	 * relies on the title views being present.
	 */
	public void rightTextView(String name, OnClickListener onclik) {
		Right_TV.setText(name);
		Right_TV.setOnClickListener(onclik);
	}

	/**
	 * TextView.setTextSize(float) reads the size in scaled pixels (sp), so 16 means 16sp.
	 */
	public void rightTextView(String name, int tvSize, OnClickListener onclik) {
		Right_TV.setText(name);
		Right_TV.setTextSize(tvSize);
		Right_TV.setOnClickListener(onclik);
	}

	public void rightTextView(String name, int tvSize, int tvColor,
			OnClickListener onclik) {
		Right_TV.setText(name);
		Right_TV.setTextColor(tvColor);
		Right_TV.setTextSize(tvSize);
		Right_TV.setOnClickListener(onclik);
	}

	public void showRightTextView() {
		Right_TV.setVisibility(View.VISIBLE);
	}

	public void showrightImageBtn() {
		RightBtn_image.setVisibility(View.VISIBLE);
	}

	public void rightImageBtn(int Background_ID) {
		RightBtn_image.setBackgroundResource(Background_ID);
	}
	public void leftImageBtn(int Background_ID) {
		LeftBtn_image.setBackgroundResource(Background_ID);
	}

	/**
	 * Returns null when the id is not in the layout, and then no listener is set.
	 */
	public View setViewClick(int resId, OnClickListener clickListener) {
		View view = findViewById(resId);
		if (view != null) {
			view.setOnClickListener(clickListener);
		}
		return view;
	}

	/**
	 * Uses this activity as the listener, so the click goes through onClick and then OnViewClick.
	 */
	public View setViewClick(int resId) {
		return setViewClick(resId, this);
	}

	/**
	 * Builds an explicit intent for another screen derived from this base class.
	 */
	public void startActivity(Class<? extends BaseActivity> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * Any dialog already up is dismissed first, so only one is ever tracked; the back key cancels
	 * this one, a touch outside does not.
	 */
	public static void showLodingDialog(Context activityContext) {
		if (cancel_dialog != null) {
			dissMissDialog();
		}
		cancel_dialog = new Dialog(activityContext,
				R.style.progressBar_LodingDialog);
		cancel_dialog.setContentView(R.layout.my_loding_dialog);
		name_dialog = (TextView) cancel_dialog
				.findViewById(R.id.textView_loding_dialog);
		name_dialog.setText("正在加载");
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		
		cancel_dialog.show();
	}

	/**
	 * Same as the overload above, but the caller supplies the label text.
	 */
	public static void showLodingDialog(Context activityContext,String text) {
		if (cancel_dialog != null) {
			dissMissDialog();
		}
		cancel_dialog = new Dialog(activityContext,
				R.style.progressBar_LodingDialog);
		cancel_dialog.setContentView(R.layout.my_loding_dialog);
		name_dialog = (TextView) cancel_dialog
				.findViewById(R.id.textView_loding_dialog);
		name_dialog.setText(text);
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}

	/**
	 * The layout must contain both button ids; the given listeners are the buttons' only handlers,
	 * so callers close the dialog themselves, for example with dissMissDialog.
	 */
	public static void showSystemDialog(Context activityContext, String title,
			String message, OnClickListener OnLeftClick,
			OnClickListener OnRightClick) {
		if (cancel_dialog != null) {
			dissMissDialog();
		}
		cancel_dialog = new Dialog(activityContext, R.style.DIY_Dialog);
		cancel_dialog.setContentView(R.layout.dialog_iphone_hint);
		TextView mTitle = (TextView) cancel_dialog
				.findViewById(R.id.dialog_iphone_title);
		mTitle.setText(title);
		TextView mMessage = (TextView) cancel_dialog
				.findViewById(R.id.dialog_iphone_message);
		mMessage.setText(message);
		Button mButton = (Button) cancel_dialog
				.findViewById(R.id.dialog_iphone_LeftBtn);
		mButton.setOnClickListener(OnLeftClick);
		Button mButton2 = (Button) cancel_dialog
				.findViewById(R.id.dialog_iphone_RightBtn);
		mButton2.setOnClickListener(OnRightClick);
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}

	/**
	 * viewID must be a layout that holds both LeftBtnID and RightBtnID, since both buttons are
	 * given listeners without a null check.
	 */
	public static void showDIYDialog(Context ctx, int viewID, int LeftBtnID,
			int RightBtnID, OnClickListener mLeftClickListener,
			OnClickListener mRightClickListener) {
		if (cancel_dialog != null) {
			dissMissDialog();
		}
		cancel_dialog = new Dialog(ctx, R.style.DIY_Dialog);
		cancel_dialog.setContentView(viewID);
		Button mButton = (Button) cancel_dialog.findViewById(LeftBtnID);
		mButton.setOnClickListener(mLeftClickListener);
		Button mButton2 = (Button) cancel_dialog.findViewById(RightBtnID);
		mButton2.setOnClickListener(mRightClickListener);
		cancel_dialog.setCancelable(true);
		cancel_dialog.setCanceledOnTouchOutside(false);
		cancel_dialog.show();
	}

	/**
	 * The no-network layout reuses the title-bar ids, which is why the title text and left button
	 * are found inside the dialog; the left button is hidden.
	 */
	public static void showNoNetWorkDialog(Context context,
			OnClickListener Retry_mClickListener) {
		if (cancel_dialog != null) {
			dissMissDialog();
		}
		cancel_dialog = new Dialog(context, R.style.No_Network_Dialog);
		cancel_dialog.setContentView(R.layout.no_network_dialog);
		TextView titleName = (TextView) cancel_dialog
				.findViewById(R.id.name_title_base);
		RelativeLayout titleLeft = (RelativeLayout) cancel_dialog
				.findViewById(R.id.leftBtn_RL_title_base);
		titleName.setText("无网络");
		titleLeft.setVisibility(View.GONE);
		Button mButton = (Button) cancel_dialog
				.findViewById(R.id.retry_no_network_dialog);
		mButton.setOnClickListener(Retry_mClickListener);
		cancel_dialog.setCancelable(true);
		cancel_dialog.show();
	}

	/**
	 * Same layout as showNoNetWorkDialog with a timeout title and a relabelled retry button; the
	 * back key does not cancel it, but a touch outside does.
	 */
	public static void showNetWorkErrorDialog(Context context,
			OnClickListener Reget_mClickListener) {
		if (cancel_dialog != null) {
			dissMissDialog();
		}
		cancel_dialog = new Dialog(context, R.style.No_Network_Dialog);
		cancel_dialog.setContentView(R.layout.no_network_dialog);
		TextView titleName = (TextView) cancel_dialog
				.findViewById(R.id.name_title_base);
		RelativeLayout titleLeft = (RelativeLayout) cancel_dialog
				.findViewById(R.id.leftBtn_RL_title_base);
		titleName.setText("请求数据超时");
		titleLeft.setVisibility(View.GONE);
		Button mButton = (Button) cancel_dialog
				.findViewById(R.id.retry_no_network_dialog);
		mButton.setText("重新请求数据");
		mButton.setOnClickListener(Reget_mClickListener);
		cancel_dialog.setCancelable(false);
		cancel_dialog.setCanceledOnTouchOutside(true);
		cancel_dialog.show();
	}

	/**
	 * Only a dialog that is currently showing is cancelled and cleared from the slot; any
	 * exception is swallowed, so every show method can call this without checking state.
	 */
	public static void dissMissDialog() {
		try {
			if (cancel_dialog != null && cancel_dialog.isShowing()) {
				cancel_dialog.cancel();
				cancel_dialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * For release "13" AndroidSystem becomes "Android13", with no space.
	 */
	public static void phone_Info() {
		Androidtype = android.os.Build.MODEL;
		AndroidLogo = android.os.Build.MANUFACTURER;
		AndroidSystem = "Android" + android.os.Build.VERSION.RELEASE;
	}
	
	@Override
	protected void onDestroy() {
	     
	    // Unregisters before super.onDestroy, pairing the registration made in onCreate.
	    if(receiver!=null){
	        unregisterReceiver(receiver);
	    }
	    super.onDestroy();
	}
	
	/**
	 * An inner class, so getPackageName, sendBroadcast and BaseActivity.this all refer to the
	 * activity that registered it.
	 */
	private class CommandReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
		@Override
        public void onReceive(Context context, Intent intent) {
            
                
                if (intent != null
                        && intent.getAction().equalsIgnoreCase(
                                getPackageName() + ".command")) {
                    // The cmd extra carries the JSON text of the message.
                    String command = intent.getStringExtra("cmd");
            
                    JSONTokener jsonParser = new JSONTokener(command);
                    Log.e("等待快递员接单", "支付价钱" + command);
                    if (command != null) {

                        try {

                            // A top-level value that is not a JSON object throws
                            // ClassCastException, caught below with parse errors.
                            JSONObject ret = (JSONObject) jsonParser
                                    .nextValue();
                            if (ret != null) {
                                // getString throws JSONException when message_type is missing,
                                // which ends handling of that message.
                                String type = ret.getString("message_type");
                                if (type != null && type.equals("0203")) {
                                    // optString yields "" for a missing key, so the notification
                                    // fields never fail here.
                                    String content = ret.optString("content");
                                    String orderId = ret.optString("orderId");
                                    String phone = ret.optString("phone");
                                    android.app.NotificationManager nm = 
                                            ZMApplication.getInstance().getNotificationManagerInstance();
                                    android.app.Notification notification = null;
                                    Intent intent_waiting = new Intent(
                                            BaseActivity.this,
                                            WaitingExpressActivity.class);
                                    intent_waiting.putExtra("isNotification",
                                            true);
                                    intent_waiting.putExtra("phone", phone);
                                    intent_waiting.putExtra("content", content);
                                    // A null or empty orderId is swapped for a fixed id, so the
                                    // waiting screen always receives a non-empty orderId extra.
                                    if (null == orderId
                                            || StringUtils.empty(orderId)) {
                                        orderId = "5645afeb0cf218cd8f63bb91";
                                    }
                                    intent_waiting.putExtra("orderId", orderId);
                                    // Request code 0 with FLAG_UPDATE_CURRENT means a later
                                    // message rewrites the extras of the same PendingIntent;
                                    // FLAG_ONE_SHOT lets it be sent only once.
                                    PendingIntent pi = PendingIntent
                                            .getActivity(
                                                    BaseActivity.this,
                                                    0,
                                                    intent_waiting,
                                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                                    // Both settings default to false when never saved, giving the
                                    // four builder branches below.
                                    boolean vibrate = (Boolean) SharedPreferencesUtils
                                            .getParam(BaseActivity.this,
                                                    "vibrate", false);

                                    boolean sound = (Boolean) SharedPreferencesUtils
                                            .getParam(BaseActivity.this,
                                                    "sound", false);
                                    // With vibrate true and sound false, the second branch runs:
                                    // pattern {0, 300} waits 0 ms and vibrates for 300 ms, with no
                                    // default sound.
                                    if (vibrate && sound) {
                                        notification = new Notification.Builder(
                                                BaseActivity.this)
                                                .setContentTitle("在么快递")
                                                .setAutoCancel(true)
                                                .setContentText(content)
                                                .setVibrate(
                                                        new long[] { 0, 300 })
                                                .setDefaults(
                                                        Notification.DEFAULT_SOUND)
                                                .setSmallIcon(
                                                        R.drawable.ic_launcher)
                                                .setContentIntent(pi).build();
                                    } else if (vibrate) {
                                        notification = new Notification.Builder(
                                                BaseActivity.this)
                                                .setContentTitle("在么快递")
                                                .setAutoCancel(true)
                                                .setContentText(content)
                                                .setVibrate(
                                                        new long[] { 0, 300 })
                                                .setSmallIcon(
                                                        R.drawable.ic_launcher)
                                                .setContentIntent(pi).build();
                                    } else if (sound) {
                                        notification = new Notification.Builder(
                                                BaseActivity.this)
                                                .setContentTitle("在么快递")
                                                .setAutoCancel(true)
                                                .setContentText(content)
                                                .setDefaults(
                                                        Notification.DEFAULT_SOUND)
                                                .setSmallIcon(
                                                        R.drawable.ic_launcher)
                                                .setContentIntent(pi).build();
                                    } else {
                                        notification = new Notification.Builder(
                                                BaseActivity.this)
                                                .setContentTitle("在么快递")
                                                .setAutoCancel(true)
                                                .setContentText(content)
                                                .setSmallIcon(
                                                        R.drawable.ic_launcher)
                                                .setContentIntent(pi).build();
                                    }

                                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                                    // The fixed id 2 makes each new message replace the previous
                                    // notification instead of adding another.
                                    nm.notify(2, notification);
                                    
                                } else if (type != null
                                        && type.equals("0006")) {
                                    // This branch requires refuseReason; without it, getString
                                    // throws and nothing is shown.
                                    String content = ret.getString("refuseReason");
                                    
                                    // Looks up the call-sender screen by the name it was
                                    // registered under; null means it is not open.
                                    Activity callSenderActivity = 
                                            ZMApplication.getInstance().getActivity("com.prinotor.kuaidi.CallSenderActivity");
                                    if (callSenderActivity!=null) {
                                        boolean topActivity = ZMApplication.getInstance().isTopActivity(callSenderActivity);
                                        // When the call-sender screen is on top, nothing is shown
                                        // and no refresh is sent.
                                        if (!topActivity) {
                                            // 说明此时用户不在打电话页面，弹出提示，刷新
                                            ToastUtil.show(context, content);
                                            Intent intentMain = new Intent();
                                            intentMain.putExtra("isRefreshSend", true);
                                            // Broadcast with isRefreshSend set to true; it is sent
                                            // only on the paths where the toast is shown.
                                            intentMain.setAction("com.prinotor.packageRefresh");
                                            sendBroadcast(intentMain);
                                        }
                                    }else{
                                        ToastUtil.show(context, content);
                                        Intent intentMain = new Intent();
                                        intentMain.putExtra("isRefreshSend", true);
                                        intentMain.setAction("com.prinotor.packageRefresh");
                                        sendBroadcast(intentMain);
                                    }
                                    
                                  
                                }
                                // Handled the same way as the previous branch, but the toast text
                                // comes from the content key.
                                if (type != null
                                        && type.equals("0003")) {
                                    String content = ret.getString("content");
                                    Activity callSenderActivity = 
                                            ZMApplication.getInstance().getActivity("com.prinotor.kuaidi.CallSenderActivity");
                                    if (callSenderActivity!=null) {
                                        boolean topActivity = ZMApplication.getInstance().isTopActivity(callSenderActivity);
                                        if (!topActivity) {
                                            // 说明此时用户不在打电话页面，弹出提示，刷新
                                            ToastUtil.show(context, content);
                                            Intent intentMain = new Intent();
                                            intentMain.putExtra("isRefreshSend", true);
                                            intentMain.setAction("com.prinotor.packageRefresh");
                                            sendBroadcast(intentMain);
                                        }
                                    }else{
                                        ToastUtil.show(context, content);
                                        Intent intentMain = new Intent();
                                        intentMain.putExtra("isRefreshSend", true);
                                        intentMain.setAction("com.prinotor.packageRefresh");
                                        sendBroadcast(intentMain);
                                    }
                                  
                                }
                            }

                        } catch (JSONException | ClassCastException e) {
                            // Malformed or unexpected messages are logged and dropped without user
                            // feedback.
                            e.printStackTrace();
                        }

                    }

                }
            
        }

    }
}
