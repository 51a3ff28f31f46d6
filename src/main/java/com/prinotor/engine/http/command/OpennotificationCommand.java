/*
 * Opens one notification by sending an asynchronous GET to the base notification address with the
 * given id appended as a path segment; the handler receives the result.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.util.URL_Utils;

public class OpennotificationCommand extends Command {
	
	public OpennotificationCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, "");
	}

	public void Excute(String zaimenotificationId) {
		String Url=URL_Utils.OPENNOTIFICATION+"/"+zaimenotificationId;
		httpClient.getAsync(mContext, Url, null, null,mHandler);
	}

}
