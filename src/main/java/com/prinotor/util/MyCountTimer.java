/*
 * Counts down on a verification-code TextView. Each tick disables it and shows the whole seconds
 * left. On finish it restores the color, re-enables it, sets the end text from endStrRid, sets a
 * background and calls finishBack. The constructors without a duration use TIME_COUNT with
 * one-second ticks.
 */
package com.prinotor.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.interfaces.TimerFinishBackInterface;

/**
 * 倒数计时 
 */
public class MyCountTimer extends CountDownTimer {
	
	 /**
	  * 180000 ms is 180 seconds, shown on the first tick as about 179 or 180.
	  */
	 public static final int TIME_COUNT =180000;
	
	private TextView btn;

	private int  timingColor;
	
	private int normalColor;
	private  int  endStrRid;
	private TimerFinishBackInterface  finishBack  ;

	public MyCountTimer(long millisInFuture, long countDownInterval,
			TextView btn , int endStrRid , TimerFinishBackInterface  finishBack )
	{
		
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.endStrRid = endStrRid;
		this.finishBack = finishBack ;
		
	}
	
	public MyCountTimer(TextView btn , int endStrRid , TimerFinishBackInterface  finishBack ) 
	{
		
		super(TIME_COUNT, 1000);
		this.btn = btn;
		this.endStrRid = endStrRid;
		this.finishBack = finishBack ;
		
	}
	
	public MyCountTimer(TextView tv_varify,int  normalColor,int   timingColor, TimerFinishBackInterface  finishBack) {
		
		// Delegates to the two-argument constructor, so the end text is R.string.action_settings.
		this(tv_varify,finishBack);
		this.normalColor= normalColor;
		this.timingColor = timingColor ;
		this.finishBack = finishBack ;

	}
	
	
  public MyCountTimer(TextView tvNotifial, TimerFinishBackInterface timerFinishBack) {
		super(TIME_COUNT, 1000);
		this.btn = tvNotifial;
		this.endStrRid = R.string.action_settings;
		this.finishBack = timerFinishBack ;
	}

	
	@Override
	public void onFinish() {
		// Colors left at their default 0 skip the color change.
		if(normalColor > 0){
			btn.setTextColor(normalColor);
		}
		if( finishBack != null  )
			finishBack.finish();    //执行回调
		btn.setText(endStrRid);
		btn.setEnabled(true);
		btn.setBackgroundResource(R.drawable.addpackage_collapse);
		
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		if(timingColor > 0 ){
			btn.setTextColor(timingColor);
		}
		
		btn.setEnabled(false);
		// Integer division truncates, so 59500 ms left shows 59.
		btn.setText("获取验证码"+"(" + millisUntilFinished / 1000 + ")");

	}
}
