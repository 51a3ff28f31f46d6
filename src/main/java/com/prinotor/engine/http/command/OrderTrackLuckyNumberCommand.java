/*
 * Posts an order number together with a courier and sharing details to the server. Before sending,
 * a courier name is swapped for its brand code using two parallel lists held by the application
 * singleton.
 */
package com.prinotor.engine.http.command;

import android.content.Context;

import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.ExRequestParams;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.URL_Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTrackLuckyNumberCommand extends Command{
	
	static String url = URL_Utils.ORDERTRACKLUCKYNUMBER;
	 
	public OrderTrackLuckyNumberCommand(Context context,
			ExHttpResponseHandler handler) {
		super(context, handler, url);
	}
	
	public void Excute(String orderNum, String companyId, String note,
			String friendMobile, String friendName, String leaveWord,
			String focusId) {
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("orderNum", orderNum);
		ZMApplication zmappcx=ZMApplication.getInstance();
		List<String >list=zmappcx.getZmExpressBrandCode();
		// 将快递公司名称换成对应的品牌编码
		if(list!=null){
			// Index i in the code list matches index i in the name list. The first name equal to
			// companyId picks the code. If no name matches, or the code list is null, companyId is
			// sent unchanged. A null companyId throws here when the code list is non-empty.
			for(int i=0,len=list.size();i<len;i++){
				if(companyId.equals(zmappcx.getExpressBrandName().get(i))){
					companyId=list.get(i);
					break;
				}
			}
		}
		params1.put("companyId", companyId);
		params1.put("note", note);
		params1.put("friendMobile", friendMobile);
		params1.put("friendName", friendName);
		params1.put("leaveWord", leaveWord);
		params1.put("focusId", focusId);
		ExRequestParams params = new ExRequestParams(params1);
		httpClient.postAsync(mContext, url, null, params,
				null, mHandler);
	}
}
