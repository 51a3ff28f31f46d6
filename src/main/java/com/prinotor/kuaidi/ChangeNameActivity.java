/*
 * Lets the user edit one text value, either a remark or a name depending on the titleName extra,
 * and returns the text to the caller. The current value arrives in the "Name" extra; the confirm
 * text in the title bar hands the edited text back under "etName" with RESULT_OK and finishes.
 */
package com.prinotor.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prinotor.control.ZMEditText;
import com.prinotor.util.StringUtils;

/**
 * 修改姓名或备注
 */
public class ChangeNameActivity extends BaseActivity{

	private ZMEditText etName;
	private String titleName;
	@Override
	public int getLayout() {
		return R.layout.activity_change_name_layout;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		rightTextView("确认", 14, getResources().getColor(R.color.prinotor_orange), ChangeNameActivity.this);
		showRight();
		showRightTextView();
		etName = (ZMEditText) findViewById(R.id.changename_Etcontent);
		Intent in = getIntent();
		String nameValue = in.getStringExtra("Name");
		titleName = in.getStringExtra("titleName");
		TitleName(titleName);
		// An empty incoming value shows a hint instead, and the remark title selects the remark
		// hint over the name hint.
		if (StringUtils.empty(nameValue)) {
			if (titleName.equals("修改备注")) {
				etName.setHint("请输入备注");
			}else {
				etName.setHint("请输入姓名");
			}
		}else {
			etName.setText(nameValue);
		}
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn_text_title_base:
			// The class named in this intent is never started; the intent only carries the text
			// back through setResult.
			Intent intent;
			if (titleName.equals("修改备注")) {
				intent=new Intent(ChangeNameActivity.this, PackageTrackingActivity.class);
			}else {
				 intent=new Intent(ChangeNameActivity.this, PersonalInfoActivity.class);	
			}
			intent.putExtra("etName", etName.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;		
		default:
			break;
		} 
	}


}
