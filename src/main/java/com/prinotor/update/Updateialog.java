/*
 * Shows a non-cancelable two-button dialog, built from the update_dialog_base layout, with a body
 * text and an optional title. The constructors only store the texts, the negative-button
 * visibility and the confirm listener. onCreate then inflates the layout, finds the views and
 * applies those stored values. The confirm button runs the caller's listener. The negative button
 * calls onCancelClick on the listener from setCancelClick, if one is set, and then dismisses the
 * dialog. That listener is read at click time, so it can be set before or after the dialog is
 * shown.
 */
package com.prinotor.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.util.UpdateHDialogListener;

public class Updateialog extends Dialog {

	private   String 		 title;
	private   String 		 content;

	private   TextView       titleView;
	private   TextView       contentView;
	private   Button         negativeButton;
	private   Button         enterButton;

	/**
	 * -1 matches none of VISIBLE, INVISIBLE or GONE, so unless the int constructor supplied a
	 * value, setNegativeVisible changes nothing and the layout's own state for the cancel button
	 * and divider stays.
	 */
	private   int			 negativeVisible = -1;
	private   String    	 negativeText;//负标题

	private   View.OnClickListener onClickListener;
	
	private   UpdateHDialogListener listener = null;
	public Updateialog(Context context, String content, View.OnClickListener onClickListener) {
		super(context,R.style.DIY_Dialog);
		this.content	 	= content;
		this.onClickListener = onClickListener;
	}

	public Updateialog(Context context,String title,String content, View.OnClickListener onClickListener){
		// this(...) must come first, so title is assigned after the base constructor has stored
		// content and the listener.
		this(context,content,onClickListener);
		this.title	 	    = title;
	}
	
	public Updateialog(Context context,String title,String content,String negativeText, View.OnClickListener onClickListener){
		this(context,content,onClickListener);
		this.title		= title;
		this.negativeText= negativeText;
	}
	
	public Updateialog(Context context, String content, int negativeVisible, View.OnClickListener onClickListener) {
		this(context, content, onClickListener);
		this.negativeVisible = negativeVisible;
	}

	public void setCancelClick(UpdateHDialogListener listener){
		this.listener = listener;
	}

	/**
	 * INVISIBLE keeps the button's space but removes the divider line completely (GONE); any other
	 * value falls through the switch untouched.
	 */
	private void setNegativeVisible(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			negativeButton.setVisibility(View.VISIBLE);
			findViewById(R.id.d7h_dialog_line).setVisibility(View.VISIBLE);

			break;
		case View.INVISIBLE:
			negativeButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.d7h_dialog_line).setVisibility(View.GONE);
			break;
		case View.GONE:
			negativeButton.setVisibility(View.GONE);
			findViewById(R.id.d7h_dialog_line).setVisibility(View.GONE);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog_base);

		setCancelable(false);

		negativeButton   = (Button) findViewById(R.id.d7h_dialog_cancel);
		enterButton      = (Button) findViewById(R.id.d7h_dialog_enter);
		titleView        = (TextView) findViewById(R.id.d7h_dialog_title_text);
		contentView      = (TextView) findViewById(R.id.d7h_dialog_body_text);

		// Must run after the findViewById calls above, because setNegativeVisible dereferences
		// negativeButton.
		setNegativeVisible(negativeVisible);

		// A null or empty title keeps whatever text the layout defines.
		if( !TextUtils.isEmpty(title) ){
			titleView       .setText(title);
		}

		if( !TextUtils.isEmpty(negativeText) ){
			negativeButton  .setText(negativeText);
		}

		// The caller's listener receives enterButton as its View argument and can read this tag
		// from it.
		enterButton		.setTag("更新");
		contentView     .setText(content);

		enterButton     .setOnClickListener(onClickListener);
		negativeButton  .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered, the click still dismisses the dialog.
				if( listener != null )
					listener.onCancelClick();
				Updateialog.this.dismiss();
			}
		});

	}
}
