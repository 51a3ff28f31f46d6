/*
 * Collects a free-text feedback message and posts it with UserFeedbackCommand. A TextWatcher keeps
 * the submit button enabled only while the field is non-empty, and a click checks the text again
 * before subMitFeedBack shows a loading dialog and fires the request. Both response paths dismiss
 * the dialog. A body whose errorCode is 200 closes the screen; anything else shows a network toast
 * and keeps the text for another try.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.prinotor.control.ZMButton;
import com.prinotor.engine.http.ExHttpResponseHandler;
import com.prinotor.engine.http.command.UserFeedbackCommand;
import com.prinotor.util.GsonUtils;
import com.prinotor.util.StringUtils;
import com.prinotor.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private EditText etContent;
    private ZMButton btnSubmit;
    private Context mContext;
    @Override
    public int getLayout() {
        return R.layout.activity_feedback_layout;
    }

    @Override
    public void OnActCreate(Bundle savedInstanceState) {
        mContext=this;
        TitleName("建议与反馈");
        etContent = (EditText)findViewById(R.id.feedbackEditContent);
        etContent.addTextChangedListener(etContentTextWatcher);

        btnSubmit = (ZMButton)findViewById(R.id.feedbackZmBtn);
        btnSubmit.setText(getString(R.string.submit));
        btnSubmit.setRound();
        // Starts disabled because the field is empty on creation; afterTextChanged flips it as
        // text is typed or cleared.
        btnSubmit.setEnable(false);
        btnSubmit.setOnClickListener(this);

    }

    TextWatcher etContentTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = etContent.getText().toString();
            if(StringUtils.empty(content)) {
                btnSubmit.setEnable(false);
            } else {
                btnSubmit.setEnable(true);
            }

        }
    };
    private void subMitFeedBack(String comment){
        // The dialog is shown before Excute so that both onSuccess and onFailure have a dialog to
        // dismiss.
        showLodingDialog(mContext);
        UserFeedbackCommand command=new UserFeedbackCommand(mContext, new ExHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, String content) {
               super.onSuccess(statusCode, content);
               dissMissDialog();
               Log.e("subMitFeedBack","content="+content);
                try {
                    JSONObject json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is decided by the errorCode field as GsonUtils.code reads it, compared
                // as the string "200"; any other value keeps the screen open even though the HTTP
                // call itself succeeded.
                if(GsonUtils.code(content, "errorCode").equals("200")){
                    ToastUtil.show(mContext, "谢谢您的建议,我们会尽快解决");
               finish();
              }else{
                    ToastUtil.show(mContext, "网络不好T_T");
            }
            }



            // On a transport failure the dialog is dismissed and the activity stays open, with the
            // entered text intact.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dissMissDialog();
                ToastUtil.show(mContext, "网络不好T_T");
            }
            
        });
        command.Excute(comment);
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.feedbackZmBtn:
                String comment=etContent.getText().toString();
                // Checks again because the button state depends only on the watcher; an empty
                // field sends nothing.
                if(!StringUtils.empty(comment)){
                    subMitFeedBack(comment);
                }
             break;
        }
    }
}
