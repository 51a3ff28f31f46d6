/*
 * Binds notification records to list rows showing a subject, a digest, a creation time and an
 * unread marker. The first getView for a row inflates the layout and stores a ViewHolder in the
 * view's tag, and later calls reuse that holder. The read flag sets the marker's visibility, and
 * the creation-time string is parsed as a long and formatted by DateUtil.timeStampToDate.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.model.NotificationInfo;
import com.prinotor.util.DateUtil;

import java.util.List;

/**
 * 通知消息公告列表
 */
public class NotificationAdapter extends BaseAdapter {

	private List<NotificationInfo> list;
	private Context context;

	public NotificationAdapter(Context context, List<NotificationInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_messagelayout, null);
			mViewHolder.item_message_imgleft = (ImageView) convertView
					.findViewById(R.id.item_message_imgleft);
			mViewHolder.item_message_tvTitle = (TextView) convertView
					.findViewById(R.id.item_message_tvTitle);
			mViewHolder.item_message_tvtime = (TextView) convertView
					.findViewById(R.id.item_message_tvtime);
			mViewHolder.item_message_tvcontent = (TextView) convertView
					.findViewById(R.id.item_message_tvcontent);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		NotificationInfo notificationInfo = list.get(position);
		int isRead = notificationInfo.getRead();
		// A read flag of 0 shows the marker and 1 hides it; any other value leaves the visibility
		// that a recycled row already had.
		switch (isRead) {
		case 0:
			mViewHolder.item_message_imgleft.setVisibility(View.VISIBLE);
			break;
		case 1:
			mViewHolder.item_message_imgleft.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		mViewHolder.item_message_tvTitle.setText(notificationInfo.getSubject());
		mViewHolder.item_message_tvcontent.setText(notificationInfo
				.getDigest());

		// getCreateAt must hold a decimal long, or Long.valueOf throws NumberFormatException.
		String crateAt = DateUtil.timeStampToDate(Long.valueOf(notificationInfo.getCreateAt()));
		mViewHolder.item_message_tvtime.setText(crateAt);
		return convertView;
	}

	/**
	 * Holds the row's views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView item_message_imgleft;
		TextView item_message_tvTitle, item_message_tvtime,
				item_message_tvcontent;
	}
}
