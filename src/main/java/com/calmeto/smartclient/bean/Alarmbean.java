/*
 * Read-only record of one alarm, with getters and no setters.
 */
package com.calmeto.smartclient.bean;

/**
 * One alarm row of Alarmadapter: status 0 is not cleared, typle 0 is a warning (else a fault).
 */
public class Alarmbean {

	/**
	 * With no setters or constructor, the fields stay null and 0 unless code writes them directly.
	 */
	private String name, time, pn, info, code, device;
	private int status, typle;

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	/**
	 * The getter is named getPN, not getPn, so code looking for the property by getter name sees
	 * PN.
	 */
	public String getPN() {
		return pn;
	}

	public String getInfo() {
		return info;
	}

	public String getCode() {
		return code;
	}

	public String getDevice() {
		return device;
	}

	public int getStatus() {
		return status;
	}

	public int getTyple() {
		return typle;
	}
}
