// Stand-in for the AMap location SDK's AMapLocationClient (a GPS/network positioning device): it reports the position
// given in the system property "amap.location" as "lat,lon" in degrees (e.g. -Damap.location=30.25,120.15). When the
// option asks for an address, the province, city, district and address come from the nearest place of the place file
// (system property "amap.places", see com.amap.api.services.core.PlaceFile), else they are "". Fixes are delivered on
// the main looper after startLocation: one for a once-location option, else one every interval ms until stopLocation.
// Without "amap.location" there is no fix and the listener is not called.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceFile;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stopLocation() {
		handler.removeCallbacks(fix);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void report() {
		if (!option.onceLocation)
			handler.postDelayed(fix, option.interval);
		String setting = System.getProperty("amap.location");
		// In this stub, a missing "amap.location" means the listener is never called, unlike the
		// AMap SDK, whose failed fixes still reach onLocationChanged with a nonzero error code.
		if (setting == null || listener == null)
			return;
		String[] p = setting.split(",");
		double lat = Double.parseDouble(p[0].trim()), lon = Double.parseDouble(p[1].trim());
		PoiItem near = option.needAddress ? PlaceFile.nearest(lat, lon) : null;
		listener.onLocationChanged(near == null ? new AMapLocation(lat, lon, "", "", "", "")
				: new AMapLocation(lat, lon, near.getProvinceName(), near.getCityName(), near.getAdName(),
						near.getProvinceName() + near.getCityName() + near.getAdName() + near.getSnippet()));
	}
}
