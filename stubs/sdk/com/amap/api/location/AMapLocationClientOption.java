// Stand-in for the AMap location SDK's AMapLocationClientOption: keeps what the location stand-in acts on (single fix,
// interval, address wanted); positioning mode, GPS/Wi-Fi/sensor use, timeouts, caching and protocol have nothing to
// act on in a device that reports one set position.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	boolean onceLocation;
	long interval = 2000;
	boolean needAddress = true;

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setGpsFirst(boolean gpsFirst) {
	}

	public void setHttpTimeOut(long millis) {
	}

	public void setInterval(long millis) {
		interval = millis;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}

	public void setOnceLocationLatest(boolean latest) {
	}

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public void setSensorEnable(boolean enable) {
	}

	public void setWifiScan(boolean scan) {
	}

	public void setLocationCacheEnable(boolean enable) {
	}
}
