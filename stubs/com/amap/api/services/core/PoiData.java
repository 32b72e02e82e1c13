// The AMap stand-in's own data (stubs/), not part of the SDK: the places of poi-data.txt (beside this package's
// folder, on the classpath), read once, that the POI search, the reverse geocoder and the location stand-in answer from.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 替身的兴趣点数据
 */
public final class PoiData {

	/**
	 * 认定在同一城市的最大距离（米）
	 */
	public static final double CITY_RANGE = 50000;

	private static ArrayList<Place> places;

	private PoiData() {
	}

	/**
	 * 数据文件中的一个地点
	 */
	public static final class Place {
		public final String name;
		public final String type;
		public final String province;
		public final String city;
		public final String cityCode;
		public final String district;
		public final String address;
		public final String tel;
		public final double latitude;
		public final double longitude;

		Place(String[] fields) {
			name = fields[0];
			type = fields[1];
			province = fields[2];
			city = fields[3];
			cityCode = fields[4];
			district = fields[5];
			address = fields[6];
			tel = fields[7];
			latitude = Double.parseDouble(fields[8]);
			longitude = Double.parseDouble(fields[9]);
		}

		PoiItem toPoiItem() {
			return new PoiItem(new LatLonPoint(latitude, longitude), name, address, tel);
		}
	}

	// 每行：名称|类型|省|市|城市编码|区|地址|电话|纬度|经度，#开头为注释
	private static synchronized ArrayList<Place> places() {
		if (places == null) {
			ArrayList<Place> loaded = new ArrayList<Place>();
			InputStream in = PoiData.class.getResourceAsStream("/com/amap/api/services/poi-data.txt");
			if (in == null) {
				throw new IllegalStateException("poi-data.txt is not on the classpath");
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						loaded.add(new Place(line.split("\\|", -1)));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException("poi-data.txt cannot be read", e);
			}
			places = loaded;
		}
		return places;
	}

	/**
	 * 两点间的地面距离（米）
	 */
	public static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double phi1 = Math.toRadians(latitude1);
		double phi2 = Math.toRadians(latitude2);
		double dPhi = phi2 - phi1;
		double dLambda = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * 距(latitude, longitude)最近且不超过maxDistance米的地点，没有时为null
	 */
	public static Place nearest(double latitude, double longitude, double maxDistance) {
		// This stub's reverse geocoding and location answer with the nearest bundled place, not
		// with a real address lookup as the AMap services do.
		Place nearest = null;
		double nearestDistance = maxDistance;
		for (Place place : places()) {
			double d = distance(latitude, longitude, place.latitude, place.longitude);
			if (d <= nearestDistance) {
				nearest = place;
				nearestDistance = d;
			}
		}
		return nearest;
	}

	/**
	 * 检索：名称、类型或地址含keyword，类型含type，位于city（城市名或城市编码），且在center周围radius米内；
	 * 空条件不限。byDistance时由近到远排序，否则按数据文件顺序
	 */
	public static ArrayList<PoiItem> search(String keyword, String type, String city, final LatLonPoint center,
			int radius, boolean byDistance) {
		// This stub's POI search answers only from the bundled places file, where the AMap search
		// queries an online service, so results are limited to the places listed there.
		ArrayList<Place> found = new ArrayList<Place>();
		for (Place place : places()) {
			if (!isEmpty(keyword) && !place.name.contains(keyword) && !place.type.contains(keyword)
					&& !place.address.contains(keyword)) {
				continue;
			}
			if (!isEmpty(type) && !place.type.contains(type)) {
				continue;
			}
			if (!isEmpty(city) && !city.equals(place.cityCode) && !place.city.startsWith(city)
					&& !city.startsWith(place.city)) {
				continue;
			}
			if (center != null && distance(center.getLatitude(), center.getLongitude(), place.latitude,
					place.longitude) > radius) {
				continue;
			}
			found.add(place);
		}
		if (center != null && byDistance) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return Double.compare(distance(center.getLatitude(), center.getLongitude(), a.latitude, a.longitude),
							distance(center.getLatitude(), center.getLongitude(), b.latitude, b.longitude));
				}
			});
		}
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		for (Place place : found) {
			items.add(place.toPoiItem());
		}
		return items;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
