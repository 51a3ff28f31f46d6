/*
 * Dialog left button: a ZMButton whose overridden init, called from each ZMButton constructor,
 * swaps in a grey disabled colour and left-hand dialog background and mask resources.
 */
package com.prinotor.control;

import android.content.Context;
import android.util.AttributeSet;

import com.prinotor.kuaidi.R;

public class ZMDialogLeftButton extends ZMButton {

	public ZMDialogLeftButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZMDialogLeftButton(Context context) {
		super(context);
	}

	public ZMDialogLeftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void init(Context context) {
		super.init(context);

		setBtnResId(R.color.grey_button2, R.layout.dlg_left_btn_bg, R.layout.dlg_left_btn_mask_bg);
	}
}
