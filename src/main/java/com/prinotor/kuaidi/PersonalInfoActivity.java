/*
 * Edits the signed-in user's profile against the server and the application-wide UserInfo. Name
 * and signature are edited in child pages and come back through onActivityResult; gender is picked
 * in an in-page dialog. Each profile change sends all three fields, taking the unchanged ones from
 * the current UserInfo. The fields are copied into ZMApplication only when the server answers
 * errorCode "200", after which showUserInfo redraws them. Avatars come either from
 * TakeAvatarActivity or from an album pick passed through PhotoReshapeActivity; both end as a
 * RESULT_RESHAPE answer carrying a file path that is previewed and then uploaded.
 */
package com.prinotor.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.UpdateProfileCommand;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.UserInfo;
import com.prinotor.util.BitmapUtil;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.ImageUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;
import com.prinotor.util.URL_Utils;
import com.prinotor.util.UploadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息：头像、姓名、性别、签名的修改，手机号只显示。
 */
public class PersonalInfoActivity extends BaseActivity {
	/**
	 * Request codes for the child pages; REQUEST_ALBUM and RESULT_RESHAPE are the album answer and
	 * the cropped-image answer that onActivityResult matches.
	 */
	private static final int REQUEST_NAME = 1;
	private static final int REQUEST_SIGNATURE = 2;
	private static final int REQUEST_RESHAPE = 3;
	private static final int REQUEST_ALBUM = 5002;
	private static final int RESULT_RESHAPE = 5003;

	private ImageView selectedAvatar;
	private TextView selectedPhone, selectedName, selectedGender, selectedSignature;
	private View transparentCover;
	private LinearLayout genderDialog, avatarDialog;

	@Override
	public int getLayout() {
		return R.layout.activity_personal_info;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		TitleName(getResources().getString(R.string.title_activity_personal_info));
		selectedAvatar = (ImageView) findViewById(R.id.selected_avatar);
		selectedPhone = (TextView) findViewById(R.id.selected_phone);
		selectedName = (TextView) findViewById(R.id.selected_name);
		selectedGender = (TextView) findViewById(R.id.selected_gender);
		selectedSignature = (TextView) findViewById(R.id.selected_signature);
		transparentCover = findViewById(R.id.transparent_cover);
		genderDialog = (LinearLayout) findViewById(R.id.gender_dialog);
		avatarDialog = (LinearLayout) findViewById(R.id.avatar_dialog);

		// Lists the same ids that OnViewClick switches on, dialog buttons included, so a new case
		// there needs its id added here too.
		int[] clickIds = { R.id.avatar, R.id.personal_rlName, R.id.gender, R.id.signature,
				R.id.transparent_cover, R.id.male, R.id.female, R.id.cancel,
				R.id.take_photo, R.id.select_from_album, R.id.cancel_2 };
		for (int id : clickIds) {
			setViewClick(id);
		}
		showUserInfo();
		UserInfo info = ZMApplication.getInstance().getUserInfo();
		// The avatar is loaded only when a server URI is stored; otherwise the layout's own image
		// stays.
		if (!StringUtils.empty(info.getAvatarURI())) {
			PhotoUtils.showPhoto(ImageLoader.getInstance(), PhotoUtils.UriType.HTTP,
					info.getAvatarURI(), selectedAvatar, this);
		}
	}

	private void showUserInfo() {
		UserInfo info = ZMApplication.getInstance().getUserInfo();
		selectedPhone.setText(info.getPhoneNo());
		selectedName.setText(info.getName());
		selectedGender.setText(info.getGender());
		selectedSignature.setText(info.getSignature());
	}

	/**
	 * Hides the cover and both dialogs together, so tapping the cover, a cancel button or any
	 * dialog choice leaves the page with no overlay.
	 */
	private void hideDialogs() {
		transparentCover.setVisibility(View.GONE);
		genderDialog.setVisibility(View.GONE);
		avatarDialog.setVisibility(View.GONE);
	}

