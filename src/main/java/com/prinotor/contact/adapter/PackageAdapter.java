/*
 * Drives a package list with two modes, chosen by isService: a send list of PackageInfo and a
 * receive list of ServiceOrderTrack. Each mode has a flag, isSendNotData or isReceiveNotData. When
 * the active mode's flag is 0, getCount reports one row and getView returns an empty placeholder
 * row. The constructors and update methods set the list, mode and flag together, and the update
 * methods then call notifyDataSetChanged to redraw. Brand names and icons come from the
 * application's brand-code, brand-name and icon-URL lists, matched by index.
 */
package com.prinotor.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.ZMApplication;
import com.prinotor.kuaidi.common.PhotoUtils;
import com.prinotor.model.PackageInfo;
import com.prinotor.model.ServiceOrderTrack;
import com.prinotor.util.AsyncBitmapLoader;
import com.prinotor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Both lists start empty so that getCount works before any data is set.
	 */
	private List<PackageInfo> list = new ArrayList<PackageInfo>(); // 列表
	private List<ServiceOrderTrack> mlist_service = new ArrayList<ServiceOrderTrack>();// 列表
	private ZMApplication zmappcx;
	/** 是否是接收列表 */
	private boolean isService;
	/** 是否有发送数据 0无发送数据 非0 有发送数据 */
	private int isSendNotData;
	/** 是否有接收数据 0无接收数据 非0 有接收数据 */
	private int isReceiveNotData;

	/**
	 * Send mode with data; isReceiveNotData keeps its default of 0.
	 */
	public PackageAdapter(Context context, List<PackageInfo> _list) {
		mContext = context;
		list = _list;
		isService = false;
		isSendNotData = 1;
		zmappcx = ZMApplication.getInstance();
	}

	/**
	 * With _isServiceParam false, the adapter is in send mode with isSendNotData still 0, so it
	 * shows one placeholder.
	 */
	public PackageAdapter(Context context, List<ServiceOrderTrack> _service,
			boolean _isServiceParam) {
		mContext = context;
		mlist_service = _service;
		isService = _isServiceParam;
		isReceiveNotData = 1;
		zmappcx = ZMApplication.getInstance();
	}

	/**
	 * 无数据占位图（发送页面）
	 * 
	 * @param context
	 * @param isNotdata
	 */
	public PackageAdapter(Context context, int isNotdata) {
		mContext = context;
		isService = false;
		isSendNotData = isNotdata;
		zmappcx = ZMApplication.getInstance();
	}

	/**
	 * 无数据占位图（接收页面）
	 * 
	 * @param context
	 * @param isServiceParam
	 * @param isNotdata
	 */
	public PackageAdapter(Context context, boolean isServiceParam,
			int isNotdata) {
		mContext = context;
		isService = isServiceParam;
		isReceiveNotData = isNotdata;
		zmappcx = ZMApplication.getInstance();
	}

	// 是否显示无数据占位图
	public void updateNoListDataView(boolean flag) {
		isService = flag;
		if (isService) {
			isReceiveNotData = 0;
		} else {
			isSendNotData = 0;
		}
		notifyDataSetChanged(); // 刷新ListView
	}

	/**
	 * 更新发送列表
	 * 
	 * @param _list
	 */
	public void updateListView(List<PackageInfo> _list) {
		// Setting the flag to 1 makes getCount return the list's size, so an empty list yields no
		// rows rather than a placeholder.
		list = _list;
		isService = false;
		isSendNotData = 1;
		notifyDataSetChanged(); // 刷新ListView
	}

	/**
	 * 更新接收列表
	 * 
	 * @param _list_service
	 * @param isServiceParam
	 */
	public void updateListView(List<ServiceOrderTrack> _list_service,
			boolean isServiceParam) {
		// _list_service must be non-null, or the log call throws NullPointerException before
		// anything is stored.
		Log.e("接收集合的长度", _list_service.size() + "");
		mlist_service = _list_service;
		isService = isServiceParam;
		isReceiveNotData = 1;
		notifyDataSetChanged();
	}

	/**
	 * 获取发送的订单
	 * 
	 * @param position
	 */
	public PackageInfo getPackageInfo(int position) {
		// A null element is replaced by an empty PackageInfo, but a position outside the list
		// still throws IndexOutOfBoundsException; getServiceOrderTrack behaves the same way on the
		// receive list.
		return list.get(position) == null ? new PackageInfo() : list
				.get(position);
	}

	/**
	 * 获取接受的包裹
	 * 
	 * @param position
	 */
	public ServiceOrderTrack getServiceOrderTrack(int position) {
		return mlist_service.get(position) == null ? new ServiceOrderTrack()
				: mlist_service.get(position);
	}

	/**
	 * 返回接收的占位图
	 */
	public int getisReceiveNotData() {
		// A returned 0 means the placeholder is what that mode currently shows.
		return isReceiveNotData;
	}

	/**
	 * 返回发送的占位图
	 */
	public int getisSendNotData() {
		return isSendNotData;
	}

	@Override
	public int getCount() {
		// For example, receive mode with isReceiveNotData at 0 gives 1, and with it at 1 and three
		// tracks gives 3.
		int count = -1;
		if (isService) {
			count = isReceiveNotData != 0 ? mlist_service.size() : 1;
		} else {
			count = isSendNotData != 0 ? list.size() : 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// 如果无数据
		if (isService) {
			if (isReceiveNotData == 0) {
				return LayoutInflater.from(mContext).inflate(
						R.layout.package_item, null);
			}
		} else {
			if (isSendNotData == 0) {
				return LayoutInflater.from(mContext).inflate(
						R.layout.package_item, null);
			}
		}
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.package_item, null);
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.item_image_package);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.item_title_package);
			viewholder.state = (TextView) convertView
					.findViewById(R.id.item_state_package);
			viewholder.date = (TextView) convertView
					.findViewById(R.id.item_date_package);
			viewholder.express = (TextView) convertView
					.findViewById(R.id.item_express_package);
			viewholder.imageRemind = (ImageView) convertView
					.findViewById(R.id.item_imgRemind_package);
			viewholder.llContainerPackage = (LinearLayout) convertView
					.findViewById(R.id.item_container_package);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
			// A recycled placeholder row has no ViewHolder tag, so its views are looked up here
			// and a holder is attached.
			if (viewholder == null) {
				viewholder = new ViewHolder();
				viewholder.image = (ImageView) convertView
						.findViewById(R.id.item_image_package);
				viewholder.title = (TextView) convertView
						.findViewById(R.id.item_title_package);
				viewholder.state = (TextView) convertView
						.findViewById(R.id.item_state_package);
				viewholder.date = (TextView) convertView
						.findViewById(R.id.item_date_package);
				viewholder.express = (TextView) convertView
						.findViewById(R.id.item_express_package);
				viewholder.imageRemind = (ImageView) convertView
						.findViewById(R.id.item_imgRemind_package);
				viewholder.llContainerPackage = (LinearLayout) convertView
						.findViewById(R.id.item_container_package);
				convertView.setTag(viewholder);
			}
		}
		if (isService) {
			ServiceOrderTrack service = mlist_service.get(position);
			String mCompanyId = service.getCompanyId();
			String mState = service.getState();
			String mContent = service.getContext();
			String StrupdateStatus = service.getUpdateStatus();
			// getUpdateStatus must be a decimal integer string; any nonzero value shows the update
			// reminder.
			int updateState = Integer.valueOf(StrupdateStatus);
			if (updateState != 0) {
				viewholder.imageRemind.setVisibility(View.VISIBLE);
			} else {
				viewholder.imageRemind.setVisibility(View.GONE);
			}
			if (StringUtils.empty(mContent)) {
				viewholder.state.setText("这个包裹还没上路呢～");
			} else {
				viewholder.state.setText(mContent);
			}
			// setImageBitmap sets both the brand icon and the brand-name text for this row.
			setImageBitmap(mCompanyId, viewholder.image, viewholder.express);
			if (StringUtils.empty(service.getRemarks())) { // 如果备注信息为空
				viewholder.title.setText(service.getExpressNumber());
			} else {
				viewholder.title.setText(service.getRemarks());
			}
			// 判断发送的状态
			if (mState.equals("3") || mState.equals("4")) {
				// A state of "3" or "4" gives a light gray background and any other value gives
				// white; mState must be non-null.
				viewholder.llContainerPackage.setBackgroundColor(mContext
						.getResources().getColor(R.color.extreme_light_gray));
			} else {
				viewholder.llContainerPackage.setBackgroundColor(mContext
						.getResources().getColor(R.color.white));
			}
			// Text colours are reset on every bind because a recycled send row can leave the state
			// text orange.
			viewholder.state.setTextColor(Color.rgb(150, 149, 147));
			viewholder.express.setTextColor(Color.rgb(150, 149, 147));
		} else {
			packageSetValue(position, viewholder, convertView);
		}
		return convertView;
	}

	/**
	 * 设置数据源
	 * 
	 * @param position
	 * @param viewholder
	 * @param convertView
	 */
	private void packageSetValue(int position, ViewHolder viewholder,
			View convertView) {
		// Used only in send mode: status chooses the state and express texts and their colour, and
		// the separate state field chooses the background.
		PackageInfo item = list.get(position);
		// The album drawable is set first so that a recycled row does not show the previous item's
		// picture while the URL image loads.
		viewholder.image.setImageResource(R.drawable.photoalbum);
		if (!StringUtils.empty(item.iconUrl)) { // 图片加载
			PhotoUtils.showPhoto(ImageLoader.getInstance(),
					PhotoUtils.UriType.HTTP, item.iconUrl, viewholder.image ,mContext);
		}

		// Received items are titled with the shipper's name and sent ones with the recipient's.
		if (item.isReceived) { // 如果是接收的
			viewholder.title.setText(item.shipperName);
		} else {
			viewholder.title.setText(item.recipientName);
		}
		String StrupdateStatus = item.updateStatus;
		int updateState = Integer.valueOf(StrupdateStatus);
		if (updateState != 0) {
			viewholder.imageRemind.setVisibility(View.VISIBLE);
		} else {
			viewholder.imageRemind.setVisibility(View.GONE);
		}

		String status = item.status;// 订单状态
		String state = item.state;// 包裹状态 --- 表示包裹是否在新增、正在转寄中、已归档、已拒绝
		// status and state must be non-null; every branch except "4" clears the express text so
		// that a recycled row loses any old brand name.
		if (status.equals("1")) {
			viewholder.state.setText("正在呼叫快递员...");
			viewholder.express.setText("");
		} else if (status.equals("2")) {
			viewholder.state.setText("快递员已接单");
			viewholder.express.setText("");
		} else if (status.equals("3")) {
			viewholder.state.setText("请支付");
			viewholder.express.setText("");
		} else if (status.equals("10")) {
			viewholder.state.setText("快递员已接单");
			viewholder.express.setText("");
		} else if (status.equals("4")) {
			viewholder.state.setText(item.message);
			// For status "4", the company code is looked up in the brand-code list and the name at
			// the same index is shown; with no match the express text stays empty.
			if (!StringUtils.empty(item.company)
					&& !StringUtils.empty("null")) {
				String expassName = "";
				List<String> zmExpressBrandCode = zmappcx
						.getZmExpressBrandCode();
				if (zmExpressBrandCode != null) {
					int n = zmExpressBrandCode.size();
					for (int i = 0; i < n; i++) {
						if (item.company.equals(zmExpressBrandCode.get(i))) {
							expassName = zmappcx.getExpressBrandName().get(i);
							break;
						}
					}
				}
				viewholder.express.setText(expassName);
			} else {
				viewholder.express.setText("");
			}
		} else if (status.equals("256")) {
			viewholder.state.setText("快递员拒接接单 ");
			viewholder.express.setText("");
		} else {
			viewholder.state.setText("订单已保存");
			viewholder.express.setText("");
		}
		// Statuses 1, 2, 3 and 10 get orange text; all others, including 4 and 256, get the fixed
		// gray.
		if (status.equals("1") || status.equals("2") || status.equals("3")
				|| status.equals("10")) { // 橙色样式
			viewholder.state.setTextColor(mContext.getResources().getColor(
					R.color.prinotor_orange));
		} else {
			viewholder.state.setTextColor(Color.rgb(150, 149, 147));
		}
		// 判断发送的状态
		if (state.equals("3") || state.equals("4")) { // 判断是否被归档、拒绝
			viewholder.llContainerPackage.setBackgroundColor(mContext
					.getResources().getColor(R.color.extreme_light_gray));
		} else {
			viewholder.llContainerPackage.setBackgroundColor(mContext
					.getResources().getColor(R.color.white));
		}
	}

	private void setImageBitmap(String mCompanyId, final ImageView imgView,
			TextView express) {
		// The "zaimekuaidi" label and the default drawable are used when no code matches or the
		// matched brand has no icon.
		int bitmapExpressAvatar = R.drawable.zaimekuaidi;
		String expassName = "zaimekuaidi";
		List<String> zmExpressBrandCode = zmappcx.getZmExpressBrandCode();
		if (zmExpressBrandCode != null) {
			// The default drawable goes in before the search so that a recycled row starts from it
			// rather than the previous brand's icon; mCompanyId must be non-null.
			imgView.setImageDrawable(mContext.getResources().getDrawable(
					bitmapExpressAvatar));
			AsyncBitmapLoader loader = new AsyncBitmapLoader();
			int n = zmExpressBrandCode.size();
			for (int i = 0; i < n; i++) {
				// The match index i is used in the name, icon-URL and code lists alike, so a code
				// at index 2 takes the name and URL at index 2.
				if (mCompanyId.equals(zmExpressBrandCode.get(i))) {
					expassName = zmappcx.getExpressBrandName().get(i);
					String IconUrl = zmappcx.getExpressBrandIconURL().get(i);
					if (!StringUtils.empty(IconUrl)) { // 如果字符不为空
						loader.loadBitmap(IconUrl, "zmbrandIcon", zmappcx
								.getZmExpressBrandCode().get(i),
								new AsyncBitmapLoader.ImageCallBack() {
									@Override
									public void imageLoad(Bitmap bitmap) {
										imgView.setImageBitmap(bitmap);
									}
								});
					}
					break;
				}
			}
		} else {
			imgView.setImageDrawable(mContext.getResources().getDrawable(
					bitmapExpressAvatar));
		}
		express.setText(expassName);
	}

	/**
	 * Caches a row's views and is attached as the row's tag when the row is inflated or, for a
	 * reused placeholder, when it is reused.
	 */
	class ViewHolder {
		// 物品图片
		ImageView image;
		// 物品标题
		TextView title;
		// 物品状态描述
		TextView state;
		// 物品发送时间
		TextView date;
		// 快递名称
		TextView express;
		// 订单更新提醒
		ImageView imageRemind;
		// 订单
		LinearLayout llContainerPackage;
	}
}
