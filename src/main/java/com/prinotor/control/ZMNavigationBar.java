/*
 * Bar view that, on construction, gives itself layout params with a fixed height of 44 dip
 * converted to pixels, a wrap-content width and an opaque light grey background. All three
 * constructors run the same init.
 */
package com.prinotor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZMNavigationBar extends LinearLayout {
	/**
	 * Bar height in dip, not pixels; init converts it through ControlUtil.dip2px before setting
	 * params.height.
	 */
	static final float kHeight = 44;
	Context mContext;

	public ZMNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public ZMNavigationBar(Context context) {
		super(context);

		init(context);
	}

	public ZMNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public void setTitle(String title) {

	}

	public void setLeftBarButtonListener(ZMBarButtonListener listener, int resId, boolean isImage) {

	}

	public void setRightBarButtonListener(ZMBarButtonListener listener, int resId, boolean isImage) {

	}

	void init(Context context) {
		LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
		// a view has no layout params yet while it is being constructed
		if (params == null) {
			params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Both dimensions are overwritten here, so any width in existing params is replaced by
		// wrap-content.
		params.height = ControlUtil.dip2px(context, kHeight);
		params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

		setLayoutParams(params);

		setBackgroundColor(0xfff5f5f5);

		new TextView(context);
	}
}
