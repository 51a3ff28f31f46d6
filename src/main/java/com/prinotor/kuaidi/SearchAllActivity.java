/*
 * Searches packages and contacts by keyword as the user types and shows the hits in one ListView
 * under a fixed header. On every edit, textWatcher either clears both result lists when the input
 * is empty, or queries PackageDBHelper and WhiteNumberDao synchronously and installs a new
 * SearchAllAdapter. The hint text switches between an empty-input prompt and a no-results message.
 * The cancel button finishes the activity, and the soft keyboard is raised shortly after creation.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotor.contact.adapter.SearchAllAdapter;
import com.prinotor.contact.db.WhiteNumberDao;
import com.prinotor.contact.model.HContact;
import com.prinotor.control.ZMEditText;
import com.prinotor.db.PackageDBHelper;
import com.prinotor.model.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchAllActivity extends BaseActivity{
	private ZMEditText content;
	List<String> titles=Arrays.asList("包裹","在么通讯录");
	TextView hint;
	private TextView tvtitlePackage;
	private View viewHeadersPackage;
	private ListView Listview;
	
	private List<PackageInfo> list_queryAllPackage = new ArrayList<PackageInfo>();
	private List<HContact> list_queryAllAddress = new ArrayList<HContact>();

	private Context mContext;
	
	@Override
	public int getLayout() {
		return R.layout.activity_search_all;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext=this;
		
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		hint=(TextView) findViewById(R.id.hint);
		content = (ZMEditText) findViewById(R.id.searchContent);//地址搜索框
		
		viewHeadersPackage = LayoutInflater.from(mContext).inflate(R.layout.address_list_header, null);
		tvtitlePackage=(TextView) viewHeadersPackage.findViewById(R.id.title);
		Listview = (ListView) findViewById(R.id.searchAll_ListPackage);
		
		tvtitlePackage.setText("包裹");
		// The header is added once here, before any adapter is set, and it stays across the
		// adapters that each edit installs.
		Listview.addHeaderView(viewHeadersPackage);

		content.addTextChangedListener(textWatcher);
		
		//自动显示键盘 
		Timer timer = new Timer();    
		// Raises the keyboard 500 ms later from the Timer's thread.
		TimerTask task = new TimerTask() {    
		    public void run() {    
		    	InputMethodManager inputManager = (InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);       
		    	inputManager.showSoftInput(content, 0);   
		    }   
		};       
		timer.schedule(task, 500);   

	}

	@Override
	public void OnViewClick(View v) {
		switch(v.getId()){
		case R.id.cancel_btn:
			finish();
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	
	TextWatcher textWatcher= new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {

			String userInput = content.getText().toString();
			// An empty box clears both lists, hides the ListView and shows the input prompt.
			if (userInput.equals("")){
				SearchAllActivity.this.hint.setText("请输入搜索内容");
				SearchAllActivity.this.hint.setVisibility(View.VISIBLE);
				list_queryAllPackage.clear();
				list_queryAllAddress.clear();
				Listview.setVisibility(View.GONE);
			} else {
				// Both queries run again on every non-empty edit and replace the lists.
				list_queryAllPackage=PackageDBHelper.getInstance().queryByKeyword(userInput);
				list_queryAllAddress=WhiteNumberDao.getInsDao(mContext).queryByKeyword(userInput);
				if(list_queryAllPackage.isEmpty()&&list_queryAllAddress.isEmpty()){
					SearchAllActivity.this.hint.setText("没有相关信息");
					Listview.setVisibility(View.GONE);
					SearchAllActivity.this.hint.setVisibility(View.VISIBLE);
				}else{
					BaseActivity.dissMissDialog();
					//加载数据
					Listview.setAdapter(new SearchAllAdapter(mContext,list_queryAllPackage,list_queryAllAddress));
					Listview.setVisibility(View.VISIBLE);
					SearchAllActivity.this.hint.setVisibility(View.GONE);
				}
			}
		}
	};
}
