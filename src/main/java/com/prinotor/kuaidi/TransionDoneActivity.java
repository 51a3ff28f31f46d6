/*
 * Shows the screen after a delivery is finished and lets the user rate the courier. initView reads
 * package and courier JSON saved in shared preferences, marks the first package as done and saves
 * it, then fills the courier name, brand, avatar and star row. The rating bar enables the submit
 * button, and OnViewClick sends the vote through Vote. Every exit path ends in
 * IntentMainTabActivity, which broadcasts a refresh and closes all activities: the title's left
 * button, a vote success or failure, and the back key.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotor.contact.view.MyRatingBar;
import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.VoteCommand;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.ConmapanyInfo;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.SharedPreferencesUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.URL_Utils;

import java.util.List;

/**
 * <code>交易成功</code><br/>
 * 插入广播，刷新包襄列表
 * 
 */
public class TransionDoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The first entry of the list parsed from the "expressInfo" preference; both setRationgbarShow
	 * and the header views read it.
	 */
	private ConmapanyInfo expressInfo;
	private Context mContext;
	private ImageView imgAvart;
	private TextView tvName, tvCompany;
	private MyRatingBar ratingbarSelector;
	private ZMButton okBtn;
	private CheckBox checkBePolite, checkSuduKuai;
	private LinearLayout llSelector_BePolite, llSelector_SuduKuai;
	private EditText etContent;
	private LinearLayout llSelectorTransion;
	/**
	 * Set in initView; IntentMainTabActivity relies on it to close every open activity.
	 */
	private ZMApplication zmapp;
	@Override
	public int getLayout() {

		return R.layout.activity_transion_done;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		initView();
	}

	private void initView() {
		mContext = this;
		zmapp = ZMApplication.getInstance();
		TitleName("交易成功");
		leftOnClick(new View.OnClickListener() {
			public void onClick(View arg0) {
				IntentMainTabActivity();
			}
		});
		imgAvart = (ImageView) findViewById(R.id.transionDone_imgAvart);
		tvName = (TextView) findViewById(R.id.transionDone_tvNmae);
		tvCompany = (TextView) findViewById(R.id.transionDone_tvexPressComPany);
		ratingbarSelector = (MyRatingBar) findViewById(R.id.transionDone_ratingbarSelector);
		etContent = (EditText) findViewById(R.id.editContent);
		
		llSelector_BePolite = (LinearLayout) findViewById(R.id.transiondone_llSelectorBePolite);
		llSelector_SuduKuai = (LinearLayout) findViewById(R.id.transiondone_llSuduKuai);
		checkBePolite = (CheckBox) findViewById(R.id.transiondone_checkBePolite);
		checkSuduKuai = (CheckBox) findViewById(R.id.transiondone_checkSuduKuai);
		llSelectorTransion = (LinearLayout) findViewById(R.id.transiondone_llSelectorTransion);
		ratingbarSelector
				.setChangeListener(new MyRatingBar.CahgeValueCallBack() {
					// Any score of zero or more enables the button, so a score of 0 enables it,
					// but OnViewClick still sends nothing while the rating is 0.
					public void backValue(int score) {
						Log.d("TransionDoneActivity", "当前分数="+score);
						if (score >= 0) {
							okBtn.setRound();
							okBtn.setEnable(true);
						} else {
							okBtn.setEnable(false);
						}
					}
				});
		okBtn = (ZMButton) findViewById(R.id.okBtn);
		// Stays disabled until the rating bar reports a score.
		okBtn.setEnable(false);
		okBtn.setText(getString(R.string.comment));
		okBtn.setOnClickListener(this);
		llSelector_BePolite.setOnClickListener(this);  
		llSelector_SuduKuai.setOnClickListener(this);   
		
		// 得到包襄信息
		String packageInfoJson = (String) SharedPreferencesUtils.getParam(this,
				"pakageinfo", "");
		Log.e("SelectorServiceDataListBean_json", packageInfoJson);
		// Only the first parsed package is used. Setting currentPlace to "-1" flags the trade as
		// done, and saveToDB then stores that mark.
		List<PackageInfo> packageInfos = JSON.parseArray(packageInfoJson,PackageInfo.class);
		PackageInfo info = packageInfos.get(0);
		info.currentPlace = "-1";// 标记交易成功
		info.saveToDB(mContext);
		// 得到快递员信息
		String expressInf = (String) SharedPreferencesUtils.getParam(mContext, "expressInfo", "");
		Log.e("保存包襄信息的时候", expressInf);
		List<ConmapanyInfo> infos = JSON.parseArray(expressInf, ConmapanyInfo.class);
		expressInfo = infos.get(0);
		setRationgbarShow();

		// The courier name falls back to the brand name when it is empty, so the name line is
		// filled whenever the brand name is set.
		if (expressInfo != null) {
			String courierName = "";
			if(StringUtils.empty(expressInfo.getCourierName())){
				courierName = expressInfo.getExpressBrandName();
			} else {
				courierName = expressInfo.getCourierName();
			}
			String brandName = expressInfo.getExpressBrandName();
			String avatarUrl = expressInfo.getAvatarUrl();
			tvName.setText(courierName);
			tvCompany.setText(brandName);
			if (!StringUtils.empty(avatarUrl)) {
				PhotoUtils.showPhoto(ImageLoader.getInstance(),
						PhotoUtils.UriType.HTTP, avatarUrl, imgAvart,
						new DisplayImageOptions.Builder()
								.displayer(new RoundedBitmapDisplayer(ImageUtil
										.dip2px(mContext, 20)))
								.cacheOnDisk(false).considerExifParams(true)
								.build(), mContext);
			} else {
				// 获取默认图片
				String brandCode = expressInfo.getZmExpressBrandCode(); 
				// With no avatar URL, the brand code is looked up in the app's brand-code list,
				// and the icon URL is taken from the same index of getExpressBrandIconURL, so both
				// lists must stay in step. If no code matches, or the matching URL is empty, the
				// layout's image is left as it is. The local default drawable is set only when the
				// brand-code list is null.
				ZMApplication zmApp = ZMApplication.getInstance();
				int defaultImage = R.drawable.zaimekuaidi;
				List<String> zmBrandCodeList = zmApp.getZmExpressBrandCode();
				if (null != zmBrandCodeList) {
					AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
					for (int i = 0, l = zmBrandCodeList.size(); i < l; i++) {
						if (brandCode.equals(zmBrandCodeList.get(i))) {
							String iconUrl = zmApp.getExpressBrandIconURL().get(i);
							if(!StringUtils.empty(iconUrl)){
								asyncBitmapLoader.loadBitmap(iconUrl,"zmbrandIcon",brandCode,new AsyncBitmapLoader.ImageCallBack() {
											public void imageLoad(Bitmap bitmap) {
												imgAvart.setImageBitmap(bitmap);
											}
										});
							} 
							break;
						}
					}
				} else {
					imgAvart.setImageDrawable(mContext.getResources().getDrawable(defaultImage));
				}  
			}
		}
	}

	/**
	 * <code>根据快递员星级数自动显示星星数量</code><br/>
	 */
	private void setRationgbarShow() {
		if(expressInfo!= null){
			// An empty star string counts as "0"; text that is not a number makes Float.valueOf
			// throw NumberFormatException. Each threshold turns one more star orange, so "3.5"
			// lights stars 1 to 3 and "0" lights none.
			Float star = Float.valueOf(StringUtils.empty(expressInfo.getStar()) ? "0" : expressInfo.getStar());
			if (star >= 1) {
				ImageView iv = (ImageView) this.findViewById(R.id.start1);
				iv.setImageResource(R.drawable.star_orange);
			}
			if (star >= 2) {
				ImageView iv = (ImageView) this.findViewById(R.id.start2);
				iv.setImageResource(R.drawable.star_orange);
			}
			if (star >= 3) {
				ImageView iv = (ImageView) this.findViewById(R.id.start3);
				iv.setImageResource(R.drawable.star_orange);
			}
			if (star >= 4) {
				ImageView iv = (ImageView) this.findViewById(R.id.start4);
				iv.setImageResource(R.drawable.star_orange);
			}
			if (star >= 5) {
				ImageView iv = (ImageView) this.findViewById(R.id.start5);
				iv.setImageResource(R.drawable.star_orange);
			}
		}
	}

	@Override
	public void OnViewClick(View view) {
		switch (view.getId()) {
		case R.id.transiondone_llSelectorBePolite:
			// Tapping the whole row flips its checkbox, so the user does not have to hit the small
			// box itself.
			checkBePolite.setChecked(!checkBePolite.isChecked());
			break; 
		case R.id.transiondone_llSuduKuai:
			checkSuduKuai.setChecked(!checkSuduKuai.isChecked());
			break;
		case R.id.okBtn:
			// A rating of 0 sends nothing, even though the rating callback may have enabled the
			// button.
			if(ratingbarSelector.getRating() != 0)
			{
				((ZMButton) view).onClick();
				// The two checkbox states are passed as the strings "true" or "false", with the
				// typed comment as the third value.
				Vote((checkBePolite.isChecked() ? "true" : "false"),
						(checkSuduKuai.isChecked() ? "true" : "false"),
						etContent.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * <code>用户评价</code><br/>
	 * 
	 * @param polite
	 * @param speed_fast
	 * @param evaluation
	 */
	private void Vote(String polite, String speed_fast, String evaluation) {
		showLodingDialog(mContext);
		// The order id comes from preferences, and an empty string is used when it is missing. The
		// id and the current rating go into the URL query, while the politeness, speed and comment
		// values go to Excute.
		String orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		VoteCommand command = new VoteCommand(mContext,
				new ExHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Success and failure are handled the same way: the loading dialog is
						// closed and the screen leaves, so the user never stays on the page after
						// submitting.
						dissMissDialog();
						IntentMainTabActivity();
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dissMissDialog();
						IntentMainTabActivity();
					};
				}, URL_Utils.VOTE + "?id=" + orderId + "&star=" + ratingbarSelector.getRating());
		command.Excute(polite, speed_fast, evaluation);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.e("评价页面", "错误信息");
			//返回时重新加载数据
			SharedPreferencesUtils.setParam(mContext, "isTransionOnkeyDown", true);
			IntentMainTabActivity();
		}
		else{
			// Keys other than back keep the default handling, while the back key is consumed by
			// returning true.
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}
	private void IntentMainTabActivity()
	{
		// The "isPackage" preference picks the broadcast. When it is true, a package refresh is
		// sent with an isPackageRefresh extra. When it is false, a status update is sent and the
		// isNoticePackageRefresh preference is stored as true.
		boolean  isPackage = (Boolean) SharedPreferencesUtils.getParam(mContext, "isPackage", false);
		Intent intent = new Intent();
		if(isPackage == true)
		{
			intent.setAction("com.prinotor.packageRefresh");
			intent.putExtra("isPackageRefresh", true);
		}else
		{
			intent.setAction("com.prinotor.updateStatus");
			SharedPreferencesUtils.setParam(mContext, "isNoticePackageRefresh", true);
		}
		sendBroadcast(intent);	
		// Closing all activities happens after the broadcast is sent, so receivers still
		// registered in those activities can get it.
		zmapp.closeAllActivity();
	}
}
