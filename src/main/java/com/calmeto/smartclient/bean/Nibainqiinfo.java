/*
 * Plain record of one device entry, filled through setters.
 */
package com.calmeto.smartclient.bean;

/**
 * Any device under a plant, as the plant device status reply lists it.
 */
public class Nibainqiinfo {

	/**
	 * devsaddr and alias have setters but no getters, so they cannot be read back through this
	 * class.
	 */
	private int devsaddr;
	/**
	 * devscode and status are ints and default to 0 until set.
	 */
	private int devscode;
	/**
	 * devssn and pn are text and are returned as set.
	 */
	private String devssn;
	private String pn;
	private int status;
	private String alias;

	public void setDevsaddr(int devsaddr) {
		this.devsaddr = devsaddr;
	}

	public int getDevscode() {
		return devscode;
	}

	public void setDevscode(int devscode) {
		this.devscode = devscode;
	}

	public String getDevssn() {
		return devssn;
	}

	public void setDevssn(String devssn) {
		this.devssn = devssn;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
