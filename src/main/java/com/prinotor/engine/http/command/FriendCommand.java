/*
 * Adds a package to follow on behalf of a friend. It posts the order number, courier company,
 * note, the friend's mobile and name and a message, plus the logged-in shipper's id and the saved
 * zmUid. Before sending, a company display name is replaced by its code using two parallel lists
 * held by the application.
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
import java.util.List;
import java.util.Map;

public class FriendCommand extends Command {
	static String url = URL_Utils.FRIEND;

	public FriendCommand(Context context, ExHttpResponseHandler handler) {
		super(context, handler, url);
	}

	public void Excute(String orderNum, String companyId, String note, String friendMobile, String friendName,
			String leaveWord) {
		Map<String, String> params = new HashMap<String, String>();
		String shipperId = ZMApplication.getInstance().getUserInfo().getShipperId();
		String zmUid = (String) SharedPreferencesUtils.getParam(mContext, "zmUid", "");
		Log.e("添加包裹(添加关注)", "请求添加包裹(添加关注)" + zmUid);
		params.put("shipperId", shipperId);
		params.put("zmuaID", zmUid);
		params.put("orderNum", orderNum);
		ZMApplication zmappcx = ZMApplication.getInstance();
		List<String> zmExpressBrandCode = zmappcx.getZmExpressBrandCode();
		// Brand names and codes are matched by index: if companyId equals the i-th name, the i-th
		// code is sent instead. For example, names [A, B] with codes [a1, b1] turn "B" into "b1".
		// With no match, or when the code list is null, companyId is sent as given.
		if (zmExpressBrandCode != null) {
			int n = zmExpressBrandCode.size();
			for (int i = 0; i < n; i++) {
				if (companyId.equals(zmappcx.getExpressBrandName().get(i))) {
					companyId = zmappcx.getZmExpressBrandCode().get(i);
					// The loop stops at the first match, so a repeated name maps to its earliest
					// code.
					break;
				}
			}
		}
		params.put("companyId", companyId);
		params.put("note", note);
		params.put("friendMobile", friendMobile);
		params.put("friendName", friendName);
		params.put("leaveWord", leaveWord);

		ExRequestParams rp = new ExRequestParams(params);

		httpClient.postAsync(mContext, url, null, rp, null, mHandler);
	}

}
