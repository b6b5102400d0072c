// Stand-in for the AMap location SDK's AMapLocation: an android Location with the address parts of the fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String province, city, district, address;

	AMapLocation(double latitude, double longitude, String province, String city, String district, String address) {
		super("amap");
		setLatitude(latitude);
		setLongitude(longitude);
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
