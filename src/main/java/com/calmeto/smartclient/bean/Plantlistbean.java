/*
 * Plain record of one plant list row, filled and read through setters and getters.
 */
package com.calmeto.smartclient.bean;

/**
 * A row of the owner's plant list.
 */
public class Plantlistbean {

	/**
	 * pid and uid are text here, unlike the int pid of Venderplant and VenderdeviceBean.
	 */
	private String pid;
	/**
	 * uid has a setter but no getter.
	 */
	private String uid;
	private String name;
	/**
	 * status is an int and defaults to 0 until set.
	 */
	private int status;
	/**
	 * imageviewpath is text and returned as set.
	 */
	private String imageviewpath;
	/**
	 * daycount, simplegl, profit_money and todayshouyi are kept as text, so sums or comparisons
	 * need parsing.
	 */
	private String daycount;
	private String simplegl;
	private String profit_money;
	/**
	 * currency is a separate field, so any amount shown with it has to be joined by the reader.
	 */
	private String currency;
	private String todayshouyi;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setUid(String uid) {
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

	public String getImageviewpath() {
		return imageviewpath;
	}

	public void setImageviewpath(String imageviewpath) {
		this.imageviewpath = imageviewpath;
	}

	public String getDaycount() {
		return daycount;
	}

	public void setDaycount(String daycount) {
		this.daycount = daycount;
	}

	public String getSimplegl() {
		return simplegl;
	}

	public void setSimplegl(String simplegl) {
		this.simplegl = simplegl;
	}

	public String getProfit_money() {
		return profit_money;
	}

	public void setProfit_money(String profit_money) {
		this.profit_money = profit_money;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getTodayshouyi() {
		return todayshouyi;
	}

	public void setTodayshouyi(String todayshouyi) {
		this.todayshouyi = todayshouyi;
	}
}
