// Stand-in for the AMap SDK's AMap (the map controller of a MapView, a renderer): keeps the camera (target, zoom)
// and the markers it is given; nothing is drawn. Markers may be added from any thread.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
	final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	volatile LatLng target = new LatLng(0, 0);
	volatile float zoom = 10;

	AMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom != null)
			zoom = Math.max(3f, Math.min(20f, update.zoom));
	}

	public Marker addMarker(MarkerOptions options) {
		if (options == null)
			return null;
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void clear() {
		markers.clear();
	}
}
