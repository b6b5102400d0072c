// Stand-in for the AMap SDK's MarkerOptions: the icon, position and drag flag of a marker to add.
package com.amap.api.maps.model;

public final class MarkerOptions {
	BitmapDescriptor icon;
	LatLng position;
	boolean draggable;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
