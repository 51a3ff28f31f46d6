/*
 * Builds its five star ImageViews in code during init. Each click listener captures its own score.
 * rating is the only state; showStars draws from it and getRating reads it. The listener is
 * optional and is called after the stars are redrawn.
 */
package com.prinotor.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinotor.kuaidi.R;

/**
 * Five tappable stars (ids myratingbarImage1..5). Tapping star n sets the rating to n, lights
 * stars 1..n (big_star_orange), greys the rest (big_star_gray) and reports n to the listener.
 * The rating starts at 0 with every star grey.
 */
public class MyRatingBar extends LinearLayout {

	public interface CahgeValueCallBack {
		void backValue(int score);
	}

	/**
	 * Each created star gets one of these ids, in order, so star i + 1 carries STAR_IDS[i].
	 */
	private static final int[] STAR_IDS = { R.id.myratingbarImage1, R.id.myratingbarImage2, R.id.myratingbarImage3,
			R.id.myratingbarImage4, R.id.myratingbarImage5 };

	private ImageView[] stars = new ImageView[STAR_IDS.length];
	private int rating;
	private CahgeValueCallBack changeListener;

	public MyRatingBar(Context context) {
		super(context);
		init(context);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		// Converts 4 dp to pixels with rounding: at density 2.0, 8.5 truncates to 8.
		int pad = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < STAR_IDS.length; i++) {
			// A final copy of i + 1 for the click closure; i itself can't be captured.
			final int score = i + 1;
			ImageView star = new ImageView(context);
			star.setId(STAR_IDS[i]);
			star.setPadding(pad, pad, pad, pad);
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rating is set before showStars so the redraw uses the new value.
					rating = score;
					showStars();
					if (changeListener != null) {
						changeListener.backValue(score);
					}
				}
			});
			stars[i] = star;
			addView(star, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		showStars();
	}

	private void showStars() {
		for (int i = 0; i < stars.length; i++) {
			// Index i lights when i < rating, so rating 3 colours indices 0 to 2 orange.
			stars[i].setImageResource(i < rating ? R.drawable.big_star_orange : R.drawable.big_star_gray);
		}
	}

	public void setChangeListener(CahgeValueCallBack listener) {
		changeListener = listener;
	}

	public int getRating() {
		return rating;
	}
}
