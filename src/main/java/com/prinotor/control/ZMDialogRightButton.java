/*
 * Dialog right button: the same as ZMButton except that its init, which every ZMButton constructor
 * calls, replaces the backgrounds with a grey disabled colour and right-hand dialog background and
 * mask resources.
 */
package com.prinotor.control;

import android.content.Context;
import android.util.AttributeSet;

import com.prinotor.kuaidi.R;

public class ZMDialogRightButton extends ZMButton {

	public ZMDialogRightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZMDialogRightButton(Context context) {
		super(context);
	}

	public ZMDialogRightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void init(Context context) {
		super.init(context);

		setBtnResId(R.color.grey_button2, R.layout.dlg_right_btn_bg, R.layout.dlg_right_btn_mask_bg);
	}
}
