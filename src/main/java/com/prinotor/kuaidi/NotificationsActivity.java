/*
 * Lists the user's notifications fetched from the server by shipper id and opens each one's web
 * page when tapped. A tap sets the application's notification count to "0", opens the page with
 * the item's subject and URL, and reports the item's id as opened. The list is loaded once at
 * creation; after the first tap, isSelector makes every later onResume load it again. An empty
 * result shows a placeholder in place of the list, and an error code or network failure shows a
 * toast.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotor.contact.adapter.NotificationAdapter;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.NotificationsCommand;
import com.prinotor.engine.http.command.OpennotificationCommand;
import com.prinotor.model.NotificationInfo;
import com.prinotor.model.UserInfo;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面
 */
public class NotificationsActivity extends BaseActivity
{
	private Context mContext;
	private ListView listview;
	private List<NotificationInfo> list;
	private LinearLayout llNoDataLL;
	private TextView tv_noDataValue;
	private NotificationAdapter myAdapter;
	/**
	 * Set to true on the first item tap and never reset, so from then on every return to this
	 * screen loads the list again. It starts false, so the first display does not fetch twice.
	 */
	private boolean isSelector;

	@Override
	public int getLayout()
	{
		return R.layout.activity_notification;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState)
	{
		mContext = this;
		TitleName("消息");
		listview = (ListView) findViewById(R.id.notification_listview);
		llNoDataLL = (LinearLayout) findViewById(R.id.noDataLL);
		tv_noDataValue = (TextView) findViewById(R.id.noDatatvValue);
		tv_noDataValue.setText("还没有消息呢...");
		// The list field is filled asynchronously by the response handler; item clicks look up
		// entries in that field by position.
		getnotification();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// 打开消息详情网页，并标记为已读
				ZMApplication.getInstance().setNotificationscount("0");
				 Intent in = new Intent(mContext, H5Activity.class);
				 in.putExtra("title", list.get(position).getSubject());
				 in.putExtra("url", list.get(position).getUrl());
				 startActivity(in);
				 // The open report is sent after the detail page is started, using the tapped
				 // item's id.
				 opennotificationCommand(list.get(position).getId());
				 isSelector=true;
				
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isSelector){
			getnotification();
		}
	}
	@Override
	public void OnViewClick(View v)
	{
		switch (v.getId())
		{
		default:
			break;
		}

	}

	/**
	 * 获取消息内容
	 */
	private void getnotification
	()
	{
		NotificationsCommand command = new NotificationsCommand(mContext, new ExHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				// The error code is read as a string and compared with "200"; any other value goes
				// to the toast branch.
				final String status = GsonUtils.code(content, "errorCode");
				if(status.equals("200")) {
					JSONObject jsonobjcontent = null;
					try {
						jsonobjcontent = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject jsontoObjectvalue = jsonobjcontent
							.optJSONObject("data");

					JSONArray jsonarray = jsontoObjectvalue
							.optJSONArray("zaimenotifications");
					list = new ArrayList<NotificationInfo>();
					NotificationInfo mNotificationInfo = null;

					// Each array entry becomes one NotificationInfo. The read flag turns an empty
					// value into 0, so "" gives 0 and "1" gives 1.
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsontoObject = jsonarray.optJSONObject(i);
						mNotificationInfo = new NotificationInfo();
						//消息ID
						mNotificationInfo.setId(jsontoObject
								.optString("id"));
						//用户编号
						mNotificationInfo.setUserId(jsontoObject
								.optString("userId"));
						//消息类型
						mNotificationInfo.setGenre(jsontoObject
								.optString("genre"));
						//阅读状态
						mNotificationInfo.setRead(Integer
								.valueOf(StringUtils.empty(jsontoObject
										.optString("read")) ? "0"
										: jsontoObject.optString("read")));
						//消息摘要
						mNotificationInfo.setDigest(jsontoObject
								.optString("digest"));
						//消息主题
						mNotificationInfo.setSubject(jsontoObject
								.optString("subject"));
						//消息创建时间
						mNotificationInfo.setCreateAt(jsontoObject
								.optString("createAt"));
						//消息详情网页
						mNotificationInfo.setUrl(jsontoObject
								.optString("url"));
						list.add(mNotificationInfo);
					}

					// A list with no entries swaps in the "还没有消息呢..." placeholder; otherwise a new
					// adapter is created for the fresh list on every load.
					if (list.isEmpty() || list.size() == 0) {
						llNoDataLL.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					} else {
						llNoDataLL.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						myAdapter = new NotificationAdapter(mContext,
								list);
						listview.setAdapter(myAdapter);
					}

				}
				//当状态不是200时，显示错误信息
				else
				{
					// The server's "message" text is shown as the toast for any code other than
					// 200.
					ToastUtil.show(mContext,
							GsonUtils.code(content, "message"));
					}

			}
				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					// A failed request shows a fixed network toast and leaves the list as it was.
					ToastUtil.show(mContext,"网络不好T_T");
				}
			});
		UserInfo  getUserinfo=ZMApplication.getInstance().getUserInfo();
		Log.e("获取消息列表的时候 Application后取得的UserInfo",getUserinfo.toString());
		// The request is keyed by the shipper id currently held in the application's UserInfo.
		command.Excute(getUserinfo.getShipperId());
	}
	
	/**
	 * Reports one notification as opened by its id; the reply is only logged, and a failure is
	 * passed to the base handler without any message on screen.
	 */
	private void opennotificationCommand(String zaimenotificationId){
		OpennotificationCommand command = new OpennotificationCommand(mContext, new ExHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				Log.e("消息列表",content);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
			}});
		Log.e("打开消息列表的时候 Application后取得的UserInfo",ZMApplication.getInstance().getUserInfo().toString());
		command.Excute(zaimenotificationId);
	}
}
