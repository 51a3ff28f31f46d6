/*
 * Camera screen for an avatar photo that feeds PhotoReshapeActivity with either a newly shot JPEG
 * or an image picked from the gallery, then finishes so the crop result is forwarded to this
 * screen's caller. The camera lives with the surface: surfaceCreated opens it, starts the preview
 * and starts a 100 ms timer that requests autofocus, and surfaceDestroyed stops the timer before
 * releasing the camera. The prinotor_kuaidi folder links capture to start-up: each shot is saved
 * there, and readLastPhoto picks the newest image in it to show as the gallery thumbnail and, when
 * under 30 seconds old, as a preview.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TakeAvatarActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	private static final String COMMA_PATTERN = ";";
	private final static String TAG = "TakeAvatarPhoto";
	private String fileName;
	private Camera mCamera;
	/**
	 * Preferred picture size of 1600 by 1200, applied only if the camera lists it among its
	 * supported sizes.
	 */
	private int videoWidth = 1600;
	private int videoHeight = 1200;
	SurfaceHolder mSurfaceHolder;
	SurfaceView mSurfaceView;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	/**
	 * Set by the autofocus callback: mFocusing is true only while that callback runs, and
	 * mAutoFocus stays true after the first successful focus.
	 */
	private boolean mFocusing;
	private boolean mAutoFocus;
	private FrameLayout frame;
	private ImageView lastPhoto;
	private ImageView pickFromGallery;
	private RelativeLayout lastPhotoContainer;
	/**
	 * Task driving autofocus; stopTimer nulls it together with the timer.
	 */
	private TimerTask startAutoFocus;
	private File lastPhotoFile;

	@Override
	public int getLayout() {
		return R.layout.activity_take_avatar;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		ImageView cancel = (ImageView) findViewById(R.id.cancel_take_photo);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView takePhoto = (ImageView) findViewById(R.id.take_photo_button);
		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera == null) {
					return;
				}
				// Shutter sound first, then the focus timer is stopped so it makes no further
				// camera calls during capture.
				playSoundEffect(0);
				stopTimer();
				// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
				mCamera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// 获得图片
						Camera.Parameters parameters = camera.getParameters();
						int format = parameters.getPreviewFormat();
						int size_w = parameters.getPreviewSize().width;
						int size_h = parameters.getPreviewSize().height;
						Rect rect = new Rect(0, 0, size_w, size_h);
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);

						// The JPEG is saved in the folder readLastPhoto scans; PhotoReshapeActivity
						// reads it by path and its crop result goes to the page that opened this one.
						File folder = new File(Environment.getExternalStorageDirectory()
								.getAbsolutePath() + File.separator + "prinotor_kuaidi");
						folder.mkdirs();
						// The millisecond timestamp keeps each capture in its own file, and its
						// new modification time makes it the newest image readLastPhoto finds on
						// the next visit.
						File photo = new File(folder, "avatar" + System.currentTimeMillis() + ".jpg");
						// A failed write is only logged; the reshape screen is still opened with
						// this path.
						try {
							FileOutputStream out = new FileOutputStream(photo);
							out.write(data);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Intent newIntent = new Intent(TakeAvatarActivity.this,
								PhotoReshapeActivity.class);
						newIntent.putExtra("ImagePath", photo.getAbsolutePath());
						newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						startActivity(newIntent);
						finish();
					}
				});
			}
		});
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_avatar);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		lastPhoto = (ImageView) findViewById(R.id.last_photo);
		lastPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		pickFromGallery = (ImageView) findViewById(R.id.pick_from_gallery);
		pickFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// 0xF3 is the request code that onActivityResult matches.
				startActivityForResult(intent, 0xF3);
			}
		});
		frame = (FrameLayout) findViewById(R.id.surface_avatar_container);
		lastPhotoContainer = (RelativeLayout) findViewById(R.id.last_photo_container);
		lastPhotoFile = readLastPhoto();
		if (lastPhotoFile != null) {
			// The gallery button shows the newest saved image as its thumbnail whatever its age.
			PhotoUtils.showPhoto(ImageLoader.getInstance(), PhotoUtils.UriType.FILE,
					lastPhotoFile.getAbsolutePath(), pickFromGallery, this);
			Long timetick = System.currentTimeMillis();
			long diff = timetick - lastPhotoFile.lastModified();
			// 30秒内拍的照片才显示预览
			if (diff <= 30000 && diff >= 0) {
				lastPhotoContainer.setVisibility(View.VISIBLE);
				PhotoUtils.showPhoto(ImageLoader.getInstance(), PhotoUtils.UriType.FILE,
						lastPhotoFile.getAbsolutePath(), lastPhoto, this);
			} else {
				lastPhotoContainer.setVisibility(View.INVISIBLE);
			}
		} else {
			lastPhotoContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void OnViewClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Stops the Timer here as well, so its background thread does not outlive the activity.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Each part is null-checked, so repeat calls from the shutter, a focus success, surface loss
	 * and onDestroy do nothing after the first one.
	 */
	private void stopTimer() {
		if (startAutoFocus != null) {
			startAutoFocus.cancel();
			startAutoFocus = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Scans "prinotor_kuaidi" on external storage. Returns null when the folder is missing or
	 * unreadable, or when it holds no image files.
	 */
	private File readLastPhoto() {
		List<File> sorted = new ArrayList<File>();
		String folderName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "prinotor_kuaidi";
		File folder = new File(folderName);
		File[] files = folder.listFiles();
		if (files != null) {
			// A single pass keeps the newest image at index 0. A file is offered to addFile only
			// when the list is empty or it is newer than the current head, and addFile inserts
			// only image extensions. Example: a.jpg at time 5, notes.txt at 9 and b.png at 7 leave
			// b.png at the head. On equal times the earlier file stays.
			for (File f : files) {
				if (!f.isDirectory()) {
					if (sorted.size() == 0) {
						addFile(sorted, f);
					} else {
						if (f.lastModified() > sorted.get(0).lastModified()) {
							addFile(sorted, f);
						}
					}
				}
			}
		}
		return (sorted.size() > 0) ? sorted.get(0) : null;
	}

	/**
	 * Compares the text after the last dot, ignoring case, with jpg, jpeg, bmp and png, and
	 * inserts a match at the front; a name without a dot compares the whole absolute path and so
	 * is skipped.
	 */
	private void addFile(List<File> sorted, File f) {
		String fileName = f.getAbsolutePath();
		int extPos = fileName.lastIndexOf(".");
		String ext = fileName.substring(extPos + 1);
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
				|| ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("png")) {
			sorted.add(0, f);
		}
	}

	/**
	 * Creates a new MediaPlayer for each shot from the takephoto raw resource, and the player
	 * releases itself when playback completes.
	 */
	private void playSoundEffect(int soundEffect) {
		MediaPlayer player = MediaPlayer
				.create(TakeAvatarActivity.this, R.raw.takephoto);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();

	}

	@SuppressLint("NewApi")
	private void initCamera() {
		try {
			// Any RuntimeException or IOException in this block, including one from
			// setPreviewDisplay, falls to the catches, which release whatever camera was opened.
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); // 初始化相机
			mCamera.setPreviewDisplay(mSurfaceHolder);
			Camera.Parameters params = mCamera.getParameters();
			// Camera.Size equality compares width and height, so a size built here matches a
			// listed size with the same dimensions.
			if (params.getSupportedPictureSizes().contains(mCamera.new Size(this.videoWidth, this.videoHeight))) {
				params.setPictureSize(this.videoWidth, this.videoHeight);
			}

			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			// Override default settings.
			params.setPictureFormat(ImageFormat.JPEG);
			mCamera.cancelAutoFocus();

			mCamera.setDisplayOrientation(0);

			mCamera.cancelAutoFocus();
			mCamera.setParameters(params);
			mCamera.setPreviewCallback(null);
			// This call replaces the earlier orientation of 0 before the preview starts, so the
			// preview is rotated 90 degrees.
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
			// Runs every 100 ms on the Timer thread. tickCount is only ever incremented, so
			// autofocus is requested only on the first tick in this activity's life; later ticks
			// just count until a focus success or stopTimer cancels the task.
			startAutoFocus = new TimerTask() {
				@Override
				public void run() {
					if (tickCount == 0) {
						mCamera.autoFocus(mAutoFocusCallback);
					}
					tickCount++;
				}
			};
			timer = new Timer();
			timer.schedule(startAutoFocus, 0, 100);

		} catch (RuntimeException e) {
			e.printStackTrace();
			releaseCamera();
		} catch (IOException e1) {
			e1.printStackTrace();
			releaseCamera();
		}

	}

	Timer timer;
	int tickCount = 0;
	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		// 预览回调接口
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
		}
	};
	/**
	 * Runs when focus finishes. On success it arms the empty one-shot preview callback, stops the
	 * timer and sets mAutoFocus; on failure the timer keeps ticking but sends no new request.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		// 自动聚焦回调对象
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mFocusing = true;

			if (success) {
				// 聚焦成功
				// 在聚焦成功时，发起one-shot（单次）预览调用
				mCamera.setOneShotPreviewCallback(mPreviewCallback);
				stopTimer();
				mAutoFocus = true;
			}
			mFocusing = false;
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened here rather than in OnActCreate because setPreviewDisplay needs a
		// surface that already exists.
		mSurfaceHolder = holder;
		initCamera();// 开启相机

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceHolder = holder;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The timer stops before release so its task cannot reach a released camera.
		stopTimer();
		releaseCamera();
	}

	/**
	 * The null check makes repeat calls do nothing, and clearing mCamera makes the shutter button
	 * return early.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// resultCode is not checked; a cancelled pick arrives with no intent or data and is
		// ignored. As on the capture path, the crop result goes to the page that opened this one.
		if (requestCode == 0xF3) {
			if (intent != null) {
				Uri imageUri = intent.getData();
				if (imageUri != null) {
					Intent newIntent = new Intent(this,
							PhotoReshapeActivity.class);
					// BitmapUtil turns the content URI into a file path, because the reshape
					// screen reads a path from "ImagePath".
					newIntent.putExtra("ImagePath", BitmapUtil.UriConversionAbsoluteURL(this, imageUri));
					newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(newIntent);
					finish();
				}
			}
		}
	}
}
