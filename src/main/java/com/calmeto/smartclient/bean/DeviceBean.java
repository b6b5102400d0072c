/*
 * Plain record of one such device, filled and read through setters and getters.
 */
package com.calmeto.smartclient.bean;

/**
 * A supply meter, combiner box or anti-islanding device row of a plant.
 */
public class DeviceBean {

	/**
	 * pn, name, sn and sums1 are text; the class does no checking, so any value set is returned
	 * unchanged.
	 */
	private String pn;
	private String name;
	private String sn;
	/**
	 * deaddress, status and devicecode are ints and default to 0 until set.
	 */
	private int deaddress;
	private int status;
	private int devicecode;
	/**
	 * sums1 is text, so any number in it has to be parsed by the reader.
	 */
	private String sums1;

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getDeaddress() {
		return deaddress;
	}

	public void setDeaddress(int deaddress) {
		this.deaddress = deaddress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(int devicecode) {
		this.devicecode = devicecode;
	}

	public String getSums1() {
		return sums1;
	}

	public void setSums1(String sums1) {
		this.sums1 = sums1;
	}
}
