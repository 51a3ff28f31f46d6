package com.prinotor.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.prinotor.kuaidi.R;

/**
 * Hour and minute wheels (ids pickerTimer_Hour, pickerTimer_Minute) for a pickup time. The
 * "upper limit" set by the callers is the earliest time that can be chosen: hours run from the
 * limit hour to 23, minutes from the limit minute to 59 while the limit hour is chosen and from 00
 * otherwise. Values are two-digit text ("08", "30").
 */
public class TimerPicker extends LinearLayout {

	private NumberPicker mHour;
	private NumberPicker mMinute;
	private int mHourLimit;
	private int mMinuteLimit;

	public TimerPicker(Context context) {
		this(context, null);
	}

	public TimerPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mHour = wheel(context, R.id.pickerTimer_Hour);
		mMinute = wheel(context, R.id.pickerTimer_Minute);
		mHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateMinutes();
			}
		});
		setRange(mHour, 0, 23);
		setRange(mMinute, 0, 59);
	}

	private NumberPicker wheel(Context context, int id) {
		NumberPicker picker = new NumberPicker(context);
		picker.setId(id);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		addView(picker, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Limits the wheel to min..max (shown as two digits), keeping the value where it can. */
	private static void setRange(NumberPicker picker, int min, int max) {
		int value = picker.getValue();
		picker.setDisplayedValues(null);
		picker.setMaxValue(max);
		picker.setMinValue(min);
		String[] labels = new String[max - min + 1];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = twoDigits(min + i);
		}
		picker.setDisplayedValues(labels);
		picker.setValue(Math.max(min, Math.min(max, value)));
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	private void updateMinutes() {
		setRange(mMinute, mHour.getValue() == mHourLimit ? mMinuteLimit : 0, 59);
	}

	public void setHourUpperlimitInitialValue(String hour) {
		mHourLimit = Integer.parseInt(hour);
		setRange(mHour, mHourLimit, 23);
		updateMinutes();
	}

	public void setMinuteUpperlimitInitialValue(String minute) {
		mMinuteLimit = Integer.parseInt(minute);
		updateMinutes();
	}

	public void setHourInitialValue(String hour) {
		mHour.setValue(Integer.parseInt(hour));
		updateMinutes();
	}

	public void setMinuteInitialValue(String minute) {
		mMinute.setValue(Integer.parseInt(minute));
	}

	public String getHuorValue() {
		return twoDigits(mHour.getValue());
	}

	public String getMinuteValue() {
		return twoDigits(mMinute.getValue());
	}
}
