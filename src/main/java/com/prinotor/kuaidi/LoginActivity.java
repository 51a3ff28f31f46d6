/*
 * Logs a user in with a phone number and a 4-character SMS code. One shared TextWatcher enables
 * the login button for a valid phone plus a 4-character code, and enables the code button for a
 * valid phone while no countdown runs. Requesting a code starts a 30-second countdown, driven by a
 * one-shot Timer re-armed each second, and calls GetVerificationCode; a failed send ends the
 * countdown early. Login sends phone, code, push token and app uid through LoginCommand. It then
 * builds a UserInfo from the response data, stores it in ZMApplication, sets two refresh flags and
 * finishes.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;
import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.GetVerificationCode;
import com.prinotor.engine.http.command.LoginCommand;
import com.prinotor.model.H5UrlInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    ZMButton startBtn;
    ZMButton verifyPhoneNoBtn;
    RelativeLayout formatError;
    EditText phoneNoTextView;
    EditText verifyCodeTextView;
    /**
     * Seconds left in the code countdown; 0 means no countdown is running and the code button may
     * be enabled. The click handler, the countdown tick and the code response all write it.
     */
    int counter = 0;
    /**
     * Holds the pending one-shot tick so it can be cancelled before a new one is scheduled.
     */
    private Timer countdownTimer;
    private Context mContext;
    private TextView tvurl;
    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void OnActCreate(Bundle savedInstanceState) {
        TitleName(getResources().getString(R.string.login_activity_title));
        mContext = this;
        Intent intentDefult = getIntent();
        // When isSaveInfo is true, the phone extra is filled in at the end of this method.
        // textWatcher is attached before that setText, so the button states already reflect the
        // prefilled number.
        boolean isSaveInfo = intentDefult.getBooleanExtra("isSaveInfo",false);
        formatError = (RelativeLayout) findViewById(R.id.login_rlFormatError);
        phoneNoTextView = (EditText) findViewById(R.id.login_zmedittvPhoneNo);
        tvurl = (TextView) findViewById(R.id.login_tv_url);
        tvurl.setOnClickListener(this);
        verifyCodeTextView = (EditText) findViewById(R.id.login_zmedittvVerifyCode);

        phoneNoTextView.addTextChangedListener(textWatcher);
        verifyCodeTextView.addTextChangedListener(textWatcher);

        verifyPhoneNoBtn = (ZMButton) findViewById(R.id.login_zmbtnVerifyPhoneNo);
        verifyPhoneNoBtn.setEnable(false);
        verifyPhoneNoBtn.setText(getString(R.string.text_verify));
        verifyPhoneNoBtn.setOnClickListener(this);

        startBtn = (ZMButton) findViewById(R.id.login_zmbtnStartBtn);
        startBtn.setText(getString(R.string.text_login));
        startBtn.setRound();
        startBtn.setEnable(false);
        startBtn.setOnClickListener(this);

        // Asks for the soft keyboard on the phone field 500 ms after creation; the request is made
        // from this local Timer's thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        phoneNoTextView.getContext().getSystemService(Context.
                                INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneNoTextView, 0);
            }
        };
        timer.schedule(task,500);
        if(isSaveInfo ){
            String phone = intentDefult.getStringExtra("phone");
            phoneNoTextView.setText(phone);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String phoneNo = phoneNoTextView.getText().toString();
            String verifyCode = verifyCodeTextView.getText().toString();

            boolean isPhoneNo = StringUtils.isTelephone(phoneNo);
            // Login needs a phone that passes isTelephone and a code of exactly 4 characters; only
            // the length of the code is checked here.
            if(isPhoneNo && verifyCode.length() == 4) {
                startBtn.setEnable(true);
            } else {
                startBtn.setEnable(false);
            }

            // While counter is positive the code button stays disabled even if the phone is valid;
            // the countdown's final tick enables it directly.
            if(isPhoneNo && counter <= 0) {
                verifyPhoneNoBtn.setEnable(true);
            } else {
                verifyPhoneNoBtn.setEnable(false);
            }

            // The error banner uses a separate prefix check rather than isTelephone, so the banner
            // and the buttons are decided independently.
            formatError.setVisibility(StringUtils.isValidPhonePrefix(phoneNo)?View.GONE:View.VISIBLE);
        }
    };

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.login_zmbtnVerifyPhoneNo:
                // Requires counter to be exactly 0, matching the watcher's guard, so a tap during
                // a countdown does nothing.
                if(counter == 0 && StringUtils.isTelephone(phoneNoTextView.getText().toString())) {
                    // Trace: the label shows "30s" at once and counter drops to 29. Each later
                    // tick shows the current value and then decrements, so labels run 29s down to
                    // 1s, one second apart. The tick that finds 0 restores the text and enables
                    // the button about 30 s after the tap.
                    counter = 30;
                    verifyPhoneNoBtn.setText(counter+"s");
                    verifyPhoneNoBtn.setEnable(false);
                    counter--;

                    // Focus moves to the code field while the request is in flight.
                    verifyCodeTextView.requestFocus();
                    updateVerifyPhoneNoBtnText();
                    Log.e("前获取","登录前获取");
                    getVerificationCode(phoneNoTextView.getText().toString());

                }
                break;

            case R.id.login_zmbtnStartBtn:
                String phoneNo = phoneNoTextView.getText().toString();
                String verifyCode = verifyCodeTextView.getText().toString();
                Log.e("登录前获取","登录前获取");
                if(StringUtils.isTelephone(phoneNo)&&verifyCode.length() == 4){
                    // The push token and the app uid are stored under "Token" and "zmUid" before
                    // being sent with the login request.
                    String token= XGPushConfig.getToken(mContext);
                    SharedPreferencesUtils.setParam(mContext, "Token", token);

                    String uid = ZMApplication.getInstance().getAppUid();
                    SharedPreferencesUtils.setParam(mContext,"zmUid",uid);
                    Log.e("注册前获取UID和Token", "注册前获取UID和Token" + uid+",Token="+token);
                    login(phoneNo,verifyCode,token,uid);
                }
                break;

            case R.id.login_tv_url:
                // Opens the service agreement in H5Activity with the same title/url extras used
                // elsewhere.
                Intent intent = new Intent(mContext,H5Activity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", H5UrlInfo.getInstance().getZmprotocolURL());
                startActivity(intent);
                break;
        }
    }

    /**
     * Schedules one tick one second ahead; the tick runs on the UI thread. While counter is
     * positive, the tick shows the value, decrements it and calls this method again, so the
     * countdown is a chain of one-shot timers. At 0 it restores the label and enables the button.
     */
    void updateVerifyPhoneNoBtnText() {
        // A tick still pending from an earlier countdown is cancelled, so only one chain runs.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LoginActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(counter > 0) {
                            verifyPhoneNoBtn.setText(counter+"s");
                            counter--;
                            updateVerifyPhoneNoBtnText();
                        } else {
                            counter = 0;
                            verifyPhoneNoBtn.setText(getString(R.string.text_verify));
                            verifyPhoneNoBtn.setEnable(true);
                        }
                    }
                });
            }
        };
        countdownTimer.schedule(task,1000);
    }

    /**
     * 登录前获取验证码
     */
    private void getVerificationCode(String phone){
        // Only the "success" boolean matters. True maps to 200 and leaves the countdown running.
        // False maps to 405 and ends the countdown at once: counter is set to 0, the label is
        // restored and the button is enabled. The next pending tick then sees 0 and repeats only
        // that reset.
        GetVerificationCode CheckPhoneNo=new GetVerificationCode(mContext, new ExHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonvalue = new JSONObject(content);
                    String message = jsonvalue.optString("message");
                    boolean goon = jsonvalue.optBoolean("success");
                    int code = goon?200:405;
                    switch (code) {
                        case 200:
                            break;

                        default:
                            counter = 0;
                            verifyPhoneNoBtn.setText(getString(R.string.text_verify));
                            verifyPhoneNoBtn.setEnable(true);
                            ToastUtil.show(mContext, "发送失败");
                            break;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and the countdown runs to its end.
                    e.printStackTrace();
                }

            }

            // A transport failure only shows a toast; unlike a false success flag, it leaves the
            // countdown to run out before another code can be requested.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtil.show(mContext, "网络不好T_T");
            }
            
        });
        CheckPhoneNo.Excute(phone);
    }

    /**
     * 登录
     */
    private void login(final String phone, String captcha, String token, String zmUid){
        LoginCommand login=new LoginCommand(this, new ExHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("登陆后得到的个人信息值","登陆后得到的个人信息值："+content);
                final JSONObject jsonvalue;
                try {
                    jsonvalue = new JSONObject(content);
                    String message = jsonvalue.optString("message");
                    // Success is the numeric errorCode 200; a missing field reads as 0 through
                    // optInt and ends in the failure toast.
                    int code = jsonvalue.optInt("errorCode");
                    switch (code) {
                        case 200://正确验证
                            ToastUtil.show(mContext, "验证成功");
                            JSONObject jsonData = jsonvalue.optJSONObject("data");
                            // Each field is read with optString, so a missing key becomes an empty
                            // string instead of throwing.
                            String shipperId = jsonData.optString("shipperId");     //个人ID
                            String name = jsonData.optString("name");           //名字
                            String phoneNo = jsonData.optString("phoneNo");     //手机号码
                            String couponscount = jsonData.optString("couponscount");       //优惠券数量
                            String receivescount = jsonData.optString("receivescount");     //接件数 收
                            String luckyDrawscount = jsonData.optString("luckyDrawscount");
                            String notificationscount = jsonData.optString("notificationscount");    //未读
                            String freeDeliveryURL = jsonData.optString("freeDeliveryURL");
                            String feedbackURL = jsonData.optString("feedbackURL");
                            String sendscount = jsonData.optString("sendscount");          //发数
                            String avatarURI = jsonData.optString("avatarURI");             //头像
                            String gender = jsonData.optString("gender");                    //性别
                            String signature = jsonData.optString("signature");                  //个人签名

                            UserInfo userinfo = new UserInfo();
                            // Marked as logged in before saving, so isLogin on the stored object
                            // reports the new session.
                            userinfo.setLogin(true);
                            userinfo.setShipperId(shipperId);
                            userinfo.setName(name);
                            userinfo.setPhoneNo(phoneNo);
                            userinfo.setCouponscount(couponscount);
                            userinfo.setReceivescount(receivescount);
                            userinfo.setLuckyDrawscount(luckyDrawscount);
                            userinfo.setNotificationscount(notificationscount);
                            userinfo.setFreeDeliveryURL(freeDeliveryURL);
                            userinfo.setFeedbackURL(feedbackURL);
                            userinfo.setSendscount(sendscount);
                            userinfo.setAvatarURI(avatarURI);
                            userinfo.setGender(gender);
                            userinfo.setSignature(signature);
                            Log.e("登录成功后解析出来的 UserInfo","登录成功后解析出来的 UserInfo"+userinfo.toString());
                            // The phone typed on this screen replaces the server's phoneNo just
                            // before saving, so the stored number is the one used to log in.
                            userinfo.setPhoneNo(phone);
                            ZMApplication.getInstance().saveUserInfo(userinfo);
                            UserInfo getUserinfo = ZMApplication.getInstance().getUserInfo();
                            Log.e("保存到Application后取得的UserInfo", "保存到Application后取得的UserInfo" + getUserinfo.toString());

                            Log.e("保存后读取的个人信息值", "保存后读取的个人信息值" + ZMApplication.getInstance().getUserInfo().toString());
                            // After the user is saved, the flags stored under ReceivedRefresh and
                            // SentRefresh are set to true, and then the activity finishes back to
                            // its caller.
                            SharedPreferencesUtils.setParam(mContext, "ReceivedRefresh", true);
                            SharedPreferencesUtils.setParam(mContext, "SentRefresh", true);
                            LoginActivity.this.finish();
                            break;
                        default:
                            ToastUtil.show(mContext, "验证失败");
                            break;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged: no toast is shown and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure shows a toast; the phone and code stay in place, so login can
                // be tapped again.
                ToastUtil.show(mContext, "网络不好T_T");
            }

        });

        // Arguments go in the order phone, code, token, uid, which is the order Excute receives
        // them.
        login.Excute(phone, captcha, token, zmUid);
    }


}
