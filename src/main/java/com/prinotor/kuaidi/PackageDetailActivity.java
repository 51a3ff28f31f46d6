/*
 * Shows one package's shipper, recipient and order number, and optionally its express number,
 * price and item photo. The package is read from a JSON array kept in shared preferences under
 * "pakageinfo"; only its first element is used. The order number comes from the separate "orderId"
 * preference. An intent flag decides whether the package section is revealed. The section's single
 * photo URL is shown by the inner adapter, which sizes the grid to its item count.
 */
package com.prinotor.kuaidi;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.PackageInfo;
import com.prinotor.util.SharedPreferencesUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackageDetailActivity extends BaseActivity{
	private Context mContext;
	/**
	 * Taken from the intent extra "isWaitingExpress" (default false); when true the package
	 * section is neither looked up nor shown.
	 */
	private boolean isWaitingExpress;
	private TextView tvShipperName;
	private TextView tvShipperPhone;
	private TextView tvShipperCity;
	private TextView tvShipperAdress;
	
	private TextView tvRecipientName;
	private TextView tvRecipientPhone;
	private TextView tvRecipientCity;
	private TextView tvRecipientAdress;
	
	private TextView tvZmOrderNumber;
	
	private LinearLayout llPackage;
	private TextView tvExpressNumber;
	private GridView packageItems;
	private PackageItemAdapter mAdapter;
	private TextView tvPrice;
	
	private PackageInfo mPackageinfo;
	
	@Override
	public int getLayout() {
		return R.layout.activity_package_detail;
	}

	@Override
	public void OnActCreate(Bundle savedInstanceState) {
		mContext = this;
		isWaitingExpress = getIntent().getBooleanExtra("isWaitingExpress", false);
		String packageInfoJson = (String) SharedPreferencesUtils.getParam(mContext, "pakageinfo", "");
		Log.e("等待快递员页面  包裹值",packageInfoJson);
		List<PackageInfo> list = JSON.parseArray(packageInfoJson, PackageInfo.class);
		// Assumes the stored array has at least one element; any further elements are ignored.
		mPackageinfo = list.get(0);
		String name = mPackageinfo.shipperName;
		if(name != null){
			TitleName(name);
		}
		inItTextViewAndsetValue();
	}
	
	
	private void inItTextViewAndsetValue() {
		tvShipperName = (TextView) findViewById(R.id.packageDetail_tvShipperName);
		tvShipperPhone = (TextView) findViewById(R.id.packageDetail_tvShipperPhone);
		tvShipperCity = (TextView) findViewById(R.id.packageDetail_tvShipperCity);
		tvShipperAdress = (TextView) findViewById(R.id.packageDetail_tvShipperAdress);
		tvRecipientName = (TextView) findViewById(R.id.packageDetail_tvRecipientName);
		tvRecipientPhone = (TextView) findViewById(R.id.packageDetail_tvRecipientPhone);
		tvRecipientCity = (TextView) findViewById(R.id.packageDetail_tvRecipientCity);
		tvRecipientAdress = (TextView) findViewById(R.id.packageDetail_tvRecipientAdress);
		tvZmOrderNumber = (TextView) findViewById(R.id.packageDetail_tvZmOrderNumber);
		String shipperName = mPackageinfo.shipperName;
		String shipperPhone = mPackageinfo.shipperPhone;
		// The province is dropped when it equals the city, so province "上海", city "上海", district
		// "浦东新区" gives "上海浦东新区", while distinct values are joined as province+city+district.
		String shipperCity = ((mPackageinfo.shipperProvince).equals(mPackageinfo.shipperCity)? "":mPackageinfo.shipperProvince) + mPackageinfo.shipperCity + mPackageinfo.shipperDistrict;
		// A house number holding the literal text "null" is treated as absent; a real null here
		// would throw, because equals is called on it.
		String shipperAddress =  mPackageinfo.shipperAddress + ((mPackageinfo.shipperHousenum).equals("null")?"":mPackageinfo.shipperHousenum );
		tvShipperName.setText(shipperName);
		tvShipperPhone.setText(shipperPhone);
		tvShipperCity.setText(shipperCity);
		tvShipperAdress.setText(shipperAddress);
		
		String recipientName = mPackageinfo.recipientName;
		String recipientPhone = mPackageinfo.recipientPhone;
		String recipientCity = ((mPackageinfo.recipientProvince).equals(mPackageinfo.recipientCity)? "":mPackageinfo.recipientProvince) + mPackageinfo.recipientCity + mPackageinfo.recipientDistrict;
		String recipientAddress =  mPackageinfo.recipientAddress + ((mPackageinfo.recipientHousenum).equals("null")?"":mPackageinfo.recipientHousenum  );
		tvRecipientName.setText(recipientName);
		tvRecipientPhone.setText(recipientPhone);
		tvRecipientCity.setText(recipientCity);
		tvRecipientAdress.setText(recipientAddress);
		
		String orderId = (String) SharedPreferencesUtils.getParam(mContext, "orderId", "");
		tvZmOrderNumber.setText("在么订单号:" + orderId);
		
		//非等待快递员状态时显示包裹信息
		if(!isWaitingExpress){
			// These views are bound only in this branch, so their fields stay null while waiting
			// for the courier.
			llPackage = (LinearLayout) findViewById(R.id.packageDetail_llPackage);
			llPackage.setVisibility(View.VISIBLE);
			tvExpressNumber = (TextView) findViewById(R.id.packagedetail_tvExpressNumber);
			tvPrice = (TextView) findViewById(R.id.packagedetail_tvPrice);
			tvExpressNumber.setText("单号:" + mPackageinfo.expressNumber);
			// pay is an amount in fen held as a string and is converted to yuan by getPrice.
			tvPrice.setText("￥" + getPrice(mPackageinfo.pay));
			packageItems = (GridView) findViewById(R.id.packagedetail_imggridItems);
			// Thumbnails are 80dp wide with no horizontal gap, and the column width is set to
			// match.
			mAdapter = new PackageItemAdapter(this, packageItems,
					ImageUtil.dip2px(this, 80), 0,
					mPackageinfo.iconUrl);
			packageItems.setAdapter(mAdapter);
			packageItems.setColumnWidth(ImageUtil.dip2px(this, 80));
			packageItems
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View v, int position, long id) {

						}
					});
		}
		
	}


	@Override
	public void OnViewClick(View v) {
		
	}
	
	/**
	 * Converts fen to a two-decimal yuan string: "1234" → 12.34 → "12.34"; "50" → 0.5 → ".50",
	 * which is below 1 and so becomes "0.50"; "0" → ".00" → "0.00". The pattern ".00" prints no
	 * leading zero, which is why the two branches below add it back.
	 */
	private String getPrice(String price){
		Float yuan = Float.valueOf(price) / 100;
		// US symbols keep '.' as the decimal separator, so Float.valueOf can read the formatted
		// text back whatever the device locale.
		DecimalFormat decimalFormat=new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
		String p=decimalFormat.format(yuan);
		Float fo_price = Float.valueOf(p);
		if (fo_price == (float) 0) {
			p = "0.00";
		} else {
			if (fo_price < 1) {
				p = "0" + p;
			}
		}
		return p;
	}
	
	/**
	 * Grid adapter over a list of image URLs; the constructor and updateColumn both set the column
	 * count to the item count and the grid width to fit exactly that many thumbnails.
	 */
	public class PackageItemAdapter extends BaseAdapter {
		private Context context;

		private List<String> items;
		private LayoutInflater mInflater;
		private int thumbnailWidth;
		private int gridHorizontalSpace;
		private GridView gridView;

		public PackageItemAdapter(Context context, GridView gridView,
				int thumbnailWidth, int gridHorizontalSpace, String imgUrl) {
			this.context = context;
			this.gridView = gridView;
			this.thumbnailWidth = thumbnailWidth;
			this.gridHorizontalSpace = gridHorizontalSpace;
			mInflater = LayoutInflater.from(context);
			items = new ArrayList<String>();
			// The list starts with exactly one URL, so the grid has one column.
			items.add(imgUrl);
			int columnNum = getCount();
			gridView.setNumColumns(columnNum);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth(columnNum),
					LinearLayout.LayoutParams.MATCH_PARENT);
			gridView.setLayoutParams(params);
		}

		private int gridViewWidth(int columnNum) {
			// Width is one slot per column plus 4 pixels; for example an 80dp thumbnail at density
			// 2 is 160px, so one column gives (160+0)×1+4 = 164.
			return (thumbnailWidth + gridHorizontalSpace) * columnNum + 4;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int item) {
			// Returns the position itself, not the URL stored there.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused.
			convertView = mInflater.inflate(R.layout.package_detail_item, null);
			ImageView picture = (ImageView) convertView
					.findViewById(R.id.package_detail_item_imgPicture);
			
			String thumb = items.get(position);

			// An empty URL shows the photo-album placeholder; otherwise the image is fetched as an
			// HTTP URI through the shared ImageLoader.
			if (!TextUtils.isEmpty(thumb)) {
				String folderName = Environment.getExternalStorageDirectory()
						.getPath() + "/prinotor_kuaidiyuan/";
				folderName += thumb;
				PhotoUtils.showPhoto(ImageLoader.getInstance(),
						PhotoUtils.UriType.HTTP, thumb, picture, context);
			} else {
				picture.setImageDrawable(getResources().getDrawable(R.drawable.photoalbum));
			}

			return convertView;
		}

		/**
		 * Recomputes the columns and width before notifying, so the grid layout follows any change
		 * in the item count.
		 */
		public void refreshItems() {
			handleChange();
		}

		public int count() {
			return items.size();
		}

		private void updateColumn() {
			int columnNum = getCount();
			gridView.setNumColumns(columnNum);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth(columnNum),
					LinearLayout.LayoutParams.MATCH_PARENT);
			gridView.setLayoutParams(params);
		}

		private void handleChange() {
			updateColumn();
			this.notifyDataSetChanged();
		}

	}

}
