/*
 * Shows packages and address contacts in one list: package rows come first, then a single header
 * row, then the addresses. With P packages and A addresses there are P + A + 1 rows; position P is
 * the header, and a position p above P maps to address p - (P + 1). Each call inflates a new row
 * view rather than reusing convertView. Package rows take their title from isReceived and their
 * status and date text from the currentPlace code.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotor.contact.model.HContact;
import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表
 *
 */
public class SearchAllAdapter extends BaseAdapter {

    /**
     * Must not be null: getCount and getView call isEmpty and size on it, and unlike the address
     * list it gets no empty default.
     */
    private List<PackageInfo> list_Package;
    private List<HContact> list_address;
    private Context mContext;

    /**
     * 构造方法和List初始赋值
     *
     * @param list_Package 包裹的数据
     * @param list_address 地址的数据
     */
    public SearchAllAdapter(Context mContext,
                            List<PackageInfo> list_Package, List<HContact> list_address) {
        this.mContext = mContext;
        this.list_address = list_address;
        this.list_Package = list_Package;
        // A null address list becomes empty, so the list then holds the packages plus the header
        // only.
        if (this.list_address == null) {
            this.list_address = new ArrayList<HContact>();
        }
    }

    @Override
    public int getCount() {
        // Example: 2 packages and 3 addresses give 6 rows, with positions 0-1 as packages, 2 as
        // the header and 3-5 as addresses 0-2.
        return (list_address.isEmpty() ? 0 : list_address.size())
                + (list_Package.isEmpty() ? 0 : list_Package.size()) + 1;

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
        ImageView image;
        // 分组显示
        if (position == list_Package.size()) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.address_list_header, null);
            TextView tvtitleAddress = (TextView) convertView
                    .findViewById(R.id.title);
            // The header title is set here only when there are no addresses; otherwise it keeps
            // the layout's own text.
            if (list_address.size() <= 0) {
                tvtitleAddress.setText("地址");
            }

        } else if (position < list_Package.size()) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.package_item, null);

            image = (ImageView) convertView
                    .findViewById(R.id.item_image_package);
            TextView title = (TextView) convertView
                    .findViewById(R.id.item_title_package);
            TextView state = (TextView) convertView
                    .findViewById(R.id.item_state_package);
            TextView date = (TextView) convertView
                    .findViewById(R.id.item_date_package);
            TextView express = (TextView) convertView
                    .findViewById(R.id.item_express_package);

            PackageInfo item = list_Package.get(position);

            PhotoUtils.showPhoto(ImageLoader.getInstance(), PhotoUtils.UriType.HTTP, item.iconUrl, image, mContext);

            // A received package is titled by its shipper, and any other by its recipient.
            if (item.isReceived) {
                title.setText(item.shipperName);
            } else {
                title.setText(item.recipientName);
            }

            String currentPlaceStr = item.currentPlace;
            // currentPlace must not be null. Code -4 shows the in-progress text and hides the
            // date; every other code shows the delivering text and a visible date.
            if (currentPlaceStr.equals("-4")) {
                state.setText("正在进行中...");

            } else {
                state.setText("正在派送");
            }
            String stateStr = item.state;
            if (currentPlaceStr.equals("-4")) {
                date.setVisibility(View.INVISIBLE);
            } else {
                date.setVisibility(View.VISIBLE);
                // Code -2 shows the raw state text. Code -1, or an empty state, leaves the date
                // view's layout text untouched. Any other code reads state as a day count inside a
                // coloured span.
                if (currentPlaceStr.equals("-2")) {
                    date.setText(stateStr);
                } else if (!currentPlaceStr.equals("-1") && stateStr != null
                        && stateStr.length() > 0) {
                    date.setText(Html.fromHtml("预计<font color='#f39800'>" + stateStr + "</font>天到达"));
                }
            }
            express.setText(item.company);

            // Code -2 also greys out the row background, title and date.
            if (currentPlaceStr.equals("-2")) {
                RelativeLayout container = (RelativeLayout) convertView
                        .findViewById(R.id.container);
                container.setBackgroundColor(Color.rgb(245, 245, 245));
                title.setTextColor(Color.rgb(150, 149, 147));
                date.setTextColor(Color.rgb(150, 149, 147));
            }
        } else {
            if (list_address.size() > 0 && position > list_Package.size()) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.address_list_item, null);
                TextView tv_name = (TextView) convertView
                        .findViewById(R.id.name);
                TextView tv_phone = (TextView) convertView
                        .findViewById(R.id.phone);
                TextView tv_address = (TextView) convertView
                        .findViewById(R.id.address1);

                // Example: with 2 packages, position 3 reads address index 0, skipping the header
                // at position 2.
                HContact hContact = list_address.get(position
                        - (list_Package.size() + 1));
                Log.d("地址信息", hContact.toString());

                tv_name.setText(hContact.getAdress_name());
                tv_phone.setText(hContact.getAdress_phone());
                tv_address.setText(hContact.getAdress_address());

            }
        }

        return convertView;
    }

}
