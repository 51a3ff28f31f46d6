/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services); not a class of that SDK.
 * The stand-in's gazetteer: a few districts with the coordinates of their centres, at least one in
 * each city that the app lists. Geocoding, place search and reverse geocoding are worked out from it
 * and from the query text: a text is placed in the district it names (or one of the city it names,
 * or one picked by its hash) at a point offset from the centre by its hash; a point is named after
 * the nearest district centre.
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Places {

	private static final Places[] ALL = {
		new Places("北京市", "北京市", "东城区", 39.9288, 116.4160),
		new Places("北京市", "北京市", "西城区", 39.9123, 116.3661),
		new Places("北京市", "北京市", "朝阳区", 39.9215, 116.4431),
		new Places("北京市", "北京市", "海淀区", 39.9560, 116.3103),
		new Places("天津市", "天津市", "和平区", 39.1172, 117.2150),
		new Places("天津市", "天津市", "南开区", 39.1382, 117.1502),
		new Places("上海市", "上海市", "黄浦区", 31.2317, 121.4846),
		new Places("上海市", "上海市", "浦东新区", 31.2215, 121.5447),
		new Places("重庆市", "重庆市", "渝中区", 29.5564, 106.5685),
		new Places("广东省", "广州市", "越秀区", 23.1290, 113.2668),
		new Places("广东省", "广州市", "天河区", 23.1247, 113.3612),
		new Places("广东省", "深圳市", "福田区", 22.5410, 114.0550),
		new Places("浙江省", "杭州市", "西湖区", 30.2592, 120.1300),
		new Places("江苏省", "南京市", "玄武区", 32.0485, 118.7977),
		new Places("四川省", "成都市", "锦江区", 30.6571, 104.0837),
		new Places("湖北省", "武汉市", "江汉区", 30.6008, 114.2706),
		new Places("陕西省", "西安市", "雁塔区", 34.2226, 108.9480),
		new Places("河北省", "石家庄市", "长安区", 38.0477, 114.5391),
		new Places("山东省", "济南市", "历下区", 36.6664, 117.0767),
		new Places("辽宁省", "沈阳市", "沈河区", 41.7966, 123.4459),
		new Places("辽宁省", "大连市", "中山区", 38.9215, 121.6432),
		new Places("辽宁省", "鞍山市", "铁东区", 41.1106, 122.9946),
		new Places("黑龙江省", "哈尔滨市", "道里区", 45.7557, 126.6166),
		new Places("河北省", "保定市", "竞秀区", 38.8739, 115.4646),
		new Places("山西省", "太原市", "迎泽区", 37.8632, 112.5634),
		new Places("内蒙古自治区", "包头市", "昆都仑区", 40.6571, 109.8222),
		new Places("内蒙古自治区", "鄂尔多斯市", "东胜区", 39.8178, 109.9630),
		new Places("宁夏回族自治区", "银川市", "兴庆区", 38.4740, 106.2886),
		new Places("甘肃省", "兰州市", "城关区", 36.0573, 103.8253),
		new Places("山东省", "青岛市", "市南区", 36.0671, 120.3826),
		new Places("山东省", "烟台市", "芝罘区", 37.5400, 121.4004),
		new Places("山东省", "日照市", "东港区", 35.4259, 119.4623),
		new Places("河南省", "郑州市", "金水区", 34.8000, 113.6606),
		new Places("河南省", "洛阳市", "西工区", 34.6601, 112.4274),
		new Places("江苏省", "苏州市", "姑苏区", 31.3114, 120.6178),
		new Places("江苏省", "无锡市", "梁溪区", 31.5660, 120.3031),
		new Places("江苏省", "常州市", "天宁区", 31.7796, 119.9740),
		new Places("安徽省", "合肥市", "庐阳区", 31.8784, 117.2649),
		new Places("安徽省", "安庆市", "迎江区", 30.5119, 117.0505),
		new Places("安徽省", "马鞍山市", "花山区", 31.7000, 118.5114),
		new Places("浙江省", "宁波市", "海曙区", 29.8595, 121.5505),
		new Places("浙江省", "温州市", "鹿城区", 28.0149, 120.6555),
		new Places("浙江省", "嘉兴市", "南湖区", 30.7473, 120.7834),
		new Places("江西省", "南昌市", "东湖区", 28.6842, 115.8990),
		new Places("湖南省", "长沙市", "芙蓉区", 28.1939, 112.9823),
		new Places("福建省", "福州市", "鼓楼区", 26.0823, 119.2965),
		new Places("福建省", "厦门市", "思明区", 24.4454, 118.0826),
		new Places("福建省", "泉州市", "鲤城区", 24.9074, 118.5868),
		new Places("福建省", "莆田市", "城厢区", 25.4187, 119.0027),
		new Places("广东省", "珠海市", "香洲区", 22.2710, 113.5433),
		new Places("广东省", "佛山市", "禅城区", 23.0218, 113.1224),
		new Places("广东省", "东莞市", "莞城街道", 23.0430, 113.7518),
		new Places("贵州省", "贵阳市", "南明区", 26.5680, 106.7146),
		new Places("云南省", "昆明市", "五华区", 25.0439, 102.7044),
	};

	private static final double METRES_PER_DEGREE = 111320;

	public final String province;

	public final String city;

	public final String district;

	private final double mLat;

	private final double mLon;

	private Places(String province, String city, String district, double lat, double lon) {
		this.province = province;
		this.city = city;
		this.district = district;
		mLat = lat;
		mLon = lon;
	}

	/** The district whose centre is nearest to the point. */
	public static Places nearest(LatLonPoint p) {
		Places best = ALL[0];
		for (Places place : ALL) {
			if (place.squaredDegrees(p) < best.squaredDegrees(p)) {
				best = place;
			}
		}
		return best;
	}

	/**
	 * The district that the text names; else one (chosen by the text's hash) of the districts of the
	 * city or province that the area names, or failing that the text names; else one of all.
	 */
	public static Places of(String area, String text) {
		for (Places place : ALL) {
			if (text.contains(place.district)) {
				return place;
			}
		}
		List<Places> found = within(area);
		if (found.isEmpty()) {
			found = within(text);
		}
		if (found.isEmpty()) {
			found = java.util.Arrays.asList(ALL);
		}
		return found.get(new Random(text.hashCode()).nextInt(found.size()));
	}

	/** The districts whose city or province the text names, the longest name only (马鞍山市 is not 鞍山市). */
	private static List<Places> within(String text) {
		List<Places> found = new ArrayList<Places>();
		int longest = 1;
		for (Places place : ALL) {
			int length = Math.max(named(text, place.city), named(text, place.province));
			if (length > longest) {
				found.clear();
				longest = length;
			}
			if (length == longest) {
				found.add(place);
			}
		}
		return found;
	}

	/** How much of the name the text holds: all of it, or all but its 省/市/区 suffix, or nothing (0). */
	private static int named(String text, String name) {
		if (text.contains(name)) {
			return name.length();
		}
		return text.contains(name.substring(0, name.length() - 1)) ? name.length() - 1 : 0;
	}

	/** A point at most radiusM metres from the district centre, derived from the text. */
	public LatLonPoint pointFor(String text, double radiusM) {
		return offset(mLat, mLon, text, radiusM);
	}

	/** A point at most radiusM metres from (lat, lon), in a direction and distance derived from the text. */
	public static LatLonPoint offset(double lat, double lon, String text, double radiusM) {
		Random random = new Random(text.hashCode() * 31L + 7);
		double angle = random.nextDouble() * 2 * Math.PI;
		double metres = Math.sqrt(random.nextDouble()) * radiusM;
		return new LatLonPoint(lat + metres * Math.cos(angle) / METRES_PER_DEGREE,
				lon + metres * Math.sin(angle) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat))));
	}

	/** The street part of an address for a point: its direction and distance from the district centre. */
	public String streetOf(LatLonPoint p) {
		double north = (p.getLatitude() - mLat) * METRES_PER_DEGREE;
		double east = (p.getLongitude() - mLon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(mLat));
		int metres = (int) Math.round(Math.sqrt(north * north + east * east));
		if (metres < 50) {
			return "中心";
		}
		String[] directions = { "东", "东北", "北", "西北", "西", "西南", "南", "东南" };
		int sector = (int) Math.round(Math.atan2(north, east) / (Math.PI / 4));
		return "中心" + directions[(sector + 8) % 8] + "方向" + metres + "米";
	}

	/** Distance in metres between two points (haversine). */
	public static float distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double s = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(s)));
	}

	private double squaredDegrees(LatLonPoint p) {
		double dLat = p.getLatitude() - mLat;
		double dLon = (p.getLongitude() - mLon) * Math.cos(Math.toRadians(mLat));
		return dLat * dLat + dLon * dLon;
	}
}
