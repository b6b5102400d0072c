// Stand-in for the AMap search SDK's PoiSearch (place search, a web service): searches the places of the file named
// by the system property "amap.places" (format in com.amap.api.services.core.PlaceFile) for the keyword, matched
// case-blind in the title or in province+city+district+address, kept to the query's city when one is given, and
// answers one page on the main looper: code 1000 with the result; 1901 for a blank keyword; 1802 (no service) when
// the file is unset or unreadable.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceFile;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemSearched(PoiItem item, int code);
	}

	public static class Query {
		private final String keyword, city;
		private int pageSize = 20, pageNum;

		/**
		 * This stub ignores the type argument, while in the AMap SDK it is the POI category that
		 * limits the hits.
		 */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword.trim();
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				List<PoiItem> places = PlaceFile.read();
				if (query.keyword.isEmpty() || places == null) {
					listener.onPoiSearched(null, places == null ? 1802 : 1901);
					return;
				}
				String key = query.keyword.toLowerCase(Locale.ROOT);
				List<PoiItem> hits = new ArrayList<PoiItem>();
				for (PoiItem p : places) {
					String where = p.getProvinceName() + p.getCityName() + p.getAdName() + p.getSnippet();
					if ((p.getTitle().toLowerCase(Locale.ROOT).contains(key) || where.toLowerCase(Locale.ROOT).contains(key))
							&& p.getCityName().contains(query.city))
						hits.add(p);
				}
				int from = Math.min(hits.size(), Math.max(0, query.pageNum) * query.pageSize);
				listener.onPoiSearched(new PoiResult(new ArrayList<PoiItem>(
						hits.subList(from, Math.min(hits.size(), from + query.pageSize)))), 1000);
			}
		});
	}
}
