/*
 * Scans a barcode with the camera and returns its text to the caller. The camera is opened in
 * onResume and released in onPause, and hasSurface tracks the preview surface so startPreview runs
 * once both exist, whichever comes first. Frames arrive one at a time through a one-shot callback.
 * Each frame is decoded as it is and, failing that, rotated a quarter turn, and a failed frame
 * re-arms the callback for the next one. A hit beeps and finishes with RESULT_SCANNED.
 */
package com.prinotor.kuaidi;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫描运单条码：相机预览帧交给 ZXing 解码，解出的单号以 extra "tvValue" 交回 AddPackageActivity。
 */
@SuppressWarnings("deprecation")
public class ScanPackageCode extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Not RESULT_OK: AddPackageActivity uses request code 1 for the system contact picker too, and
	 * reads a RESULT_OK answer for that code as a picked contact.
	 */
	public static final int RESULT_SCANNED = 2;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; onResume starts the preview only when the surface already
	 * exists, and otherwise surfaceCreated does it.
	 */
	private boolean hasSurface = false;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public int getLayout() {
		return R.layout.zxing_capture;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName("扫描条码");
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			showToast(this, "无法打开相机");
			finish();
			return;
		}
		camera.setDisplayOrientation(90);
		// one frame at a time: the next one is asked for after this one is decoded
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so that no further frame is requested from a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		Result result = decode(data, width, height);
		if (result == null) {
			// 竖屏拿着的条码在相机画面里是竖的，转 90 度再试
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[y * width + x];
				}
			}
			result = decode(rotated, height, width);
		}
		if (result != null) {
			beep();
			Intent intent = new Intent();
			intent.putExtra("tvValue", result.getText());
			setResult(RESULT_SCANNED, intent);
			finish();
		} else {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private Result decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset after every attempt, hit or miss, so state from one decode does not carry into
			// the next frame or the rotated retry.
			reader.reset();
		}
	}

	private void beep() {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		// create() answers null when the sound cannot be prepared
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	@Override
	public void OnViewClick(View v) {
	}
}
