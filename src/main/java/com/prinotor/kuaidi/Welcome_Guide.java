/*
 * Shows three guide pages in a ViewPager, and the button on the third page ends the guide. When it
 * is started with isWelcom true, as on the first run from the splash, the button saves
 * "one_install" true so later launches skip the guide, then opens MainTabActivity. Otherwise the
 * button only finishes, returning to whichever screen opened the guide.
 */
package com.prinotor.kuaidi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class Welcome_Guide extends Activity{
	private ViewPager mViewPager;
	private List<View> mList;
	private LayoutInflater mInflater;
	private View Guide_one,Guide_two,Guide_three;
	private Button mButton;
	private boolean isWelcom;
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_guide);
		mViewPager = (ViewPager) findViewById(R.id.ViewPager_Welcome_Guide);
		mList = new ArrayList<View>();
		mInflater = getLayoutInflater();
		
		Intent intent = getIntent();
		isWelcom = intent.getBooleanExtra("isWelcom", false);
		
		Guide_one = mInflater.inflate(R.layout.welcome_guide_1,null);
		Guide_two = mInflater.inflate(R.layout.welcome_guide_2,null);
		Guide_three = mInflater.inflate(R.layout.welcome_guide_3,null);
		
		mList = new ArrayList<View>();
		mList.add(Guide_one);
		mList.add(Guide_two);
		mList.add(Guide_three);
		
		mViewPager.setAdapter(new ViewPagerAdapter());
		
		// The button lives in the third page's layout, so it can only be pressed after swiping to
		// the last page.
		mButton = (Button) Guide_three.findViewById(R.id.Guide_Btn);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(guideButtonListener);
	
	}
	
	View.OnClickListener guideButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isWelcom){
				SharedPreferences sp = getSharedPreferences("One_Install", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("one_install", true);
				// commit writes synchronously, so the flag is stored before the main tab starts.
				editor.commit();
				
				Intent i =new Intent(Welcome_Guide.this,MainTabActivity.class);
				Welcome_Guide.this.startActivity(i);
			}
			Welcome_Guide.this.finish();
		}
	};
	
	/**
	 * Serves the same three prebuilt views. instantiateItem adds a view and returns it as its key,
	 * which is why isViewFromObject compares identity. destroyItem only detaches the view, which
	 * stays in mList for reuse.
	 */
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup contain, int position) {
			contain.addView(mList.get(position), 0);
			return mList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}
		
	}
	
}
