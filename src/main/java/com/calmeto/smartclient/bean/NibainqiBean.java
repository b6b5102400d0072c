/*
 * Plain record of one inverter, filled and read through setters and getters.
 */
package com.calmeto.smartclient.bean;

/**
 * An inverter row of a plant.
 */
public class NibainqiBean {

	/**
	 * name, pn and sn are text; nothing is checked when a value is set.
	 */
	private String name;
	private String pn;
	private String sn;
	/**
	 * devicecode, deviceaddr and status are ints and default to 0 until set.
	 */
	private int devicecode;
	private int deviceaddr;
	private int status;
	/**
	 * dayfdl, totalfdl, simperpower and edpower are kept as text, so any arithmetic on them needs
	 * parsing first.
	 */
	private String dayfdl;
	private String totalfdl;
	private String simperpower;
	/**
	 * edpower is returned exactly as it was set.
	 */
	private String edpower;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(int devicecode) {
		this.devicecode = devicecode;
	}

	public int getDeviceaddr() {
		return deviceaddr;
	}

	public void setDeviceaddr(int deviceaddr) {
		this.deviceaddr = deviceaddr;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDayfdl() {
		return dayfdl;
	}

	public void setDayfdl(String dayfdl) {
		this.dayfdl = dayfdl;
	}

	public String getTotalfdl() {
		return totalfdl;
	}

	public void setTotalfdl(String totalfdl) {
		this.totalfdl = totalfdl;
	}

	public String getSimperpower() {
		return simperpower;
	}

	public void setSimperpower(String simperpower) {
		this.simperpower = simperpower;
	}

	public String getEdpower() {
		return edpower;
	}

	public void setEdpower(String edpower) {
		this.edpower = edpower;
	}
}
