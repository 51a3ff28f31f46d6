/*
 * Shows coupons as list rows, reading from each CouponsInfo an amount in fen and a category.
 * Category "0" is drawn as a free coupon with a maximum-offset line and an unlimited time; any
 * other category is drawn as a cash voucher showing its value and end date. Whole-yuan amounts
 * print as integers, and other amounts go through getPrice for one decimal place. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.model.CouponsInfo;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private List<CouponsInfo> list;
	private Context context;

	public CouponAdapter(Context context, List<CouponsInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.isEmpty() ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mviewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_coupon, null);
			mviewholder = new ViewHolder();
			mviewholder.itemCoupon_price = (TextView) convertView
					.findViewById(R.id.itemCoupon_price);
			mviewholder.itemCoupon_type = (TextView) convertView
					.findViewById(R.id.itemCoupon_type);
			mviewholder.itemCoupon_time = (TextView) convertView
					.findViewById(R.id.itemCoupon_time);
			mviewholder.itemCoupon_OffsetPrice = (TextView) convertView
					.findViewById(R.id.itemCoupon_OffsetPrice);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		// getAmount must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException, and getCategory must be non-null for the test below.
		CouponsInfo couponsInfo = list.get(position);
		// 金额（分）及优惠券类型
		int amount = Integer.valueOf(couponsInfo.getAmount());
		mviewholder.itemCoupon_OffsetPrice.setTag("123");
		if (couponsInfo.getCategory().equals("0")) {
			// 免费券
			mviewholder.itemCoupon_price.setText("免费");
			mviewholder.itemCoupon_type.setText("免费券");
			// Visibility is set in both branches because a recycled row may come from the other
			// coupon kind.
			mviewholder.itemCoupon_OffsetPrice.setVisibility(View.VISIBLE);

			// For example, 500 fen prints "5", while 250 fen goes through getPrice and prints
			// "2.5".
			if (amount % 100 == 0) {
				mviewholder.itemCoupon_OffsetPrice.setText("最高可抵"
						+ (amount / 100) + "元");
			} else {
				mviewholder.itemCoupon_OffsetPrice.setText("最高可抵"
						+ getPrice(String.valueOf(amount)) + "元");
			}
			mviewholder.itemCoupon_time.setText("无限");
		} else {
			// 代金券
			if (amount % 100 == 0) {
				mviewholder.itemCoupon_price.setText(String
						.valueOf(amount / 100));
			} else {
				mviewholder.itemCoupon_price.setText(getPrice(String
						.valueOf(amount)));
			}
			mviewholder.itemCoupon_type.setText("代金券");
			// INVISIBLE rather than GONE keeps the offset line's space in the layout.
			mviewholder.itemCoupon_OffsetPrice.setVisibility(View.INVISIBLE);
			mviewholder.itemCoupon_time.setText(couponsInfo.getEnd());
		}
		return convertView;
	}

	/**
	 * Caches the four text views, which are found once when a row is first inflated.
	 */
	class ViewHolder {
		TextView itemCoupon_price, itemCoupon_type, itemCoupon_time,
				itemCoupon_OffsetPrice;
	}

	// 把以分为单位的String转换为元并保留一位小数，再转换为String类型
	private String getPrice(String price) {
		// Divides by 100 and formats with the pattern ".0", which drops the leading zero: 250
		// gives "2.5", 50 gives ".5" and is prefixed to "0.5", and 4 gives ".0", whose value of 0
		// turns it into "0.00". Longer fractions are rounded to one place, so 1234 gives "12.3".
		Float yuan = Float.valueOf(price) / 100.0F;
		DecimalFormat decimalFormat = new DecimalFormat(".0");
		String p = decimalFormat.format(yuan);
		Float fo_price = Float.valueOf(p);
		if (fo_price == 0.0F) {
			p = "0.00";
		} else if (fo_price < 1) {
			p = 0 + p;
		}
		return p;
	}
}
