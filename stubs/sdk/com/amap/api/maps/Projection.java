// Stand-in for the AMap SDK's Projection: converts between LatLng and view pixels with Web Mercator tiles of 256 px
// (world width 256 * 2^zoom), the camera target at the centre of the MapView.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
	private final double world, cx, cy, halfW, halfH;

	Projection(AMap map) {
		world = 256 * Math.pow(2, map.zoom);
		cx = x(map.target.longitude);
		cy = y(map.target.latitude);
		halfW = map.view.getWidth() / 2.0;
		halfH = map.view.getHeight() / 2.0;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(x(p.longitude) - cx + halfW), (int) Math.round(y(p.latitude) - cy + halfH));
	}

	public LatLng fromScreenLocation(Point p) {
		double x = p.x - halfW + cx, y = p.y - halfH + cy;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
	}

	private double x(double lon) {
		return (lon + 180) / 360 * world;
	}

	private double y(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}
}
