/*
 * Mutable holder for one plant of the vendor's list, read and written through plain getters and
 * setters with no checks, so any field stays null or zero until set. Only uid and status are
 * numbers; the id, power, currency, profit and install-time values are all kept as strings.
 */
package com.calmeto.smartclient.bean;

/**
 * One row of the vendor's plant list (webQueryPlants).
 */
public class VenderplantBean {

	private String pid;
	private int uid;
	private String name;
	/**
	 * Defaults to 0 when never set, like uid.
	 */
	private int status;
	private String path;
	private String installtime;
	/**
	 * Held as text, not a number, so parse it before computing with it.
	 */
	private String todaypower;
	private String simplepower;
	private String currency;
	private String unitProfit;
	private String todaysy;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getUid() {
		return uid;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getInstalltime() {
		return installtime;
	}

	public void setInstalltime(String installtime) {
		this.installtime = installtime;
	}

	public String getTodaypower() {
		return todaypower;
	}

	public void setTodaypower(String todaypower) {
		this.todaypower = todaypower;
	}

	public String getSimplepower() {
		return simplepower;
	}

	public void setSimplepower(String simplepower) {
		this.simplepower = simplepower;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getUnitProfit() {
		return unitProfit;
	}

	public void setUnitProfit(String unitProfit) {
		this.unitProfit = unitProfit;
	}

	public String getTodaysy() {
		return todaysy;
	}

	public void setTodaysy(String todaysy) {
		this.todaysy = todaysy;
	}
}
