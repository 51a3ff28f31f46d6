/*
 * Changes the note on a followed package entry. It posts focusId and the new note along with the
 * current shipper's id from the application and the zmUid saved in preferences.
 */
package com.prinotor.engine.http.command;

import android.content.Context;
import android.util.Log;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.Map;

/** 修改备注的接口 */
public class EditNoteCommand extends Command {
	static String url = URL_Utils.EDITNOTE;

	public EditNoteCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	/**
	 * focusId identifies the entry whose note is replaced; note is sent as given, with no length
	 * or null check here.
	 */
	public void Excute(String focusId, String note) {
		Map<String, String> params = new HashMap<String, String>();
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		params.put("zmuaID", zmUid);
		params.put("shipperId", shipperId);
		params.put("focusId", focusId);
		params.put("note", note);
		Log.e("修改包裹信息备注", "修改包裹信息备注" + params.toString());
		ExRequestParams rp = new ExRequestParams(params);
		httpClient.postAsync(mContext, url, null, rp, null, mHandler);
	}
}
