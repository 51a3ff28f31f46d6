/*
 * Screen for adding a tracked parcel. The order number can be typed, or scanned through
 * ScanPackageCode, and then drives a lookup that fills in the courier name; the courier can also
 * be picked from AddPackageExpressCompanyList. The confirm button and the WeChat and phone icons
 * are enabled or highlighted only while both the order number and the courier are filled in, so
 * several listeners and result handlers repeat that check. Confirming posts the parcel through
 * FriendCommand, which also sends an optional reminder to a friend. If the WeChat channel is
 * chosen with reminders shown, a successful post opens a WeChat share of the link the server
 * returns, and the screen then finishes with result 200.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinotor.contact.model.HContact;
import com.prinotor.contact.util.SystemContactUtil;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.FriendCommand;
import com.prinotor.engine.http.command.GetCompanyByOrderIdCommand;
import com.prinotor.kuaidi.wxapi.Util;
import com.prinotor.model.ExpressBrandInfo;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPackageActivity extends BaseActivity {
	/**
	 * Both request codes equal 1, so onActivityResult tells scan and contact results apart by
	 * their content: a non-empty "tvValue" extra for a scan, RESULT_OK for a contact pick.
	 */
	private static final int IntentScanPackage = 1;// 扫描请求代码
	private static final int RESULT_CONTACTS = 1;// 通信录请求代码
	private TextView etPackageCompany;// 寄件公司
	private EditText etPackageOrderCode;// 寄件单号
	private EditText etPackageCollapse;// 添加备注
	private EditText etAttentionPhone;// 提醒人电话
	private EditText etAttentionName;// 提醒人姓名
	private EditText etAttentionMessage;// 提醒留言
	private ImageView imgScanPackage;// 扫码
	private ImageView PhoneSearch; // 通信录搜索

	private Button btnAddPackage;// 添加
	private CheckBox checkboxIsShowAttention;// 是否提醒别人
	private Context mContext;
	private ExpressBrandInfo expressBrandInfo;

	private LinearLayout llweixin;
	private LinearLayout llphone;
	private LinearLayout llphoneContact;

	private ImageView imgweixin;
	private ImageView imgPhone;
	private ScrollView scrollviewMian;// 整屏
	/**
	 * True while the WeChat reminder channel is selected and false while the phone channel is; it
	 * starts as true in initView and is toggled only by the two channel rows in OnViewClick.
	 */
	private boolean isCheckWX;
	/**
	 * Mirrors the reminder checkbox; it is persisted under "isShowAttentionAllContent" and read
	 * back on every create, so the choice survives restarts.
	 */
	private boolean isShowAttentionAllContent;
	private LinearLayout llAttentionshow;
	private LinearLayout llAttentionAllContent;

	@Override
	public int getLayout() {
		return R.layout.activity_addpackage;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		// Kept as a field so the anonymous listeners and HTTP callbacks below can reach the
		// activity for toasts and dialogs.
		this.mContext = this;
		TitleName("添加包裹");
		initView();
	}

	/**
	 * Looks up every view, wires listeners and restores saved state; the listeners read fields set
	 * here, so they must all be assigned before any event arrives.
	 */
	private void initView() {
		isCheckWX = true;
		// The share client must exist before sendConct runs after a successful post.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		etPackageOrderCode = (EditText) this
				.findViewById(R.id.addpackage_etPackageOrderCode);
		etPackageCollapse = (EditText) this
				.findViewById(R.id.addpackage_etPackageCollapse);

		etAttentionPhone = (EditText) this
				.findViewById(R.id.addpackage_etAttentionPhone);
		etAttentionName = (EditText) this
				.findViewById(R.id.addpackage_etAttentionName);

		etAttentionMessage = (EditText) this
				.findViewById(R.id.addpackage_etAttentionMessage);
		checkboxIsShowAttention = (CheckBox) this
				.findViewById(R.id.addpackage_CheckboxAttentionshow);
		// 公司
		etPackageCompany = (TextView) this
				.findViewById(R.id.addpackage_etPackageCompany);
		// 电话搜索
		PhoneSearch = (ImageView) this
				.findViewById(R.id.addpackage_imgAttentionPhoneSearch);
		// 添加
		btnAddPackage = (Button) this.findViewById(R.id.addpackage_btnConfirm);

		imgScanPackage = (ImageView) this
				.findViewById(R.id.addpackage_imgScanPackage);

		// 电话
		imgPhone = (ImageView) this.findViewById(R.id.addpackage_imgPhone);
		// 微信提示姚人
		imgweixin = (ImageView) this.findViewById(R.id.addpackage_imgweixin);
		scrollviewMian = (ScrollView) this
				.findViewById(R.id.addpackage_mian);

		llphone = (LinearLayout) this.findViewById(R.id.addpackage_llphone);
		llweixin = (LinearLayout) this.findViewById(R.id.addpackage_llweixin);
		llAttentionshow = (LinearLayout) this
				.findViewById(R.id.addpackage_LLAttentionshow);
		llAttentionAllContent = (LinearLayout) this
				.findViewById(R.id.addpackage_llAttentionAllContent);
		llphoneContact = (LinearLayout) this
				.findViewById(R.id.addpackage_LlphoneContact);

		llAttentionshow.setOnClickListener(this);
		// 电话
		llphone.setOnClickListener(this);
		// 微信
		llweixin.setOnClickListener(this);
		// 扫描
		imgScanPackage.setOnClickListener(this);
		// 添加
		btnAddPackage.setOnClickListener(this);
		// 电话搜索
		PhoneSearch.setOnClickListener(this);

		// Starts disabled; the text watchers, the company lookup and onActivityResult enable it
		// once both order number and company hold text.
		btnAddPackage.setEnabled(false);
		// 公司
		etPackageCompany.setOnClickListener(this);
		// 寄件单号监听
		etPackageOrderCode.addTextChangedListener(textWatcherOrderCode);
		// 提醒人电话输入监听
		etAttentionPhone.addTextChangedListener(textWatcherAttentionPhone);
		// 是否提醒
		checkboxIsShowAttention
				.setOnCheckedChangeListener(mOnCheckedChangeListener);
		etPackageOrderCode.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// 回车事件
		etPackageOrderCode.setOnKeyListener(new View.OnKeyListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Accepts either the search key or Enter so that both hardware keyboards and the
				// IME search action (set just above) trigger a lookup.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 搜索
					// Key events come as a down/up pair, so the up event is consumed without
					// acting; a null event passes straight through and searches once.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;// 只在按下时搜索一次
					}
					Log.e("搜索", "搜索");
					String ordercode = etPackageOrderCode.getText().toString();
					if (!StringUtils.empty(ordercode)) {
						// 获取快递公司快递名称
						getOrderTrackByOrdrId(ordercode);
						// The lookup answers later in its own callback, which enables the button
						// itself; this check only uses the company text that is already shown.
						if (!StringUtils.empty(etPackageCompany.getText()
								.toString())) {
							btnAddPackage.setEnabled(true);
							btnAddPackage.setBackground(getResources()
									.getDrawable(
											R.drawable.disignate_express_btnbgselect));

						}
					} else {
						ToastUtil.show(mContext, "运单号不能为空哦");
					}
					return true;
				}
				return false;
			}
		});

		// 整个主屏的监听
		scrollviewMian.setOnTouchListener(new View.OnTouchListener() {
			// Any touch on the scroll area hides the soft keyboard for the focused view; the
			// returned value decides whether the touch is consumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸时收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});
		// 输入类型监听
		etPackageOrderCode.setKeyListener(new DigitsKeyListener() {

			// The input type reported to the keyboard is the password variation, while the
			// characters that may actually be typed come from getAcceptedChars below.
			@Override
			public int getInputType() {
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				// Only characters found in the login_only_can_input string are accepted; anything
				// else is dropped as it is typed.
				return getStringData(R.string.login_only_can_input)
						.toCharArray();
			}
		});
		// Restores the saved reminder flag, defaulting to false when nothing has been stored yet.
		isShowAttentionAllContent = (Boolean) SharedPreferencesUtils.getParam(
				mContext, "isShowAttentionAllContent", false);
		// setChecked calls mOnCheckedChangeListener only if it changes the box's state; that call
		// then shows or hides the reminder section and saves the value again.
		checkboxIsShowAttention.setChecked(isShowAttentionAllContent);
	}

	public String getStringData(int id) {
		return this.getResources().getString(id);
	}

	// 微信分享
	private IWXAPI api;

	/**
	 * Gives each share request a distinct transaction id by appending the current millisecond
	 * count, e.g. type "webpage" at 1234 ms gives "webpage1234"; a null type yields just the
	 * number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 微信分享
	 * 
	 * @param imgurl
	 *            标题图片地址
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 * @param shareUrl
	 *            分享链接
	 */
	private void sendConct(String imgurl, String title, String description,
			String shareUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The thumbnail is decoded from a bundled drawable and recycled while being converted to
		// bytes, since the message carries its image as a byte array.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.zailogo);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends the link to a chat the user picks rather than to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Keeps the reminder section's visibility, the isShowAttentionAllContent field and the saved
	 * preference in step with the checkbox.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isCheck) {
			// Saved before the UI changes, so the stored value follows every toggle, including the
			// one caused by setChecked in initView.
			SharedPreferencesUtils.setParam(mContext,
					"isShowAttentionAllContent", isCheck);
			if (isCheck) {//选中
				if (llAttentionAllContent.getVisibility() != View.VISIBLE) {
					llAttentionAllContent.setVisibility(View.VISIBLE);
				}
				isShowAttentionAllContent = true;
			} else {
				if (llAttentionAllContent.getVisibility() != View.GONE) {
					llAttentionAllContent.setVisibility(View.GONE);
				}
				isShowAttentionAllContent = false;
			}
		}
	};
	// 单号
	TextWatcher textWatcherOrderCode = new TextWatcher() {

		// Enables confirm only when the new order text is non-empty and a company is already
		// shown; the WeChat icon lights only if that channel is selected. With order text but no
		// company, nothing changes.
		@SuppressLint("NewApi")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 公司号和单号都要有
			if (s.length() >= 1
					&& !StringUtils.empty(etPackageCompany.getText()
							.toString())) {
				btnAddPackage.setEnabled(true);
				btnAddPackage.setBackground(getResources().getDrawable(
						R.drawable.disignate_express_btnbgselect));

				// 如果微信选中 图片高亮显示
				if (isCheckWX) {
					imgweixin.setImageDrawable(getResources().getDrawable(
							R.drawable.addpackage_weixin));
				}
			} else if (s.length() < 1) {
				// Clearing the order number always disables confirm and greys both channel icons,
				// whichever channel is selected.
				btnAddPackage.setEnabled(false);
				btnAddPackage.setBackground(getResources().getDrawable(
						R.drawable.disignate_express_btnbg_noselect));

				// 图片灰色
				imgweixin.setImageDrawable(getResources().getDrawable(
						R.drawable.addpackage_weixin_gary));
				// The phone icon is greyed as well, so it must be lit again by the phone watcher
				// or a later company result.
				imgPhone.setImageDrawable(getResources().getDrawable(
						R.drawable.addpackage_phone_gary1));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	// 手机
	TextWatcher textWatcherAttentionPhone = new TextWatcher() {

		// Lights the phone icon only when phone, order number and company are all non-empty; an
		// empty phone field greys it.
		@SuppressLint("NewApi")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() >= 1
					&& !StringUtils.empty(etPackageCompany.getText()
							.toString())) {
				// 单号，公司都不为空 才高亮提示
				if (!StringUtils.empty(etPackageOrderCode.getText().toString())
						&& !StringUtils.empty(etPackageCompany.getText()
								.toString())) {
					imgPhone.setImageDrawable(getResources().getDrawable(
							R.drawable.addpackage_phone));
				}

			} else if (s.length() < 1) {
				imgPhone.setImageDrawable(getResources().getDrawable(
						R.drawable.addpackage_phone_gary1));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Posts the parcel and reminder; despite the parameter name, OnViewClick passes the company
	 * name shown in the field as companyId. Empty arguments are sent as "" so the command never
	 * gets null.
	 */
	private void AddOrderTrack(String orderNum, String companyId, String note,
			String friendMobile, String friendName, String leaveWord) {
		// The loading dialog is dismissed in both onSuccess and onFailure.
		showLodingDialog(mContext);
		FriendCommand command = new FriendCommand(mContext,
				new ExHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						dissMissDialog();
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Success is decided by the "errorCode" field of the body being "200", not
						// by the HTTP status.
						if (GsonUtils.code(content, "errorCode").equals("200")) {
							// The share uses the "data" object of the response; it runs only for
							// the WeChat channel with reminders shown, the same condition under
							// which the friend's mobile was sent empty.
							if (isCheckWX && isShowAttentionAllContent) {
								JSONObject jsonobj = jsonvalue
										.optJSONObject("data");
								String imgUrl = jsonobj.optString("imgUrl");
								String title = jsonobj.optString("title");
								String description = jsonobj
										.optString("description");
								String shareUrl = jsonobj.optString("shareUrl");
								// 微信分享
								sendConct(imgUrl, title, description, shareUrl);
								ToastUtil.show(mContext, "添加成功");
							} else {
								ToastUtil.show(mContext, "添加成功");
							}

							Intent in = new Intent(mContext,
									PackageActivity.class);
							// Returns 200 to the caller and closes the screen; failures keep the
							// screen open with a toast.
							setResult(200, in);
							finish();
						} else {
							ToastUtil.show(mContext, "查询失败");
						}

					};

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						ToastUtil.show(mContext, "查询失败");
					}
				});
		// With the WeChat channel and reminders on, the reminder goes out through the share, so
		// the mobile argument is blanked while name and message are still sent.
		if (isCheckWX && isShowAttentionAllContent) {
			command.Excute(StringUtils.empty(orderNum) ? "" : orderNum,
					StringUtils.empty(companyId) ? "" : companyId,
					StringUtils.empty(note) ? "" : note, "",
					StringUtils.empty(friendName) ? "" : friendName,
					StringUtils.empty(leaveWord) ? "" : leaveWord);
		} else {
			// Otherwise every field is sent as typed, including the phone number.
			command.Excute(StringUtils.empty(orderNum) ? "" : orderNum,
					StringUtils.empty(companyId) ? "" : companyId,
					StringUtils.empty(note) ? "" : note,
					StringUtils.empty(friendMobile) ? "" : friendMobile,
					StringUtils.empty(friendName) ? "" : friendName,
					StringUtils.empty(leaveWord) ? "" : leaveWord);
		}

	}

	// 根据单号获取快递公司名称
	private void getOrderTrackByOrdrId(String orderNum) {
		// Asks the server which courier the order number belongs to and writes that courier's
		// display name into the company field.
		showLodingDialog(mContext);
		GetCompanyByOrderIdCommand command = new GetCompanyByOrderIdCommand(
				mContext, new ExHttpResponseHandler() {
					@SuppressLint("NewApi")
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						dissMissDialog();
						JSONObject jsonvalue = null;
						try {
							jsonvalue = new JSONObject(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Only the first entry of the "auto" array is used; an empty array leaves
						// the company field as it was.
						if (GsonUtils.code(content, "errorCode").equals("200")) {
							JSONObject jsonobj = jsonvalue
									.optJSONObject("data");
							JSONArray jsonArrayAuto = jsonobj
									.optJSONArray("auto");
							if (jsonArrayAuto.length() > 0) {
								String comCode = jsonArrayAuto.optJSONObject(0)
										.optString("comCode");
								ZMApplication zmappcx = ZMApplication
										.getInstance();
								List<String> zmExpressBrandCode = zmappcx
										.getZmExpressBrandCode();
								if (zmExpressBrandCode != null) {

									// The brand code and brand name lists are parallel: the index
									// of the matching code picks the name, e.g. a match at index 3
									// shows name 3. No match leaves the field unchanged.
									int n = zmExpressBrandCode.size();
									for (int i = 0; i < n; i++) {
										if (comCode.equals(zmExpressBrandCode
												.get(i))) {
											String expassName = zmappcx
													.getExpressBrandName()
													.get(i);
											etPackageCompany
													.setText(expassName);
											break;
										}
									}
								}
								// Repeats the enable rule once the name may have changed: both
								// fields must hold text before confirm and the channel icons are
								// lit.
								if (!StringUtils.empty(etPackageCompany
										.getText().toString())
										&& !StringUtils
												.empty(etPackageOrderCode
														.getText().toString())) {
									btnAddPackage.setEnabled(true);
									btnAddPackage
											.setBackground(getResources()
													.getDrawable(
															R.drawable.disignate_express_btnbgselect));
									if (isCheckWX) {
										imgweixin
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.addpackage_weixin));
									}
									if (!StringUtils
											.empty(etAttentionPhone.getText()
													.toString())) {
										imgPhone.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.addpackage_phone));
									}
								}

							}

						}

					};

					// A failed lookup only closes the dialog; the user can still choose a company
					// by hand.
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
					}
				});
		// The call is asynchronous; the field updates only when onSuccess runs.
		command.Excute(orderNum);

	}

	/**
	 * Routes clicks from every view registered in initView; each case starts an activity for
	 * result or changes the selection state.
	 */
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		// 点击扫描
		case R.id.addpackage_imgScanPackage:
			Intent inScanPackage = new Intent(this, ScanPackageCode.class);
			startActivityForResult(inScanPackage, IntentScanPackage);
			break;
		// 公司
		case R.id.addpackage_etPackageCompany:
			// Request code 200 is what onActivityResult reads as a courier pick.
			Intent in = new Intent(mContext, AddPackageExpressCompanyList.class);
			startActivityForResult(in, 200);
			break;
		// Tapping the row flips the checkbox, which runs the same listener as tapping the box
		// itself.
		case R.id.addpackage_LLAttentionshow:
			checkboxIsShowAttention.setChecked(!checkboxIsShowAttention
					.isChecked());
			break;
		// 微信提醒
		case R.id.addpackage_llweixin:
			// Switching to WeChat hides the contact row, greys the phone icon and lights the
			// WeChat icon only if order number and company are set; choosing the channel that is
			// already active does nothing.
			if (!isCheckWX) {
				if (llphoneContact.getVisibility() == View.VISIBLE) {
					llphoneContact.setVisibility(View.GONE);
				}
				if (!StringUtils.empty(etPackageOrderCode.getText().toString())
						&& !StringUtils.empty(etPackageCompany.getText()
								.toString())) {
					imgweixin.setImageDrawable(getResources().getDrawable(
							R.drawable.addpackage_weixin));
				}

				imgPhone.setImageDrawable(getResources().getDrawable(
						R.drawable.addpackage_phone_gary1));

				llphone.setBackgroundColor(Color.parseColor("#f0f0f0"));
				llweixin.setBackgroundColor(Color.parseColor("#ffffff"));
				isCheckWX = true;
			}
			break;
		// Switching to phone shows the contact row and lights the phone icon only when order
		// number, company and phone are all set.
		case R.id.addpackage_llphone:
			if (isCheckWX) {
				if (llphoneContact.getVisibility() == View.GONE) {
					llphoneContact.setVisibility(View.VISIBLE);
				}
				if (!StringUtils.empty(etPackageOrderCode.getText().toString())
						&& !StringUtils.empty(etPackageCompany.getText()
								.toString())
						&& !StringUtils.empty(etAttentionPhone.getText()
								.toString())) {
					imgPhone.setImageDrawable(getResources().getDrawable(
							R.drawable.addpackage_phone));
				}

				imgweixin.setImageDrawable(getResources().getDrawable(
						R.drawable.addpackage_weixin_gary));

				llphone.setBackgroundColor(Color.parseColor("#ffffff"));
				llweixin.setBackgroundColor(Color.parseColor("#f0f0f0"));
				isCheckWX = false;
			}

			break;

		// 电话搜索
		case R.id.addpackage_imgAttentionPhoneSearch:
			// Opens the system contact picker; the chosen contact comes back in onActivityResult
			// under RESULT_CONTACTS.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, RESULT_CONTACTS);
			break;
		// 添加
		case R.id.addpackage_btnConfirm:
			// 添加包裹判断登录
			if (!ZMApplication.getInstance().getUserInfo().isLogin()) {
				// Sends a user who is not logged in to the login screen, and nothing is posted on
				// this click.
				Intent intent2 = new Intent(mContext, LoginActivity.class);
				startActivityForResult(intent2, 0);
				return;
			}
			// All values are read as they are when the button is pressed.
			String strOrderNumber = etPackageOrderCode.getText().toString();
			String strCompanyName = etPackageCompany.getText().toString();

			String strNote = etPackageCollapse.getText().toString();
			String friendPhone = etAttentionPhone.getText().toString();
			String friendName = etAttentionName.getText().toString();
			String strMessage = etAttentionMessage.getText().toString();
			AddOrderTrack(strOrderNumber, strCompanyName, strNote, friendPhone,
					friendName, strMessage);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data, such as a cancelled picker, are ignored entirely.
		if (data != null) {
			// 扫描
			if (IntentScanPackage == requestCode) {
				// A scan returns the order number in "tvValue"; setting it also runs the
				// order-number watcher before the courier lookup starts.
				String orderNum = data.getStringExtra("tvValue");

				if (!StringUtils.empty(orderNum)) {
					etPackageOrderCode.setText(orderNum);
					// 根据单号获取快递公司
					getOrderTrackByOrdrId(orderNum);
					if (!StringUtils.empty(etPackageCompany.getText()
							.toString())) {
						btnAddPackage.setEnabled(true);
						btnAddPackage.setBackground(getResources().getDrawable(
								R.drawable.disignate_express_btnbgselect));
					}

				}

			}
			// 获取公司名称
			if (200 == requestCode) {
				// Whatever name the company list returns is shown as it is, even when that extra
				// is absent.
				String expressBrandName = data
						.getStringExtra("expressBrandName");

				expressBrandInfo = new ExpressBrandInfo();
				expressBrandInfo.setExpressBrandName(expressBrandName);
				etPackageCompany.setText(expressBrandInfo.getExpressBrandName());

				// The same enable rule as the watchers, but run from the company side: a courier
				// with no order number keeps confirm disabled and the WeChat icon grey.
				if (!StringUtils.empty(etPackageOrderCode.getText().toString())) {
					btnAddPackage.setEnabled(true);
					btnAddPackage.setBackground(getResources().getDrawable(
							R.drawable.disignate_express_btnbgselect));
					if (isCheckWX) {
						imgweixin.setImageDrawable(getResources().getDrawable(
								R.drawable.addpackage_weixin));
					}
					if (!StringUtils.empty(etAttentionPhone.getText()
							.toString())) {
						imgPhone.setImageDrawable(getResources().getDrawable(
								R.drawable.addpackage_phone));
					}
				} else {
					btnAddPackage.setEnabled(false);
					btnAddPackage.setBackground(getResources().getDrawable(
							R.drawable.disignate_express_btnbg_noselect));
					imgweixin.setImageDrawable(getResources().getDrawable(
							R.drawable.addpackage_weixin_gary));
				}

			}
			if (RESULT_CONTACTS == requestCode && resultCode == RESULT_OK) {
				// 得到contacts下面的所有信息
				Uri contactData = data.getData();
				// A null cursor or one with no rows shows the contacts-permission toast and
				// returns before any field is changed.
				Cursor cursor = this.getContentResolver().query(contactData,
						null, null, null, null);
				if (cursor == null) {
					ToastUtil.show(mContext,
							"在么快递已被禁止权限:读取联系人  请在设置-权限管理重新授权");
					return;
				} else if (cursor.getCount() == 0) {
					ToastUtil.show(mContext,
							"在么快递已被禁止权限:读取联系人  请在设置-权限管理重新授权");
					return;
				}
				// Moves to the first row, since SystemContactUtil reads from the cursor's current
				// position.
				cursor.moveToFirst();
				// 只取联系人名字和手机号
				HContact result = SystemContactUtil.getContactPhone(this, cursor);
				// Filling the phone field runs the phone watcher, which may light the phone icon.
				etAttentionName.setText(result.getAdress_name());
				etAttentionPhone.setText(result.getAdress_phone());
			}

		}

	}

}
