// Stand-in for the AMap services SDK (stubs/): the POI search. It searches the stand-in's POI data (poi-data.txt)
// by keyword, type, city and distance from the bound's centre, and answers one page through OnPoiSearchListener
// on the main thread, with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * 兴趣点检索
 */
public class PoiSearch {

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置周边检索范围
	 */
	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * 按查询条件当前的页码检索，结果在主线程回调
	 */
	public void searchPOIAsyn() {
		// Searches the local data on the calling thread, posts only the callback and always gives
		// code 0, unlike the AMap SDK, which searches over the network off the caller's thread and
		// reports failures with other codes.
		ArrayList<PoiItem> all = PoiData.search(query.query, query.category, query.city,
				bound == null ? null : bound.center, bound == null ? 0 : bound.radius,
				bound != null && bound.distanceSort);
		int from = Math.min(all.size(), query.pageNum * query.pageSize);
		int to = Math.min(all.size(), from + query.pageSize);
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(all.subList(from, to)));
		final OnPoiSearchListener target = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onPoiSearched(result, 0);
				}
			}
		});
	}

	/**
	 * 查询条件：关键字、类型、城市（城市名或城市编码），分页
	 */
	public static class Query {
		final String query;
		final String category;
		final String city;
		int pageSize = 20;
		int pageNum;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/**
		 * 页码，从0开始
		 */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/**
	 * 周边范围：中心点、半径（米）、是否按距离排序
	 */
	public static class SearchBound {
		final LatLonPoint center;
		final int radius;
		final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
			this.distanceSort = distanceSort;
		}
	}

	/**
	 * 检索结果回调，rCode为0表示成功
	 */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
