/*
 * Stand-in for the AndBase library's AbPullToRefreshView (com.ab.view.pullview): a vertical container
 * around one scrolling view (a list). Pulling down while the list is at its top shows a header and,
 * once pulled far enough and released, calls the header listener; pulling up while the list is at its
 * bottom does the same with a footer and the footer listener. onHeaderRefreshFinish() and
 * onFooterLoadFinish() end a refresh or load and hide the header or footer.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

	private static final int NONE = 0;

	private static final int DOWN = 1;

	private static final int UP = 2;

	private final TextView mHeader;

	private final TextView mFooter;

	private final int mTouchSlop;

	/** Pull distance (px) that starts a refresh or load when released. */
	private final int mTrigger;

	private float mDownY;

	private int mPull = NONE;

	private boolean mRefreshing;

	private boolean mLoading;

	private OnHeaderRefreshListener mHeaderListener;

	private OnFooterLoadListener mFooterListener;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = bar(context);
		mFooter = bar(context);
	}

	private TextView bar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(0xFF666666);
		bar.setVisibility(GONE);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content shares the height with the header and footer while they show.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mFooterListener = listener;
	}

	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	public void onFooterLoadFinish() {
		mLoading = false;
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getRawY();
			mPull = NONE;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startPull(event.getRawY() - mDownY);
		}
		return mPull != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getRawY() - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mPull == NONE) {
				startPull(dy);
			}
			if (mPull == DOWN) {
				show(mHeader, dy, dy >= mTrigger ? "松开刷新" : "下拉刷新");
			} else if (mPull == UP) {
				show(mFooter, -dy, -dy >= mTrigger ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPull == DOWN && released && dy >= mTrigger) {
				mRefreshing = true;
				show(mHeader, mTrigger, "正在刷新...");
				mHeaderListener.onHeaderRefresh(this);
			} else if (mPull == UP && released && -dy >= mTrigger) {
				mLoading = true;
				show(mFooter, mTrigger, "正在加载...");
				mFooterListener.onFooterLoad(this);
			} else if (mPull == DOWN) {
				mHeader.setVisibility(GONE);
			} else if (mPull == UP) {
				mFooter.setVisibility(GONE);
			}
			mPull = NONE;
			break;
		}
		return true;
	}

	/** Starts a pull down or up once the finger has moved past the slop and the list cannot scroll that way. */
	private void startPull(float dy) {
		if (mRefreshing || mLoading) {
			return;
		}
		View content = getChildAt(1);
		if (dy > mTouchSlop && mHeaderListener != null && !content.canScrollVertically(-1)) {
			mPull = DOWN;
		} else if (dy < -mTouchSlop && mFooterListener != null && !content.canScrollVertically(1)) {
			mPull = UP;
		}
	}

	private void show(TextView bar, float pulled, String text) {
		bar.setText(text);
		bar.getLayoutParams().height = (int) Math.min(pulled, 2 * mTrigger);
		bar.setVisibility(VISIBLE);
		bar.requestLayout();
	}

	public interface OnHeaderRefreshListener {

		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {

		void onFooterLoad(AbPullToRefreshView view);
	}
}
