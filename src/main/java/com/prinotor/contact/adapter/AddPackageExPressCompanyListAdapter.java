/*
 * Fills a list of express-company rows, each showing a name from the list passed in and a brand
 * icon. For each row, getView finds the name's index in the application's brand-name list and
 * reads the icon URL and brand code at that same index, so those application lists must line up
 * index by index. A non-empty icon URL is fetched through AsyncBitmapLoader, whose callback sets
 * the bitmap on the row's image view.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.StringUtils;

import java.util.List;

public class AddPackageExPressCompanyListAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> listShow;

	public AddPackageExPressCompanyListAdapter(Context context,
			List<String> listExpressCompanyNames) {
		this.mContext = context;
		this.listShow = listExpressCompanyNames;
	}

	@Override
	public int getCount() {
		return listShow.isEmpty() ? 0 : listShow.size();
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
		// Every call inflates a new row and never reuses the recycled view passed in.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_addpackage_expresscompanylist, null);
		final ImageView img = (ImageView) itemView.findViewById(R.id.item_addpackage_expresscompanylistImage);
		TextView tvname = (TextView) itemView.findViewById(R.id.item_addpackage_expresscompanylistTextView);
		String expressBrandName = listShow.get(position);
		tvname.setText(expressBrandName);
		ZMApplication zmappcx = ZMApplication.getInstance();
		int bitmapExpressAvatar = R.drawable.zaimekuaidi;
		
		List<String> zmExpressBrandName = zmappcx.getExpressBrandName(); //获取快递品牌名称集合
		if(zmExpressBrandName != null){
			AsyncBitmapLoader loader = new AsyncBitmapLoader();
			int n = zmExpressBrandName.size();
			for (int i = 0; i < n; i++) {
				// The search stops at the first equal name; when no name matches, no load is
				// started and the row keeps the default drawable.
				if(expressBrandName.equals(zmExpressBrandName.get(i))){
					String IconUrl = zmappcx.getExpressBrandIconURL().get(i);
					if(! StringUtils.empty(IconUrl)){ //如果字符不为空
						loader.loadBitmap(IconUrl,"zmbrandIcon",zmappcx.getZmExpressBrandCode().get(i), new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(Bitmap bitmap) {
								img.setImageBitmap(bitmap);
							}
						});
					}
					break;
				}
			}
		}else{
			img.setImageDrawable(mContext.getResources().getDrawable(bitmapExpressAvatar));
		}
		// The default drawable is set here on every path, after any load request has started, so
		// only a later run of the loader's callback replaces it.
		img.setImageDrawable(mContext.getResources().getDrawable(bitmapExpressAvatar));
		return itemView;
	}
}
