/*
 * Lists choices for sending a parcel: row 0 is always a fixed nearby entry, and each later row is
 * either a named courier (type "0") or an express brand (any other type). Each ConmapanyInfo
 * carries its own selection flag. getView draws that flag as a check icon, and the two getSelector
 * methods read it back as comma-joined brand names or courier ids, both skipping row 0. Prices are
 * shown after subtracting an optional coupon, and delivery hours are shown as whole days. Brand
 * logos are matched by code against lists held by ZMApplication and loaded asynchronously.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.kuaidi.common.ImageUtil;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.ConmapanyInfo;
import com.prinotor.model.CouponsInfo;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectExPressAdapter extends BaseAdapter {
    /**
     * Held by reference; the isSelect flags read by getView and the getSelector methods live in
     * its items, not in the adapter.
     */
    private List<ConmapanyInfo> listConmapanys;
    private Context mContext;
    /**
     * Optional coupon; when it is null, prices are shown unchanged.
     */
    private CouponsInfo mCouponInfo;
    /**
     * Supplies the parallel lists of brand codes and icon URLs that setImageBitmap reads on every
     * logo lookup.
     */
    private ZMApplication zmapp;

    public SelectExPressAdapter(Context mContext,
                                List<ConmapanyInfo> listConmapanys, CouponsInfo mCouponInfo) {
        this.listConmapanys = listConmapanys;
        this.mCouponInfo = mCouponInfo;
        this.mContext = mContext;
        zmapp = ZMApplication.getInstance();
    }

    @Override
    public int getCount() {
        return listConmapanys.isEmpty() ? 0 : listConmapanys.size();
    }

    /**
     * Swaps in a new list and redraws; the selector methods then read the new list's flags.
     */
    public void UpdataItem(List<ConmapanyInfo> listConmapanys) {
        this.listConmapanys = listConmapanys;
        notifyDataSetChanged();
    }

    /**
     * Joins the names of selected brand rows (type "1") from index 1 on. A comma follows each name
     * except one taken from the final index: with rows 1 and 3 of four selected, the result is
     * "A,C". An empty list gives "".
     */
    public String getSelectorConmapanyName() {
        if (!listConmapanys.isEmpty()) {
            StringBuffer strConmapanyName = new StringBuffer();
            int n = listConmapanys.size();
            for (int i = 0; i < n; i++) {
                ConmapanyInfo conmapanyInfo = listConmapanys.get(i);
                // i != 0 keeps the fixed nearby row out of the result even when it is selected.
                if (i != 0 && conmapanyInfo.isSelect()
                        && conmapanyInfo.getType().equals("1")) {
                    String brandName = conmapanyInfo.getExpressBrandName();
                    if (i == listConmapanys.size() - 1) {
                        strConmapanyName.append(brandName);
                    } else {
                        strConmapanyName.append(brandName + ",");
                    }
                }
            }
            return strConmapanyName.toString();
        }
        return "";
    }

    /**
     * Walks the list the same way as getSelectorConmapanyName, but collects the courier ids of
     * selected type "0" rows.
     */
    public String getSelectorCourierName() {
        if (!listConmapanys.isEmpty()) {
            StringBuffer strCourierIds = new StringBuffer();
            int n = listConmapanys.size();
            for (int i = 0; i < n; i++) {
                ConmapanyInfo conmapanyInfo = listConmapanys.get(i);
                if (i != 0 && conmapanyInfo.isSelect()
                        && conmapanyInfo.getType().equals("0")) {
                    String courierId = conmapanyInfo.getCourierId();
                    if (i == listConmapanys.size() - 1) {
                        strCourierIds.append(courierId);
                    } else {
                        strCourierIds.append(courierId + ",");
                    }
                }
            }
            return strCourierIds.toString();
        }
        return "";
    }

    /**
     * Returns the live list, or a fresh empty list when the field is null.
     */
    public List<ConmapanyInfo> getListConmapanyInfo() {
        return listConmapanys == null ? new ArrayList<ConmapanyInfo>()
                : listConmapanys;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Inflation and all the view lookups happen only for a fresh row; a recycled row returns
        // its holder through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.express_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.llNear = (LinearLayout) convertView
                    .findViewById(R.id.item_express_llNear);
            mViewHolder.llSenderView = (LinearLayout) convertView
                    .findViewById(R.id.item_express_llsenderView);
            mViewHolder.imgSelector = (ImageView) convertView
                    .findViewById(R.id.item_express_imgSelector);
            mViewHolder.imgAvart = (ImageView) convertView
                    .findViewById(R.id.item_express_imgavart);
            mViewHolder.tvExpressName = (TextView) convertView
                    .findViewById(R.id.item_express_tvBrandName);
            mViewHolder.tvExpressPrice = (TextView) convertView
                    .findViewById(R.id.item_express_tvPrice);
            mViewHolder.tvDeliverDay = (TextView) convertView
                    .findViewById(R.id.item_express_tvDeliverDay);

            mViewHolder.tvCourierName = (TextView) convertView
                    .findViewById(R.id.item_express_tvCourierName);
            mViewHolder.imgCourierIsSupportingWriting = (ImageView) convertView
                    .findViewById(R.id.item_express_imgCourierIsSupportingWriting);
            mViewHolder.llCourierStarts = (LinearLayout) convertView
                    .findViewById(R.id.item_express_llCourierStarts);
            mViewHolder.imgStart1 = (ImageView) convertView
                    .findViewById(R.id.item_express_imgCourierStart1);
            mViewHolder.imgStart2 = (ImageView) convertView
                    .findViewById(R.id.item_express_imgCourierStart2);
            mViewHolder.imgStart3 = (ImageView) convertView
                    .findViewById(R.id.item_express_imgCourierStart3);
            mViewHolder.imgStart4 = (ImageView) convertView
                    .findViewById(R.id.item_express_imgCourierStart4);
            mViewHolder.imgStart5 = (ImageView) convertView
                    .findViewById(R.id.item_express_imgCourierStart5);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The separator is hidden on the last row only; both cases are set because rows are
        // recycled.
        if (position == listConmapanys.size() - 1) {
            convertView.findViewById(R.id.seperatar).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.seperatar).setVisibility(View.VISIBLE);
        }
        // A brand logo that arrives late is set only while the row still shows this position.
        mViewHolder.imgAvart.setTag(position);

        ConmapanyInfo info = listConmapanys.get(position);
        // The selection icon is drawn for every row, including row 0.
        if (info.isSelect()) {
            mViewHolder.imgSelector.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.choose_courier));
        } else {
            mViewHolder.imgSelector.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.uncheck));
        }

        // Row 0 ignores its item's type, price and names: it shows only the nearby layout, the
        // fujin icon and the selection state, with the courier views hidden.
        if (position == 0) {
            mViewHolder.llNear.setVisibility(View.VISIBLE);
            mViewHolder.llSenderView.setVisibility(View.GONE);
            mViewHolder.imgCourierIsSupportingWriting
                    .setVisibility(View.GONE);
            mViewHolder.llCourierStarts.setVisibility(View.GONE);
            mViewHolder.tvCourierName.setVisibility(View.GONE);
            mViewHolder.imgAvart.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.fujin));
        } else {
            mViewHolder.llNear.setVisibility(View.GONE);
            mViewHolder.llSenderView.setVisibility(View.VISIBLE);
            // type must not be null; "0" marks a named courier, and every other value a brand.
            String type = info.getType();
            if (type.equals("0")) {//指定快递员
                String avatarUrl = info.getAvatarUrl();
                // Without an avatar URL a courier falls back to its brand's logo. With one, the
                // photo loads rounded with a 20dp radius, and a placeholder is shown while
                // loading, for an empty URI or on failure.
                if (StringUtils.empty(avatarUrl)) {
                    String avatarCode = info.getZmExpressBrandCode();
                    setImageBitmap(avatarCode, mViewHolder.imgAvart);
                } else {
                    PhotoUtils.showPhoto(ImageLoader.getInstance(), PhotoUtils.UriType.HTTP, avatarUrl, mViewHolder.imgAvart,
                            new DisplayImageOptions.Builder()
                                    .displayer(
                                            new RoundedBitmapDisplayer(
                                                    ImageUtil.dip2px(mContext, 20.0F)))
                                    .cacheOnDisk(true).considerExifParams(true)
                                    .showImageOnLoading(R.drawable.photoalbum)
                                    .showImageForEmptyUri(R.drawable.photoalbum)
                                    .showImageOnFail(R.drawable.photoalbum).build(),
                            mContext);
                }
                // An empty star value counts as 0 lit stars; a non-empty value must parse as an
                // integer, or Integer.valueOf throws.
                int intStar = 0;
                if (!StringUtils.empty(info.getStar())) {
                    intStar = Integer.valueOf(info.getStar());
                }
                mViewHolder.llCourierStarts.setVisibility(View.VISIBLE);
                setExpressStartState(mViewHolder, intStar);

                if (info.isSupportingWriting()) {
                    mViewHolder.imgCourierIsSupportingWriting
                            .setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.imgCourierIsSupportingWriting.setVisibility(View.GONE);
                }
                String strCourierName = info.getCourierName();
                mViewHolder.tvCourierName.setVisibility(View.VISIBLE);
                mViewHolder.tvCourierName.setText(strCourierName);
            } else {//快递品牌
                // Brand rows hide every courier-only view, since a recycled row may have shown a
                // courier.
                mViewHolder.imgCourierIsSupportingWriting.setVisibility(View.GONE);
                mViewHolder.llCourierStarts.setVisibility(View.GONE);
                mViewHolder.tvCourierName.setVisibility(View.GONE);
                String avatarCode = info.getZmExpressBrandCode();
                setImageBitmap(avatarCode, mViewHolder.imgAvart);
            }
            // The brand name, price and delivery days below apply to courier and brand rows alike.
            String expressBrandName = info.getExpressBrandName();
            mViewHolder.tvExpressName.setText(expressBrandName);

            // getPrice must be a whole-number string. The coupon amount is divided by 100 with
            // integer division and taken off the price, floored at 0. Price 12 with amount "500"
            // gives ￥7元, and amount "1500" gives ￥0元; an empty amount subtracts nothing.
            int price = Integer.valueOf(info.getPrice());
            if (mCouponInfo != null) {
                int NearPrice = Integer
                        .valueOf(StringUtils.empty(mCouponInfo.getAmount()) ? "0"
                                : mCouponInfo.getAmount()) / 100;
                if (price >= NearPrice) {
                    mViewHolder.tvExpressPrice.setText("￥" + (price - NearPrice)
                            + "元");
                } else {
                    mViewHolder.tvExpressPrice.setText("￥0元");
                }
            } else {
                // Without a coupon, the price string is shown as it is.
                mViewHolder.tvExpressPrice.setText("￥" + info.getPrice() + "元");
            }
            String duration = info.getDuration();
            // An empty duration becomes 0 days.
            if (StringUtils.empty(duration)) {
                duration = "0";
            }
            // 小时换算为天数，不足一天按一天计
            int deliverDay = Integer.valueOf(duration);
            // Rounds hours up to days: 48 gives 2; 30 gives 1 with a remainder of 6, and so 2; 0
            // gives 0.
            int intDay = deliverDay / 24;
            if (deliverDay % 24 == 0) {
                deliverDay = intDay;
            } else {
                deliverDay = intDay + 1;
            }
            mViewHolder.tvDeliverDay.setText(deliverDay + "");

        }
        return convertView;
    }

    /**
     * 根据快递的ID赋予快递的LOGO
     *
     * @param avatarCode 当前快递
     * @param imgAvart   logo ImageView
     */
    private void setImageBitmap(String avatarCode, final ImageView imgAvart) {
        // Fallback logo, used only when the application holds no brand code list.
        int bitmapExpressAvatar = R.drawable.zaimekuaidi;
        List<String> zmExpressBrandCode = zmapp.getZmExpressBrandCode();
        // Without the code list no lookup is possible, so the fixed logo is shown and nothing is
        // loaded.
        if (zmExpressBrandCode == null) {
            imgAvart.setImageDrawable(mContext.getResources()
                    .getDrawable(bitmapExpressAvatar));
            return;
        }
        AsyncBitmapLoader loader = new AsyncBitmapLoader();
        // The position tag set in getView, read now so the later callback can compare it with the
        // tag the row carries by then.
        final Object rowTag = imgAvart.getTag();
        int n = zmExpressBrandCode.size();
        // Linear search. The icon URL sits at the same index in getExpressBrandIconURL, so that
        // list must be at least as long, and avatarCode must not be null. When no code matches, or
        // the URL is empty, the ImageView keeps whatever image it had.
        for (int i = 0; i < n; i++) {
            if (avatarCode.equals(zmExpressBrandCode.get(i))) {
                String IconUrl = zmapp.getExpressBrandIconURL().get(i);
                if (!StringUtils.empty(IconUrl)) {
                    // The bitmap arrives in a callback and is set on the ImageView captured here,
                    // unless the row has been reused for another position meanwhile.
                    loader.loadBitmap(IconUrl, "zmbrandIcon", avatarCode,
                            new AsyncBitmapLoader.ImageCallBack() {

                                @Override
                                public void imageLoad(Bitmap bitmap) {
                                    if (rowTag.equals(imgAvart.getTag())) {
                                        imgAvart.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }
                // Stops at the first matching code, so any later duplicate of that code is never
                // used.
                return;
            }
        }
    }

    /**
     * 根据快递员的星级设置显示
     *
     * @param mViewHolder
     * @param startCount
     */
    private void setExpressStartState(ViewHolder mViewHolder, int startCount) {
        // Stars are cumulative: a count of 3 turns stars 1 to 3 orange, and counts above 5 show
        // five. All start unlit, as a reused row may still show an earlier courier's stars.
        mViewHolder.imgStart1.setImageResource(android.R.drawable.star_off);
        mViewHolder.imgStart2.setImageResource(android.R.drawable.star_off);
        mViewHolder.imgStart3.setImageResource(android.R.drawable.star_off);
        mViewHolder.imgStart4.setImageResource(android.R.drawable.star_off);
        mViewHolder.imgStart5.setImageResource(android.R.drawable.star_off);
        if (startCount >= 1) { // 快递员的星级
            mViewHolder.imgStart1.setImageResource(R.drawable.star_orange);
        }
        if (startCount >= 2) {
            mViewHolder.imgStart2.setImageResource(R.drawable.star_orange);
        }
        if (startCount >= 3) {
            mViewHolder.imgStart3.setImageResource(R.drawable.star_orange);
        }
        if (startCount >= 4) {
            mViewHolder.imgStart4.setImageResource(R.drawable.star_orange);
        }
        if (startCount >= 5) {
            mViewHolder.imgStart5.setImageResource(R.drawable.star_orange);
        }

    }

    /**
     * Per-row view cache, stored as the row's tag so the lookups happen once per inflated row.
     */
    class ViewHolder {
        LinearLayout llNear;// "附近"布局
        LinearLayout llSenderView;// 快递员的布局
        ImageView imgSelector; // 是否被选择
        ImageView imgAvart; // 快递logo
        TextView tvExpressName;// 快递名字
        TextView tvExpressPrice;// 快递价格
        TextView tvDeliverDay;// 预计送达天数
        TextView tvCourierName;// 指定快递员名字

        LinearLayout llCourierStarts; // 快递员的星级
        ImageView imgCourierIsSupportingWriting;// 快递员是否支持写信
        // 5颗星
        ImageView imgStart1;
        ImageView imgStart2;
        ImageView imgStart3;
        ImageView imgStart4;
        ImageView imgStart5;
    }
}
