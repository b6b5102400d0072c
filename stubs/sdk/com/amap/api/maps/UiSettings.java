// Stand-in for the AMap SDK's UiSettings (map controls of a renderer): keeps the settings; no controls are drawn.
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = true;
	private int logoBottomMargin;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setLogoBottomMargin(int margin) {
		logoBottomMargin = margin;
	}
}
