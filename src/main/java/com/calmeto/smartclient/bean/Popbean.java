/*
 * Name and icon pair for one popup entry.
 */
package com.calmeto.smartclient.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of a SpinnerPopwindow: an icon (may be null) and a name.
 */
public class Popbean {

	/**
	 * The name is returned as set, with no check.
	 */
	private String name;
	/**
	 * A null drawable is allowed, so the reader must check before drawing it.
	 */
	private Drawable drawable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