	@Override
	public void OnViewClick(View v) {
		// Read on each click so the unchanged fields passed to updateProfile are the latest stored
		// values.
		UserInfo info = ZMApplication.getInstance().getUserInfo();
		Intent intent;
		switch (v.getId()) {
		case R.id.avatar:
			transparentCover.setVisibility(View.VISIBLE);
			avatarDialog.setVisibility(View.VISIBLE);
			break;
		case R.id.gender:
			transparentCover.setVisibility(View.VISIBLE);
			genderDialog.setVisibility(View.VISIBLE);
			break;
		case R.id.personal_rlName:
			intent = new Intent(this, ChangeNameActivity.class);
			intent.putExtra("Name", info.getName());
			intent.putExtra("titleName", "修改姓名");
			startActivityForResult(intent, REQUEST_NAME);
			break;
		case R.id.signature:
			intent = new Intent(this, SignatureActivity.class);
			intent.putExtra("signature", info.getSignature());
			startActivityForResult(intent, REQUEST_SIGNATURE);
			break;
		case R.id.male:
			hideDialogs();
			// Name and signature are resent unchanged, because updateProfile always sends all
			// three fields at once.
			updateProfile(info.getName(), "男", info.getSignature());
			break;
		case R.id.female:
			hideDialogs();
			updateProfile(info.getName(), "女", info.getSignature());
			break;
		case R.id.take_photo:
			hideDialogs();
			startActivityForResult(new Intent(this, TakeAvatarActivity.class), REQUEST_RESHAPE);
			break;
		case R.id.select_from_album:
			hideDialogs();
			ImageUtils.openLocalImage(this);
			break;
		case R.id.transparent_cover:
		case R.id.cancel:
		case R.id.cancel_2:
			hideDialogs();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UserInfo info = ZMApplication.getInstance().getUserInfo();
		switch (requestCode) {
		case REQUEST_ALBUM:
			// No result code is checked here; a pick is accepted whenever it returns a content
			// Uri.
			if (data != null && data.getData() != null) {
				reshape(BitmapUtil.UriConversionAbsoluteURL(this, data.getData()));
			}
			break;
		case REQUEST_RESHAPE:
			// Both TakeAvatarActivity and PhotoReshapeActivity answer under REQUEST_RESHAPE; only
			// the RESULT_RESHAPE code carries the cropped file path.
			if (resultCode == RESULT_RESHAPE && data != null) {
				String path = data.getStringExtra("mClipImagefilePath");
				// The local file is shown at once, before the upload finishes; a failed upload
				// leaves this preview on screen while the stored avatarURI stays unchanged.
				PhotoUtils.showPhoto(ImageLoader.getInstance(), PhotoUtils.UriType.FILE,
						path, selectedAvatar, this);
				uploadAvatar(path);
			}
			break;
		case REQUEST_NAME:
			if (resultCode == RESULT_OK && data != null) {
				updateProfile(data.getStringExtra("etName"), info.getGender(), info.getSignature());
			}
			break;
		case REQUEST_SIGNATURE:
			if (resultCode == RESULT_OK && data != null) {
				updateProfile(info.getName(), info.getGender(), data.getStringExtra("signature"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An empty path from the Uri conversion starts nothing, so the album pick ends without a
	 * message.
	 */
	private void reshape(String path) {
		if (!StringUtils.empty(path)) {
			Intent intent = new Intent(this, PhotoReshapeActivity.class);
			intent.putExtra("ImagePath", path);
			startActivityForResult(intent, REQUEST_RESHAPE);
		}
	}

	/**
	 * The three values are final so that onSuccess stores exactly what was sent, not whatever
	 * UserInfo holds when the reply arrives.
	 */
	private void updateProfile(final String name, final String gender, final String signature) {
		showLodingDialog(this);
		UpdateProfileCommand command = new UpdateProfileCommand(this, new ExHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				dissMissDialog();
				// The local profile changes only on a "200" errorCode; any other code shows the
				// server's message and keeps the old values on screen.
				if (GsonUtils.code(content, "errorCode").equals("200")) {
					ZMApplication.getInstance().setName(name);
					ZMApplication.getInstance().setGender(gender);
					ZMApplication.getInstance().setSignature(signature);
					showUserInfo();
				} else {
					ToastUtil.show(PersonalInfoActivity.this, GsonUtils.code(content, "message"));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dissMissDialog();
				ToastUtil.show(PersonalInfoActivity.this, "网络不好T_T");
			}
		});
		command.Excute(ZMApplication.getInstance().getUserInfo().getShipperId(), name, gender,
				signature);
	}

	private void uploadAvatar(String path) {
		showLodingDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("shipperId", ZMApplication.getInstance().getUserInfo().getShipperId());
		// zmuaID is read from the stored "zmUid" preference, and is "" when none has been saved.
		params.put("zmuaID", (String) SharedPreferencesUtils.getParam(this, "zmUid", ""));
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadDone(int responseCode, String message) {
				dissMissDialog();
				String avatarURI = null;
				// A successful upload needs three things: response code 1, errorCode "200" in the
				// reply JSON, and a non-empty avatarURI under data. Anything else, a JSON parse
				// error included, ends in the failure toast.
				if (responseCode == 1) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.optString("errorCode").equals("200")) {
							avatarURI = json.optJSONObject("data").optString("avatarURI");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (StringUtils.empty(avatarURI)) {
					ToastUtil.show(PersonalInfoActivity.this, "头像上传失败");
				} else {
					ZMApplication.getInstance().setAvatarURI(avatarURI);
				}
			}

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(int fileSize) {
			}
		});
		uploadUtil.uploadFile(path, "file", URL_Utils.AVATAR, params);
	}
}
