package com.prinotor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.prinotor.kuaidi.R;
import com.prinotor.util.AsyncBitmapLoader;

/**
 * Walking-route overlay whose start marker is an image loaded from fileUrl, with fixed drawables
 * for the end marker and the route.
 */
public class WalkRouteOverlayShow extends WalkRouteOverlay
{

	public int color;

	public float lineWidth;

	private Context mContext;

	private String fileUrl;

	private String fileName;

	private Bitmap mBitmap = null;

	public WalkRouteOverlayShow(Context context, AMap amap, WalkPath walkPath, LatLonPoint latlngStart,
			LatLonPoint latlngEnd, String fileUrl, String fileName)
	{
		super(context, amap, walkPath, latlngStart, latlngEnd);
		this.mContext = context;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
	}

	public void setView(int color, float width)
	{
		this.color = color;
		this.lineWidth = width;
	}

	@Override
	protected BitmapDescriptor getEndBitmapDescriptor()
	{
		return BitmapDescriptorFactory.fromResource(R.drawable.pin);
	}

	/**
	 * Never returns null. It uses the loaded bitmap, or after one wait (none on the UI thread) the
	 * prinotor_location drawable. The result stays in mBitmap, so later calls skip the wait.
	 */
	@Override
	protected BitmapDescriptor getStartBitmapDescriptor()
	{
		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
		asyncBitmapLoader.loadBitmap(fileUrl, "zmlocationIcon", fileName, new AsyncBitmapLoader.ImageCallBack()
		{
			// 执行异步后 执行的回调
			@Override
			public void imageLoad(Bitmap bitmap)
			{
				mBitmap = bitmap;
			}
		});
		// If the loader has already delivered a bitmap by the time loadBitmap returns, it is used
		// with no wait.
		BitmapDescriptor reBitmapDescriptor = null;
		if (mBitmap != null)
		{
			reBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mBitmap);
		}
		else
		{
			// 等待异步加载完成，超时则使用默认图标
			try
			{
				// Waits a single 3000 ms with no polling; a bitmap arriving after that is not used
				// for the marker returned here. On the UI thread the loader's answer cannot arrive
				// during the wait, so there it is not waited for.
				if (Looper.myLooper() != Looper.getMainLooper())
				{
					Thread.sleep(3000);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (mBitmap != null)
			{
				reBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mBitmap);
			}
			else
			{
				mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.prinotor_location);
				reBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mBitmap);
			}
		}
		return reBitmapDescriptor;
	}

	@Override
	protected BitmapDescriptor getWalkBitmapDescriptor()
	{
		return BitmapDescriptorFactory.fromResource(R.drawable.bg_icon);
	}

}
