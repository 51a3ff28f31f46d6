/*
 * Reacts to a received message by reading two boolean switches from the shared preferences held by
 * ShareInstance. If the switches are on, it vibrates for two seconds and plays the receivedmessage
 * sound. The JSON message itself is only logged and does not change what happens.
 */
package com.prinotor.kuaidi.service.processor;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.prinotor.kuaidi.R;
import com.prinotor.util.ShareInstance;

import org.json.JSONObject;

public class ReceiveOrdersProcessor implements MessageProcessor{
	private static final String TAG="ReceiveOrdersProcessor";
	Context context;
	JSONObject json;
	public ReceiveOrdersProcessor(JSONObject json,Context context) {
		this.json=json;
		this.context=context;
	}
	/**
	 * 在这里处在收到接单消息时的通知处理，如铃声提醒等
	 */
	public void process() {
		Log.d(TAG, "process : "+json);
		
		// Both switches default to false, so nothing happens until a preference has been written
		// as true.
		SharedPreferences sp = ShareInstance.getInstance(context).getSp();
		Boolean vibrate = sp.getBoolean("vibrate", false); // 震动
		
		if(vibrate){
			Log.d(TAG, "vibrate");
			((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(2000);
		}
		
		Boolean sound = sp.getBoolean("sound", false); //声音
		if(sound){
			Log.d(TAG, "sound");
			// A new player is created on each call, so several messages in a row each start their
			// own sound.
			MediaPlayer player = MediaPlayer.create(context, R.raw.receivedmessage);
			player.start();
		}
	}

}
