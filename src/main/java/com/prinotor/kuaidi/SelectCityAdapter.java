/*
 * Adapts a list of city names for a ListView and places a shortcut header row at position 0 when
 * the list has more than 30 entries, which shifts every other row index by one. Names of three or
 * more characters use the content layout, and shorter ones use the section layout. getCount,
 * getView, getPositionForSection and selectedCity all apply the same 30-entry rule. Clicks on the
 * header's shortcut cells are passed on to the OfenUsedCityClickListener.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SelectCityAdapter extends BaseAdapter implements View.OnClickListener{
	private List<String> list = null;
	private Context mContext;
	/**
	 * The GPS city view of the last built header row, kept so setGpsCity can update it in place;
	 * mGpsCity is written into it again whenever the header is rebuilt.
	 */
	private TextView mGpsCityView;
	private String mGpsCity;

	private OfenUsedCityClickListener mListener;

	public SelectCityAdapter(Context mContext, List<String> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setOnOfenUsedCityClickListener(OfenUsedCityClickListener listener){
		mListener = listener;
	}
	
	public void setGpsCity(String city){
		mGpsCity = city;
		if(mGpsCityView != null){
			mGpsCityView.setText(mGpsCity);
		}
	}
	
	/**
	 * Replaces the list, so the 30-entry rule is checked again on the next layout.
	 */
	public void updateListView(List<String> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = list.size();
		// One extra row for the header: 31 names give 32 rows, while 30 names give 30.
		if(count > 30){
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every row is inflated anew; the recycled view passed in is not reused.
		int layoutId = R.layout.select_city_header_item;
		if (list.size() > 30){
			if(position == 0){
				layoutId = R.layout.select_city_offen_used_item;
				view = LayoutInflater.from(mContext).inflate(layoutId, null);
				//初始化：定位城市、常用城市、热门城市的回调事件
				view.findViewById(R.id.offenUsed00).setOnClickListener(this);
				view.findViewById(R.id.offenUsed01).setOnClickListener(this);
				view.findViewById(R.id.offenUsed02).setOnClickListener(this);
				view.findViewById(R.id.offenUsed10).setOnClickListener(this);
				view.findViewById(R.id.offenUsed11).setOnClickListener(this);
				view.findViewById(R.id.offenUsed12).setOnClickListener(this);
				view.findViewById(R.id.offenUsed30).setOnClickListener(this);
				view.findViewById(R.id.offenUsed31).setOnClickListener(this);
				view.findViewById(R.id.offenUsed32).setOnClickListener(this);
				view.findViewById(R.id.offenUsed20).setOnClickListener(this);
				view.findViewById(R.id.offenUsed21).setOnClickListener(this);
				view.findViewById(R.id.offenUsed22).setOnClickListener(this);
				
				//判断当前GpsCity是否为空
				mGpsCityView = (TextView) view.findViewById(R.id.gpsCity);
				if(mGpsCity != null){
					mGpsCityView.setText(mGpsCity);
				}
			}else{
				// Rows after the header read list[position-1].
				String cityName = list.get(position-1);
				// Short entries such as section letters keep the section layout.
				if(cityName.length() >= 3){
					layoutId = R.layout.select_city_content_item;
				}
				view = LayoutInflater.from(mContext).inflate(layoutId, null);
				TextView tv = (TextView) view.findViewById(R.id.content);
				tv.setText(cityName);
			}
		}else{
			String cityName = list.get(position);
			if(cityName.length() >= 3){
				layoutId = R.layout.select_city_content_item;
			}
			view = LayoutInflater.from(mContext).inflate(layoutId, null);
			TextView tv = (TextView) view.findViewById(R.id.content);
			tv.setText(cityName);
		}
		return view;
	}

	/**
	 * Looks for an exact match of the letter and adds 1 for the header row of a long list. Returns
	 * -1 when no row matches.
	 */
	public int getPositionForSection(String s) {
		for (int i = 0; i < list.size(); i++) {
			String sortStr = list.get(i);
			if (s.equals(sortStr)) {
				return list.size() > 30 ? i+1 : i;
			}
		}
		return -1;
	}

	/**
	 * Maps a row to its name with the same shift as getView: with 31 names, row 1 gives list[0]
	 * and row 0 gives the empty string.
	 */
	public String selectedCity(int position){
		String city = "";
		if(list.size() <= 30){
			city = list.get(position);
		}else if(position == 0){
			// the header row holds no city
		}else{
			city = list.get(position-1);
		}
		return city;
	}
	/**
	 * 点击“定位城市”、“最近”、“热门”之后的回调方法
	 */
	@Override
	public void onClick(View v) {
		// Without a listener, the click is dropped.
		if(mListener == null){
			
		}else{
			String cityName = "";
			// The GPS cell reads its text from the gpsCity view inside it, while the other cells
			// get 市 appended to their text.
			if(v.getId() == R.id.offenUsed00){
				TextView view = (TextView) v.findViewById(R.id.gpsCity);
				cityName = view.getText().toString();
			}else{
				TextView view = (TextView) v;
				cityName = view.getText().toString()+"市";
			}
			mListener.onOfenUsedCityClick(cityName);
		}
	}

}
