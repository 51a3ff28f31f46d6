package com.prinotor.view.shear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar crop view: shows the bitmap given to setBitmap (which must be called before the view is
 * made) under a fixed square frame, centred, 20 dp in from the narrower side. One finger drags
 * the picture, two fingers zoom it; the picture always covers the whole frame. clip() returns the
 * part of the picture inside the frame, at the shown scale.
 */
public class ClipImageLayout extends RelativeLayout {

	private static Bitmap sBitmap;

	private Bitmap mBitmap;
	private ImageView mImageView;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private int mPadding;
	private boolean mPlaced;
	private float mLastX;
	private float mLastY;

	public static void setBitmap(Bitmap bm) {
		sBitmap = bm;
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmap = sBitmap;
		mPadding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setImageBitmap(mBitmap);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				keepFrameCovered();
				return true;
			}
		});
	}

	/** The square crop frame in this view's coordinates. */
	private Rect frame() {
		int size = Math.min(getWidth(), getHeight()) - 2 * mPadding;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mPlaced && mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			// First layout: scale the picture to cover the frame and centre it.
			mPlaced = true;
			Rect f = frame();
			float scale = Math.max((float) f.width() / mBitmap.getWidth(), (float) f.height() / mBitmap.getHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
					(getHeight() - mBitmap.getHeight() * scale) / 2);
			mImageView.setImageMatrix(mMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		int last = event.getPointerCount() - 1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepFrameCovered();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continue the drag from a finger that stays down.
			last = event.getActionIndex() == 0 ? 1 : 0;
			break;
		}
		mLastX = event.getX(last);
		mLastY = event.getY(last);
		return true;
	}

	/** Scales up and moves the picture as needed so that it covers the frame. */
	private void keepFrameCovered() {
		Rect f = frame();
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		if (r.width() < f.width() || r.height() < f.height()) {
			float s = Math.max(f.width() / r.width(), f.height() / r.height());
			mMatrix.postScale(s, s, f.exactCenterX(), f.exactCenterY());
			r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(r);
		}
		float dx = 0;
		float dy = 0;
		if (r.left > f.left) {
			dx = f.left - r.left;
		} else if (r.right < f.right) {
			dx = f.right - r.right;
		}
		if (r.top > f.top) {
			dy = f.top - r.top;
		} else if (r.bottom < f.bottom) {
			dy = f.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}

	/** Returns a new bitmap holding the part of the picture inside the frame. */
	public Bitmap clip() {
		Rect f = frame();
		Bitmap result = Bitmap.createBitmap(f.width(), f.height(), Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix(mMatrix);
		m.postTranslate(-f.left, -f.top);
		new Canvas(result).drawBitmap(mBitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** Dims everything outside the frame and draws the frame's border. */
	private class FrameView extends View {
		private Paint mPaint = new Paint();

		FrameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Rect f = frame();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#AA000000"));
			canvas.drawRect(0, 0, getWidth(), f.top, mPaint);
			canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mPaint);
			canvas.drawRect(0, f.top, f.left, f.bottom, mPaint);
			canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(f, mPaint);
		}
	}
}
