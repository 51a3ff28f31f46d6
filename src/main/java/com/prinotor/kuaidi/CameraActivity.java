/*
 * Runs a live back-camera preview; a shutter tap or an album pick shows a photo and asks for its
 * weight. currentFile is non-null while a photo awaits its weight, and that blocks a second
 * capture. Each accepted item is added to DataCenter's shared stuffList. The camera opens in
 * onResume and is released in onPause. The preview starts once both the camera and the surface
 * exist. Go saves the first item's image path and moves on to SelectAddressActivity.
 */
package com.prinotor.kuaidi;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinotor.control.ZMButton;
import com.prinotor.kuaidi.common.DataCenter;
import com.prinotor.kuaidi.common.StuffInfo;
import com.prinotor.util.BitmapUtil;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 拍摄要寄送的物品（旧版寄件流程）：每拍一件（或从相册选一张）估计它的重量，攒够后进入寄件页面。
 * extra "isFirst" 为 true 时从头开始，清掉之前拍的物品。
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Request code that marks the album pick in onActivityResult.
	 */
	private static final int REQUEST_ALBUM = 0xF3;
	/**
	 * Upper limit for an entered weight; a larger entry is refused.
	 */
	private static final float MAX_WEIGHT = 50;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * The surface and the camera arrive in either order; whichever comes second starts the
	 * preview.
	 */
	private boolean hasSurface = false;
	/**
	 * Path of the photo being weighed; null while the live preview is showing.
	 */
	private String currentFile;

	private ImageView image, imgLatest;
	private TextView tvNote, tvStuffCount, tvTooHeavy;
	private RelativeLayout rlStuffCountBlock, rlWeightDlg;
	private EditText etInputWeight;

	@Override
	public int getLayout() {
		return R.layout.activity_camera;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		if (getIntent().getBooleanExtra("isFirst", false)) {
			DataCenter.getInstance().restStuff();
		}
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		holder = preview.getHolder();
		holder.addCallback(this);
		image = (ImageView) findViewById(R.id.camera_image);
		imgLatest = (ImageView) findViewById(R.id.camera_imgLatest);
		tvNote = (TextView) findViewById(R.id.camera_tvNote);
		tvStuffCount = (TextView) findViewById(R.id.camera_tvStuffCount);
		tvTooHeavy = (TextView) findViewById(R.id.camera_tvTooHevey);
		rlStuffCountBlock = (RelativeLayout) findViewById(R.id.camera_RlstuffCountBlock);
		rlWeightDlg = (RelativeLayout) findViewById(R.id.camera_RlWeight_dlg);
		etInputWeight = (EditText) findViewById(R.id.camera_etInputWeight);
		int[] clickIds = { R.id.camera_imgClose, R.id.camera_imgTakePhoto, R.id.camera_imgSelect,
				R.id.camera_imgGo, R.id.camera_imgDiscard, R.id.camera_ZmleftbtnUnknowBtn,
				R.id.camera_ZmRightbtnokBtn };
		for (int id : clickIds) {
			setViewClick(id);
		}
		// When not starting over, this shows the count and thumbnail of items kept from before.
		showStuffs();
		// Puts the screen in preview mode; the camera is still null here, so no preview starts
		// yet.
		closePhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failing open throws, or may give null; both lead to the toast and no preview.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			ToastUtil.show(this, "无法打开相机");
			return;
		}
		// Rotates the preview 90 degrees for the portrait screen.
		camera.setDisplayOrientation(90);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Releasing on every pause frees the camera for other apps; onResume opens it again.
		if (camera != null) {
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
		// Only the flag is cleared; the camera itself is released in onPause.
		hasSurface = false;
	}

	@Override
	public void OnViewClick(View v) {
		if (v instanceof ZMButton) {
			((ZMButton) v).onClick();
		}
		switch (v.getId()) {
		case R.id.camera_imgClose:
			finish();
			break;
		case R.id.camera_imgTakePhoto:
			// Refuses a capture while a photo awaits its weight; takePicture stops the preview,
			// and closePhoto restarts it.
			if (camera != null && currentFile == null) {
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						savePhoto(data);
					}
				});
			}
			break;
		case R.id.camera_imgSelect:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		case R.id.camera_imgDiscard:
			closePhoto();
			break;
		case R.id.camera_ZmleftbtnUnknowBtn:// 不知道重量
			// An item of unknown weight is stored with weight 0.
			addStuff(0);
			break;
		case R.id.camera_ZmRightbtnokBtn:
			float weight;
			// An empty or non-numeric entry such as "abc" shows a toast and adds nothing.
			try {
				weight = Float.parseFloat(etInputWeight.getText().toString().trim());
			} catch (NumberFormatException e) {
				ToastUtil.show(this, "请输入物品重量");
				break;
			}
			// 50 itself is accepted; 50.5 shows the warning and keeps the weight dialog open.
			if (weight > MAX_WEIGHT) {
				tvTooHeavy.setVisibility(View.VISIBLE);
			} else {
				addStuff(weight);
			}
			break;
		case R.id.camera_imgGo:
			// At least one item is required; finish keeps Back from returning to the camera.
			if (DataCenter.getInstance().stuffList.isEmpty()) {
				ToastUtil.show(this, "请先拍摄要寄送的物品");
			} else {
				SharedPreferencesUtils.setParam(this, "photoUrl", DataCenter.getInstance().stuffList.get(0).imageFile);
				startActivity(new Intent(this, SelectAddressActivity.class));
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an album result that carries a uri is handled; an empty resolved path is ignored.
		if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			String path = BitmapUtil.UriConversionAbsoluteURL(this, data.getData());
			if (!StringUtils.empty(path)) {
				showPhoto(path);
			}
		}
	}

	/**
	 * Writes the JPEG bytes from the camera to a timestamped file in an app folder on external
	 * storage.
	 */
	private void savePhoto(byte[] data) {
		File folder = new File(Environment.getExternalStorageDirectory(), "prinotor_kuaidi");
		folder.mkdirs();
		File file = new File(folder, "stuff" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			ToastUtil.show(this, "照片保存失败");
			// takePicture stopped the preview, so it is restarted when the save fails.
			camera.startPreview();
			return;
		}
		showPhoto(file.getAbsolutePath());
	}

	/** Shows the photo of the current item and asks for its weight. */
	private void showPhoto(String path) {
		// Setting this blocks further captures until the item is added or discarded.
		currentFile = path;
		image.setImageBitmap(BitmapUtil.getSmallBitmap(path, 800, 800));
		image.setVisibility(View.VISIBLE);
		etInputWeight.setText("");
		tvTooHeavy.setVisibility(View.GONE);
		rlWeightDlg.setVisibility(View.VISIBLE);
		tvNote.setText(R.string.camera_note_weight);
	}

	/** Back to the live preview for the next item. */
	private void closePhoto() {
		// Clearing the path allows the next capture; the preview restarts if the camera is open.
		currentFile = null;
		image.setVisibility(View.GONE);
		rlWeightDlg.setVisibility(View.GONE);
		tvNote.setText(R.string.camera_note);
		if (camera != null) {
			camera.startPreview();
		}
	}

	private void addStuff(float weight) {
		// The item takes the path shown, whether it came from the camera or the album.
		DataCenter.getInstance().stuffList.add(new StuffInfo(currentFile, weight));
		showStuffs();
		closePhoto();
	}

	private void showStuffs() {
		List<StuffInfo> stuffs = DataCenter.getInstance().stuffList;
		if (stuffs.isEmpty()) {
			rlStuffCountBlock.setVisibility(View.GONE);
			imgLatest.setVisibility(View.GONE);
		} else {
			tvStuffCount.setText(String.valueOf(stuffs.size()));
			rlStuffCountBlock.setVisibility(View.VISIBLE);
			// The thumbnail shows the most recently added item.
			imgLatest.setImageBitmap(BitmapUtil.getSmallBitmap(
					stuffs.get(stuffs.size() - 1).imageFile, 200, 200));
			imgLatest.setVisibility(View.VISIBLE);
		}
	}
}
