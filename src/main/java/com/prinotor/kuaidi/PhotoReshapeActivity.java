/*
 * Shows the picture named by the "ImagePath" extra in a ClipImageLayout so the user can crop it,
 * after decoding it at reduced size and turning it upright by its EXIF orientation. On confirm,
 * the clipped region is written by a background thread to a timestamped file in a prinotorKuaidi
 * folder on external storage. The thread then posts message 1 to mHandler, which returns the path
 * under "mClipImagefilePath" with result code 5003 and finishes. The shared field filePath carries
 * the path from the save thread to the handler.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.util.BitmapUtil;
import com.prinotor.view.shear.ClipImageLayout;

import java.io.File;
import java.io.IOException;

public class PhotoReshapeActivity extends BaseActivity {

	private Context mContext;

	private ImageView cancel;
	private TextView confirm;
	private ClipImageLayout mClipImageLayout;
	public ImageView picture;
	private String ImagePath;
	private Bitmap bitmap;
	private String filePath;
	float oldDist;

	@Override
	public int getLayout() {
		// The bitmap is prepared before the layout id is returned and is handed over through
		// ClipImageLayout's static setter; if decoding gives null, the activity finishes instead.
		setInitImage();
		return R.layout.activity_photo_reshape;
	}
	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext = this;
		cancel = (ImageButton) findViewById(R.id.PhotoReshape_ShutDown_Btn);
		cancel.setOnClickListener(this);
		confirm = (TextView) findViewById(R.id.PhotoReshape_sunMit_Btn);
		confirm.setOnClickListener(this);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.PhotoReshape_ClipImageLayout);
	}
	
	private void setInitImage() {
		ImagePath = getIntent().getStringExtra("ImagePath");
		// Requests a reduced decode with 500 by 500 as the size arguments; only a non-null result
		// is rotated and shown.
		Bitmap mBitmap = BitmapUtil.getSmallBitmap(ImagePath, 500, 500);
		if (mBitmap != null) {
			int degree = getBitmapDegree(ImagePath);
			ClipImageLayout.setBitmap(rotateBitmapByDegree(mBitmap, degree));

		} else {
			finish();
		}
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.PhotoReshape_ShutDown_Btn:
			finish();
			break;
		case R.id.PhotoReshape_sunMit_Btn:
			// 获得截图
			bitmap = mClipImageLayout.clip();
			SaveImageFile(bitmap);
			break;
		}
	}

	/**
	 * Message 1 comes from the save thread after the file is written, and control returns to the
	 * caller with the saved path.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// filePath is assigned on the save thread before message 1 is sent, so it is set
				// by the time this runs.
				if(filePath!=null){
					Intent insumit=new Intent(mContext, PersonalInfoActivity.class);
					insumit.putExtra("mClipImagefilePath", filePath);
					setResult(5003,insumit);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270. Any other tag value, and an IOException
	 * while reading, leave the result at 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,

					ExifInterface.ORIENTATION_NORMAL);
			/**
			 * ORIENTATION_ROTATE_90：x轴垂直于底边，y轴平行于底边，x轴正方向和y轴负方向为90度
			 * ORIENTATION_ROTATE_180：x轴平行于底边，y轴平行于底边，x轴负方向和y轴负方向为180度 *
			 * ORIENTATION_ROTATE_270：x轴垂直于底边，y轴平行于底边，x轴负方向和y轴正方向为270度 *
			 * ORIENTATION_NORMAL：0度
			 */
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:

				degree = 90;

				break;

			case ExifInterface.ORIENTATION_ROTATE_180:

				degree = 180;

				break;

			case ExifInterface.ORIENTATION_ROTATE_270:

				degree = 270;

				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 旋转图片 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {

		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The identity check keeps the source from being recycled when createBitmap returns the
		// same object, as it can for a 0-degree rotation.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/*** 命名并且保存图片 */
	private void SaveImageFile(final Bitmap bitmap) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String folderName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + "prinotorKuaidi";
				Long timetick = System.currentTimeMillis();
				// The millisecond timestamp gives each save its own name, for example
				// prinotorKuaidi/avatar<millis>.bmp.
				filePath = folderName + "/avatar" + timetick + ".bmp";
				File folder = new File(folderName);
				if (!folder.exists()) {
					// mkdir creates only this last folder level.
					folder.mkdir();
				}
				File avatar = new File(filePath);// 每次存储一次 创建一个新文件
				// A file with the same name exists only if two saves land in the same millisecond;
				// it is removed before writing.
				if (avatar.exists()) {
					try {
						avatar.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					ImageUtil.compressBitmapToFile(bitmap, filePath);
					bitmap.recycle();
				}
				Message msg = mHandler.obtainMessage(1);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
