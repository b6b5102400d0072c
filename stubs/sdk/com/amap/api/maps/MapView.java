// Stand-in for the AMap SDK's MapView (a map renderer): a plain FrameLayout that draws no tiles. It owns one AMap,
// which keeps the camera and the markers it is given; the camera is kept across onSaveInstanceState/onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private static final String CAMERA_KEY = "com.amap.api.maps.MapView.camera";
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null)
			map = new AMap(this);
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
		if (camera != null)
			getMap().moveCamera(new CameraUpdate(new LatLng(camera[0], camera[1]), (float) camera[2]));
	}

	/**
	 * This stub leaves onResume and onPause empty, while the AMap SDK's MapView resumes its map
	 * drawing here and pauses it in onPause.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		AMap m = getMap();
		outState.putDoubleArray(CAMERA_KEY, new double[] { m.target.latitude, m.target.longitude, m.zoom });
	}

	public void onDestroy() {
		getMap().clear();
	}
}
