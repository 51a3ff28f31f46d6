/*
 * Screen for editing a signature text: it shows the value passed in the "signature" extra, focuses
 * the field with the soft keyboard, and when the title bar's right confirm text is tapped, returns
 * the edited text as the "signature" extra with RESULT_OK and closes.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SignatureActivity extends BaseActivity {
	private EditText signatureText;

	@Override
	public int getLayout() {
		return R.layout.activity_signature;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		// 标题
		TitleName("修改签名");
		// 右边按钮
		rightTextView("确认", 14, getResources().getColor(R.color.prinotor_orange), this);
		showRight();
		showRightTextView();

		signatureText = (EditText) findViewById(R.id.signature_text);
		// The launching intent must carry extras, since getExtras() is null otherwise and this
		// line throws; a missing "signature" key only leaves the field empty.
		String str = getIntent().getExtras().getString("signature");
		signatureText.setText(str);
		signatureText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is forced open only when the input method manager reports itself active.
		if (imm != null && imm.isActive())
			imm.showSoftInput(signatureText,
					InputMethodManager.SHOW_FORCED);
		
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn_text_title_base:
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("signature", signatureText.getText().toString());
			// setResult delivers to whichever activity started this one for a result; the
			// PersonalInfoActivity component set on the intent does not route it.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
