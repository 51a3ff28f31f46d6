/*
 * Composite view that inflates an address list layout into itself, keeps its title text view and
 * non-scrolling list, and binds a new ZMAddressListAdapter to the list. Every constructor calls
 * init first, so the child views exist before the attribute constructor reads the XML attributes.
 * Of those attributes, only text changes a view, by setting the title.
 */
package com.prinotor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotor.kuaidi.R;

public class ZMAddressList extends LinearLayout {

	ZMAddressListAdapter adapter;
	TextView title;
	NoScrollListView list;

	public ZMAddressList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ZMAddressList(Context context) {
		super(context);
		init(context);
	}

	public ZMAddressList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String atName = attrs.getAttributeName(i);
			if (atName.equals("textColor")) {
				attrs.getAttributeValue(i);
			} else if (atName.equals("text")) {
				title.setText(attrs.getAttributeValue(i));
			} else if (atName.equals("textSize")) {
				String value = attrs.getAttributeValue(i);
				Float.parseFloat(value.substring(0, value.length() - 2));
			}
		}
	}

	/**
	 * Inflating with this view as the root attaches the layout's children directly to it, which is
	 * why findViewById finds them on the next lines.
	 */
	void init(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.address_list, this);

		title = (TextView) findViewById(R.id.title);
		list = (NoScrollListView) findViewById(R.id.list);

		adapter = new ZMAddressListAdapter(context);
		list.setAdapter(adapter);
	}
}
