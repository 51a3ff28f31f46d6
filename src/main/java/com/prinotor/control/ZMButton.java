/*
 * Press-highlight button built from an inflated layout that holds a text view with a mask view
 * drawn over it. A touch listener shows the mask on press while the button is enabled and hides it
 * when the touch ends. The listener returns false, so the touch is not consumed and other handlers
 * still receive it. Background resource ids live in fields so that subclasses and setBtnResId can
 * swap them, and setEnable applies the enabled or disabled one.
 */
package com.prinotor.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinotor.kuaidi.R;

public class ZMButton extends RelativeLayout {
	TextView button;
	View buttonMask;

	/**
	 * These are the defaults init reads. A subclass that overrides init sees them before replacing
	 * them, since field initialisers run before the constructor calls init.
	 */
	protected int buttonDisableResId = R.color.grey_button2;
	protected int buttonEnableResId = R.color.system_yellow;
	protected int maskResId = R.color.mask;
	/**
	 * Checked on ACTION_DOWN only: when false the mask stays hidden on press, while up and cancel
	 * still hide it.
	 */
	boolean enable = true;

	public ZMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ZMButton(Context context) {
		super(context);
		init(context);
	}

	public ZMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String atName = attrs.getAttributeName(i);
			// A resource reference such as "@color/x" gives its id here; a literal value gives 0.
			int resId = attrs.getAttributeResourceValue(i, 0);
			if (atName.equals("textColor")) {
				// Color.parseColor only accepts literal colours such as "#FF8800", so a reference
				// is read from the resources.
				int color = resId != 0 ? getResources().getColor(resId) : Color.parseColor(attrs.getAttributeValue(i));
				button.setTextColor(color);
			} else if (atName.equals("text")) {
				button.setText(resId != 0 ? getResources().getString(resId) : attrs.getAttributeValue(i));
			} else if (resId != 0 && atName.equals("textSize")) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resId));
			} else if (atName.equals("textSize")) {
				String value = attrs.getAttributeValue(i);
				float size = Float.parseFloat(value.substring(0, value.length() - 2));
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			}
		}
	}

	/**
	 * Clears the press highlight without changing the enabled state.
	 */
	public void onClick() {
		buttonMask.setVisibility(INVISIBLE);
	}

	void init(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.button, this);

		buttonMask = findViewById(R.id.button_mask);
		buttonMask.setBackgroundResource(maskResId);
		button = (TextView) findViewById(R.id.button_button);
		button.setBackgroundResource(buttonEnableResId);

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (enable && event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonMask.setVisibility(VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// The touch ends, on the button or off it: the mask goes.
					buttonMask.setVisibility(INVISIBLE);
				}

				return false;
			}
		});
	}

	/**
	 * Also hides the mask, so a press highlight left on screen is cleared when the state changes.
	 */
	public void setEnable(boolean newEnable) {
		enable = newEnable;
		if (enable) {
			button.setBackgroundResource(buttonEnableResId);
		} else {
			button.setBackgroundResource(buttonDisableResId);
		}

		buttonMask.setVisibility(INVISIBLE);
	}

	public boolean enable() {
		return enable;
	}

	public void setText(String title) {
		button.setText(title);
	}

	public void setRound() {
		setBtnResId(R.layout.corners_button_disable_bg, R.layout.corners_button_enable_bg, R.layout.corners_button_mask_bg);
	}

	// 设置按钮资源
	public void setBtnResId(int resIdDisable, int resIdEnable, int resIdMask) {
		buttonDisableResId = resIdDisable;
		buttonEnableResId = resIdEnable;
		maskResId = resIdMask;

		// Applies the new enabled background at once and resets the flag to enabled.
		setEnable(true);
	}
}
