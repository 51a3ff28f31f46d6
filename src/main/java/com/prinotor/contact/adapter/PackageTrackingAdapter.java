/*
 * Binds a list of ServiceOrderContent entries to vertical timeline rows. getView inflates
 * package_tracking_item once per new row, keeps its views in a ViewHoler stored as the row tag,
 * then fills the time (formatted by DateUtil.getDatePoorString) and text and styles the row.
 * Entries whose isInvisible() is true are drawn yellow with the today icon and no line above; the
 * rest are grey with the past icon. The final row drops its lower line and separator, so the
 * timeline ends there. updateListView swaps in a new list and asks the list view to redraw.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinotor.kuaidi.R;
import com.prinotor.model.ServiceOrderContent;
import com.prinotor.util.DateUtil;

import java.util.List;

/**
 * 包裹追踪页内容Adapter
 *
 */
public class PackageTrackingAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; it must not be null, since getCount calls isEmpty on it.
     */
    private List<ServiceOrderContent> listvalue;
    private Context mContext;


    public PackageTrackingAdapter(Context mContext, List<ServiceOrderContent> listvalue) {
        this.mContext = mContext;
        this.listvalue = listvalue;
    }


    /**
     * Replaces the list wholesale; notifyDataSetChanged makes the view re-read getCount and rebind
     * the visible rows.
     */
    public void updateListView(List<ServiceOrderContent> listvalue) {
        this.listvalue = listvalue;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listvalue.isEmpty() ? 0 : listvalue.size();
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
        ViewHoler viewholder;
        // Only a fresh row is inflated and searched with findViewById; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.package_tracking_item, null);
            viewholder = new ViewHoler();
            viewholder.tvTime = (TextView) convertView
                    .findViewById(R.id.item_ordertranck_packagedetailsTvTime);
            viewholder.imgIcon = (ImageView) convertView
                    .findViewById(R.id.list_item_icon);
            viewholder.lineUp = convertView
                    .findViewById(R.id.line_up);
            viewholder.lineDown = convertView
                    .findViewById(R.id.line_down);
            viewholder.seperatar = convertView.findViewById(R.id.seperatar);
            viewholder.tvContent = (TextView) convertView
                    .findViewById(R.id.item_ordertranck_packagedetailsTvCotent);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHoler) convertView.getTag();
        }
        ServiceOrderContent serviceOrderContent = listvalue.get(position);
        String time = serviceOrderContent.getTime();
        String timeshow = DateUtil.getDatePoorString(time);
        viewholder.tvTime.setText(timeshow);
        viewholder.tvContent.setText(serviceOrderContent.getContext());
        boolean invisible = serviceOrderContent.isInvisible();
        // Both branches set all three line views, because a recycled row may still carry the
        // visibility left by another entry.
        if (invisible) {
            viewholder.tvTime.setTextColor(mContext.getResources().getColor(R.color.system_yellow));
            viewholder.tvContent.setTextColor(mContext.getResources().getColor(R.color.system_yellow));
            viewholder.imgIcon.setImageResource(R.drawable.today);
            viewholder.lineUp.setVisibility(View.INVISIBLE);
            viewholder.lineDown.setVisibility(View.VISIBLE);
            viewholder.seperatar.setVisibility(View.VISIBLE);
        } else {
            viewholder.tvTime.setTextColor(mContext.getResources().getColor(R.color.grey_button));
            viewholder.tvContent.setTextColor(mContext.getResources().getColor(R.color.grey_button));
            viewholder.imgIcon.setImageResource(R.drawable.past);
            viewholder.lineUp.setVisibility(View.VISIBLE);
            viewholder.lineDown.setVisibility(View.VISIBLE);
            viewholder.seperatar.setVisibility(View.VISIBLE);
        }
        // Runs after the style branch so it overrides the VISIBLE set there; with 3 entries, only
        // position 2 hides the lower line and separator.
        if (position == (listvalue.size() - 1)) {
            viewholder.lineDown.setVisibility(View.INVISIBLE);
            viewholder.seperatar.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Nested holder that, inside this adapter, hides the package-level class of the same name.
     */
    class ViewHoler {
        TextView tvTime;
        TextView tvContent;
        ImageView imgIcon;
        View lineUp;
        View lineDown;
        View seperatar;
    }
}
