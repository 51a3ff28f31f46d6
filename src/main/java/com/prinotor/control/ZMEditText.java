package com.prinotor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text input field (search boxes, name editing); a plain EditText.
 */
public class ZMEditText extends EditText {

	public ZMEditText(Context context) {
		super(context);
	}

	public ZMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
