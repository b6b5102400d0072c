// Stand-in for MPAndroidChart's Legend: keeps whether the chart's legend is on (the chart stand-in draws none).
package com.github.mikephil.charting.components;

public class Legend {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
