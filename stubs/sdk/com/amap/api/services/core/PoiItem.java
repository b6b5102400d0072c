// Stand-in for the AMap search SDK's PoiItem: one place found by the place search stand-in (see PlaceFile).
package com.amap.api.services.core;

public class PoiItem {
	private final String title, provinceName, cityName, adName, snippet;
	private final LatLonPoint point;

	public PoiItem(String title, LatLonPoint point, String provinceName, String cityName, String adName, String snippet) {
		this.title = title;
		this.point = point;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.adName = adName;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
