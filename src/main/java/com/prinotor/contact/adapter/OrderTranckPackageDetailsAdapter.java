/*
 * Lists the tracking entries of an order, with each row showing a time and a content text from a
 * ServiceOrderContent. Position 0 is drawn in the system yellow colour and every other row in a
 * fixed gray. The time string becomes display text through DateUtil.getDatePoorString. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.model.ServiceOrderContent;
import com.prinotor.util.DateUtil;

import java.util.List;

public class OrderTranckPackageDetailsAdapter extends BaseAdapter {

	private List<ServiceOrderContent> listvalue;
	private Context mContext;

	public OrderTranckPackageDetailsAdapter(Context context,
			List<ServiceOrderContent> list) {
		this.mContext = context;
		this.listvalue = list;
	}

	@Override
	public int getCount() {
		return listvalue.isEmpty() ? 0 : listvalue.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoler viewholder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_ordertranck_packagedetails, null);
			viewholder = new ViewHoler();
			viewholder.tvTime = (TextView) view
					.findViewById(R.id.item_ordertranck_packagedetailsTvTime);
			viewholder.tvContent = (TextView) view
					.findViewById(R.id.item_ordertranck_packagedetailsTvCotent);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHoler) view.getTag();
		}
		// Colours are set in both branches because a recycled view from position 0 would otherwise
		// keep yellow text at a later position.
		if (position == 0) {
			viewholder.tvTime.setTextColor(mContext.getResources().getColor(R.color.system_yellow));
			viewholder.tvContent.setTextColor(mContext.getResources().getColor(R.color.system_yellow));
		} else {
			viewholder.tvTime.setTextColor(Color.rgb(150, 149, 147));
			viewholder.tvContent.setTextColor(Color.rgb(150, 149, 147));
		}
		// The row shows the entry's getContext text as its content.
		ServiceOrderContent serviceOrderContent = listvalue.get(position);
		String time = serviceOrderContent.getTime();
		String timeshow = DateUtil.getDatePoorString(time);
		viewholder.tvTime.setText(timeshow);
		viewholder.tvContent.setText(serviceOrderContent.getContext());
		return view;
	}

}
