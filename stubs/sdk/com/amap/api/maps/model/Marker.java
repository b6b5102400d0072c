// Stand-in for the AMap SDK's Marker: a marker kept by the map stand-in (AMap) with its icon, position and drag flag.
package com.amap.api.maps.model;

public final class Marker {
	private final BitmapDescriptor icon;
	private volatile LatLng position;
	private boolean draggable;

	public Marker(MarkerOptions options) {
		icon = options.icon;
		position = options.position;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}
}
