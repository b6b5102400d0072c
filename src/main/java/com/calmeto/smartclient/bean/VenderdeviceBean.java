/*
 * Plain record of one device row, filled and read through setters and getters.
 */
package com.calmeto.smartclient.bean;

/**
 * One row of the vendor's device list (queryDevices), with the plant and user names looked up
 * afterwards.
 */
public class VenderdeviceBean {

	private String name;
	/**
	 * uid, status, typle, pid and deviceadr are ints and default to 0 until set.
	 */
	private int uid;
	private String sn;
	private int status;
	private int typle;
	/**
	 * collector is text and returned as set.
	 */
	private String collector;
	private int pid;
	private int deviceadr;
	/**
	 * plant and yonghu are filled by their own setters, separately from the other fields, and stay
	 * null until then.
	 */
	private String plant;
	private String yonghu;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTyple() {
		return typle;
	}

	public void setTyple(int typle) {
		this.typle = typle;
	}

	public String getCollector() {
		return collector;
	}

	public void setCollector(String collector) {
		this.collector = collector;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getDeviceadr() {
		return deviceadr;
	}

	public void setDeviceadr(int deviceadr) {
		this.deviceadr = deviceadr;
	}

	public String getPlant() {
		return plant;
	}

	public void setPlant(String plant) {
		this.plant = plant;
	}

	public String getYonghu() {
		return yonghu;
	}

	public void setYonghu(String yonghu) {
		this.yonghu = yonghu;
	}
}
