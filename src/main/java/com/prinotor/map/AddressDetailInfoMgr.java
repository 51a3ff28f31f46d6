/*
 * Turns the device's location or a keyword into a list of addresses with postcodes, and reports
 * them to an OnAddressDetailInfoCompletedListener. Location fixes arrive from the AMap proxy
 * requested in the constructor. When auto search or a city lookup has been asked for, a move
 * beyond the distance threshold starts a POI search or a reverse geocode. onPoiSearched builds
 * mapResult and a matching queue of points; onRegeocodeSearched then refines one entry per answer,
 * reports the whole array after each answer, and requests the next point until the queue is empty.
 * Postcodes come from a tab-separated raw resource that is loaded on a background thread at each
 * search.
 */
package com.prinotor.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.prinotor.kuaidi.R;
import com.prinotor.kuaidi.common.AddressInfo;
import com.prinotor.kuaidi.common.AddressInfoBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AddressDetailInfoMgr implements ILocationManagerListener,
		AMapLocationListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
	LocationManagerProxy aMapLocManager = null;
	AMapLocation mLocation;
	LocationManager mLocationManager;
	PoiSearch mPoiSearch;
	GeocodeSearch mGeocoder;
	/**
	 * Holds one entry per returned POI. It is filled in onPoiSearched and updated in place by
	 * reverse geocoding.
	 */
	AddressInfo[] mapResult;
	/**
	 * The queue of POI points waiting for reverse geocoding. Its head is the point last requested,
	 * and onRegeocodeSearched maps that head to mapResult[length - remaining].
	 */
	List<LatLonPoint> addressList;
	private PoiSearch.Query query;
	/**
	 * Set only by setAutoSearch and never cleared; while set, each location change counted as a
	 * move starts a new search.
	 */
	boolean isAutoSearching;
	/**
	 * A one-shot flag set by getCurrentCity. The first successful reverse geocode afterwards
	 * clears it and is reported as the city.
	 */
	boolean isGettingCity;
	boolean isSearching;
	String searchKey;
	/**
	 * When non-null, the search runs by keyword within this city; when null, it runs around the
	 * last fix.
	 */
	String cityName;
	OnAddressDetailInfoCompletedListener listener;
	private Context context;
	private String TAG = "AddressDetailInfoMgr";

	/**
	 * Rebuilt at each search and filled by a background thread; it is a synchronized list because
	 * that thread adds entries while postCode may be reading.
	 */
	private List<AddressInfoBase> postCodeList = null;

	public AddressDetailInfoMgr(Context context) {

		// LocationManager reports fixes through onReceiveLocation and the AMap proxy through
		// onLocationChanged(AMapLocation); both paths share the same handling.
		mLocationManager = new LocationManager(context);
		mLocationManager.setListener(this);

		aMapLocManager = LocationManagerProxy.getInstance(context);
		// 网络定位，最短间隔2000毫秒，距离间隔10米
		aMapLocManager.requestLocationData("lbs",
				2000, 10, this);

		mGeocoder = new GeocodeSearch(context);
		mGeocoder.setOnGeocodeSearchListener(this);

		this.context = context;

	}

	public void setOnAddressInfoCompletedListener(
			OnAddressDetailInfoCompletedListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears any city so the search is centred on the last known fix; if there is no fix yet, no
	 * POI search runs.
	 */
	public void search(String key) {
		this.cityName = null;
		searchKey = key;
		doSearchQuery(context);
	}

	public void search(String key, String inCity) {
		this.cityName = inCity;
		searchKey = key;
		doSearchQuery(context);
	}

	public LocationManagerProxy getLocationManagerProxy() {

		return aMapLocManager;
	}

	public void setAutoSearch() {
		isAutoSearching = true;
	}

	public void destroy() {
		mLocationManager.stop();
	}

	/**
	 * Only sets the flag. The lookup itself happens on the next fix counted as a move, or the flag
	 * takes the next reverse-geocode answer, whichever comes first.
	 */
	public void getCurrentCity() {
		isGettingCity = true;
	}

	/**
	 * Requests the head of addressList with radius 200; the answer arrives in onRegeocodeSearched.
	 */
	private void getNextGeo() {
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(addressList.get(0), 200,
				GeocodeSearch.AMAP);

		mGeocoder.getFromLocationAsyn(regeocodeQuery);
	}

	protected void doSearchQuery(Context context) {

		// Postcodes are reloaded on each search. A lookup made before the loader has reached the
		// matching line returns an empty string.
		postCodeList = Collections.synchronizedList(new ArrayList<AddressInfoBase>());

		loadPostCode(context);

		Log.d(TAG, "doSearchQuery");
		// Clearing mapResult sends any reverse-geocode answer that arrives before the new POI
		// results to the completed(null) branch.
		mapResult = null;

		// A keyword search within the named city, asking for the first page of at most 10 items.
		if (cityName != null) {
			query = new PoiSearch.Query(searchKey, "", cityName);
			query.setPageSize(10);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页

			mPoiSearch = new PoiSearch(context, query);
			mPoiSearch.setOnPoiSearchListener(this);
			mPoiSearch.searchPOIAsyn();
		} else if (mLocation != null) {
			LatLonPoint lp = new LatLonPoint(mLocation.getLatitude(),
					mLocation.getLongitude());

			// Without a key (set through search(key)) the nearby search uses fixed categories joined
			// with "|"; it has no city.
			query = new PoiSearch.Query(searchKey != null ? searchKey : "小区|大厦|学校", "", "");
			query.setPageSize(10);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页

			query.setLimitDiscount(false);
			query.setLimitGroupbuy(false);
			if (lp != null) {
				mPoiSearch = new PoiSearch(context, query);
				mPoiSearch.setOnPoiSearchListener(this);
				// 设置搜索区域为以lp点为圆心，其周围2000米范围
				mPoiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
				mPoiSearch.searchPOIAsyn();// 异步搜索
				isSearching = true;
			}
		}
	}

	@Override
	/**
	 * 地址解析
	 */
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		Log.d("onGeocodeSearched", "onGeocodeSearched");
	}

	@Override
	/**
	 * 逆向地址解析
	 */
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// A failed lookup (e.g. no network) comes with an error code and no result.
		if (rCode != 0 || regeocodeResult == null) {
			return;
		}
		RegeocodeAddress detail = regeocodeResult.getRegeocodeAddress();
		detail.toString();
		// A pending city lookup takes this result first, and its city is passed to
		// handleCurrentCity.
		if (isGettingCity) {
			isGettingCity = false;

			if (listener != null) {
				listener.handleCurrentCity(detail.getCity());
			}

		} else if (mapResult != null && addressList != null) {
			// A late answer for a point of an earlier search (whose list a newer search replaced)
			// is dropped.
			if (addressList.isEmpty() || regeocodeResult.getRegeocodeQuery().getPoint() != addressList.get(0)) {
				return;
			}
			// Example: with 5 results and 3 points still queued, the answer belongs to mapResult[5
			// - 3], which is mapResult[2].
			int index = mapResult.length - addressList.size();
			AddressInfo info = mapResult[index];

			info.setProvince(detail.getProvince());
			info.setCity(detail.getCity());
			info.setDistrict(detail.getDistrict());

			String str_address = detail.getFormatAddress();

			// Removes the joined province, city and district names from the formatted address, so
			// only the remaining text is kept as the street.
			str_address = str_address.replace(
					detail.getProvince() + detail.getCity()
							+ detail.getDistrict(), "");

			info.setStreet(str_address);

			// The head is removed before the next request so that the index rule above still holds
			// for the next answer.
			addressList.remove(0);

			if (listener != null) {
				// The listener gets the whole array after every answer, so entries not yet
				// geocoded still show their POI data.
				listener.completed(Arrays.asList(mapResult));
			}
			if (addressList.size() == 0) {
				isSearching = false;
			} else {
				getNextGeo();
			}
		} else {
			listener.completed(null);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		String str_postCode = "";

		// A failed search (non-zero code) or a null result is handled the same way as an empty
		// one.
		List<PoiItem> results = (rCode == 0 && poiResult != null) ? poiResult.getPois() : null;
		// A new list replaces the old one, so late answers for earlier points fail the identity
		// check in onRegeocodeSearched.
		addressList = new ArrayList<LatLonPoint>();

		if (results != null && results.size() > 0) {

			mapResult = new AddressInfo[results.size()];
			// The loop's cap of 10 matches the page size set in doSearchQuery.
			for (int i = 0; i < results.size() && i < 10; i++) {
				PoiItem info = results.get(i);

				addressList.add(info.getLatLonPoint());

				AddressInfo addInfo = new AddressInfo();
				addInfo.setName(info.getTitle());

				// The postcode is looked up for the first item and reused for the rest; while a
				// lookup returns empty, the next item tries again. For the lookup, an empty
				// province name is replaced by the city name.
				if (str_postCode.equals("")) {

					str_postCode = postCode(
							(info.getProvinceName().equals("") ? info
									.getCityName() : info.getProvinceName()),
							info.getCityName(), info.getAdName());

					addInfo.setPostCode(str_postCode);
				} else {
					addInfo.setPostCode(str_postCode);
				}

				addInfo.isFromMap = true;

				addInfo.setProvince(info.getProvinceName());
				addInfo.setCity(info.getCityName());
				addInfo.setDistrict(info.getAdName());
				addInfo.setStreet(info.getSnippet());
				addInfo.setProvince(info.getProvinceName());

				mapResult[i] = addInfo;
			}

			// Starts the reverse-geocode chain with the first point.
			getNextGeo();

		} else {
			if (listener != null) {
				listener.completed(null);
			}

			isSearching = false;
		}
	}

	@Override
	/**
	 * 定位成功后回调函数
	 */
	public void onReceiveLocation(AMapLocation loc) {
		Log.e(TAG, "onReceiveLocation");

		if (loc != null) {
			// Starting at 1, above the 0.0004 threshold, makes the first fix always count as a
			// move. The value is squared latitude difference plus squared longitude difference: a
			// change of 0.02 alone gives exactly 0.0004, which does not pass.
			double dif = 1;
			if (mLocation != null) {
				dif = (mLocation.getLatitude() - loc.getLatitude())
						* (mLocation.getLatitude() - loc.getLatitude())
						+ (mLocation.getLongitude() - loc.getLongitude())
						* (mLocation.getLongitude() - loc.getLongitude());
			}

			mLocation = loc;

			// Both actions depend on the same move test, so a fix within the threshold starts
			// neither.
			if (isGettingCity && dif > 0.0004) {

				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(
						mLocation.getLatitude(), mLocation.getLongitude()),
						200, GeocodeSearch.AMAP);

				mGeocoder.getFromLocationAsyn(regeocodeQuery);
			}

			if (isAutoSearching && dif > 0.0004) {

				doSearchQuery(context);

			}

		}

	}

	/**
	 * Platform Location callbacks are only logged; fixes are handled through the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged");

	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "onProviderDisabled");

	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "onProviderEnabled");

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "onStatusChanged");

	}

	/**
	 * Handles fixes from the AMap proxy in the same way as onReceiveLocation, including the 0.0004
	 * move threshold.
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		Log.d(TAG, "onLocationChanged");

		if (loc != null) {
			double dif = 1;
			if (mLocation != null) {
				dif = (mLocation.getLatitude() - loc.getLatitude())
						* (mLocation.getLatitude() - loc.getLatitude())
						+ (mLocation.getLongitude() - loc.getLongitude())
						* (mLocation.getLongitude() - loc.getLongitude());
			}

			mLocation = loc;

			if (isGettingCity && dif > 0.0004) {

				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(
						mLocation.getLatitude(), mLocation.getLongitude()),
						200, GeocodeSearch.AMAP);

				mGeocoder.getFromLocationAsyn(regeocodeQuery);
			}

			if (isAutoSearching && dif > 0.0004) {

				doSearchQuery(context);

			}

		}

	}

	/**
	 * Scans the entries loaded so far, in order, for an exact match on all three names, and
	 * returns an empty string when none matches.
	 */
	public String postCode(String province, String city, String district) {
		AddressInfoBase curInfo = null;
		String code = "";

		boolean foundPC = false;

		for (int i = 0; i < postCodeList.size(); i++) {

			curInfo = postCodeList.get(i);

			if (curInfo.getProvince().equals(province)
					&& curInfo.getCity().equals(city)
					&& curInfo.getDistrict().equals(district)) {

				code = curInfo.getPostCode();
				break;
			} else if (foundPC)
				break;

		}

		return code;
	}

	public void loadPostCode(final Context context) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				doLoadPostCode(context);
			}
		}).start();

	}

	/**
	 * Each line must split on tabs into exactly four fields (province, city, district and
	 * postcode); any other line is skipped.
	 */
	void doLoadPostCode(Context context) {
		String str;
		InputStream is;
		try {
			is = context.getResources().openRawResource(R.raw.postcode);
			InputStreamReader inputStreamReader = new InputStreamReader(is,
					"utf-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);

			try {
				while ((str = reader.readLine()) != null) {

					if (str != null) {
						String[] address = str.split("\t");

						if (address.length == 4) {
							AddressInfoBase info = new AddressInfoBase();

							info.setProvince(address[0]);
							info.setCity(address[1]);
							info.setDistrict(address[2]);
							info.setPostCode(address[3]);

							postCodeList.add(info);
						}

					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// These closes run only if opening the resource succeeded; an IOException while
			// reading is caught first, so they still run.
			reader.close();
			inputStreamReader.close();
			is.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

}
