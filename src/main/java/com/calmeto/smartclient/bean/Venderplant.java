/*
 * Plain record of one plant, filled through setters; only pid, name, picSmall, address, lon and
 * lat can be read back.
 */
package com.calmeto.smartclient.bean;

/**
 * A plant of the owner's home map.
 */
public class Venderplant {

	/**
	 * pid and uid are ints, unlike the text pid of Plantlistbean.
	 */
	private int pid;
	/**
	 * uid and status have setters but no getters.
	 */
	private int uid;
	private String name;
	private int status;
	/**
	 * nominalPower and designCompany are set but have no getters here.
	 */
	private String nominalPower;
	private String designCompany;
	/**
	 * picBig has only a setter; picSmall is the one picture path that can be read back.
	 */
	private String picBig;
	private String picSmall;
	/**
	 * install is set but has no getter.
	 */
	private String install;
	/**
	 * address is text and returned as set.
	 */
	private String address;
	/**
	 * lon and lat are text, so placing the plant on a map needs parsing them into numbers first.
	 */
	private String lon;
	private String lat;
	/**
	 * unitProfit, co2, so2 and coal are set but have no getters.
	 */
	private String unitProfit;
	private String co2;
	private String so2;
	private String coal;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNominalPower(String nominalPower) {
		this.nominalPower = nominalPower;
	}

	public void setDesignCompany(String designCompany) {
		this.designCompany = designCompany;
	}

	public void setPicBig(String picBig) {
		this.picBig = picBig;
	}

	public String getPicSmall() {
		return picSmall;
	}

	public void setPicSmall(String picSmall) {
		this.picSmall = picSmall;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setUnitProfit(String unitProfit) {
		this.unitProfit = unitProfit;
	}

	public void setCo2(String co2) {
		this.co2 = co2;
	}

	public void setSo2(String so2) {
		this.so2 = so2;
	}

	public void setCoal(String coal) {
		this.coal = coal;
	}
}
