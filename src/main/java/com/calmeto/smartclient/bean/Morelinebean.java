/*
 * Groups one line's points with its status.
 */
package com.calmeto.smartclient.bean;

import java.util.List;

/**
 * One line of a Morlineview: its points and a status that picks its colour.
 */
public class Morelinebean {

	/**
	 * The list is stored as given, not copied, and stays null until set.
	 */
	private List<Kv> kv;
	/**
	 * status is an int and defaults to 0 until set.
	 */
	private int status;

	public List<Kv> getKv() {
		return kv;
	}

	public void setKv(List<Kv> kv) {
		this.kv = kv;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
