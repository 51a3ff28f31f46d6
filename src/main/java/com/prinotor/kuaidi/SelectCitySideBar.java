/*
 * Draws the 26 letters in equal-height cells and turns touches into letter callbacks. choose holds
 * the highlighted cell, or -1 when none is highlighted. onTouchEvent sets it on down and move and
 * reports only when the finger reaches a different letter. Lifting or cancelling clears it, so the
 * same letter is reported again on the next touch.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar beside the city list. Touching or sliding over it reports the letter
 * under the finger (once per change of letter); the lists match the letter against their
 * one-letter index rows.
 */
public class SelectCitySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelectCitySideBar(Context context) {
		super(context);
		init();
	}

	public SelectCitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectCitySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#F39800") : Color.parseColor("#666666"));
			// The baseline sits a third of the text size below the cell centre, which puts the
			// glyph roughly in the middle of its cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For a 520 px bar each cell is 20 px, so y 130 gives 6.5, cut to 6, "G". The cast
		// truncates toward zero, so a point less than one cell above the top still maps to 0, "A".
		// A y at or past the height gives 26 or more and is skipped below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#33000000"));
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		}
		// Always consumes the event so that move and up events keep arriving after the down.
		return true;
	}
}
