/*
 * Key and value pair for one chart point, both kept as text.
 */
package com.calmeto.smartclient.bean;

/**
 * One chart point: key is the label, val the value as a float string.
 */
public class Kv {

	/**
	 * key has a setter but no getter, so only val can be read back.
	 */
	private String key;
	/**
	 * val is text, so the chart has to parse it before plotting.
	 */
	private String val;

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
