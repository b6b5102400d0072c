/*
 * Plain record of one environment monitor, filled and read through setters and getters.
 */
package com.calmeto.smartclient.bean;

/**
 * An environment monitor row of a plant.
 */
public class Jianceyibean {

	/**
	 * name, pn and sn are text; no field is checked when set.
	 */
	private String name;
	private String pn;
	private String sn;
	/**
	 * deviceaddr, status and devicecode are ints and default to 0 until set.
	 */
	private int deviceaddr;
	private int status;
	private int devicecode;
	/**
	 * fengsu, fengxiang, huanjin and rizhao are kept as text, so a reader that wants numbers must
	 * parse them.
	 */
	private String fengsu;
	/**
	 * fengxiang has a setter but no getter, so it cannot be read back through this class.
	 */
	private String fengxiang;
	private String huanjin;
	private String rizhao;
	/**
	 * banben is text and returned as set.
	 */
	private String banben;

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

	public int getDevicecode() {
		return devicecode;
	}

	public void setDevicecode(int devicecode) {
		this.devicecode = devicecode;
	}

	public String getFengsu() {
		return fengsu;
	}

	public void setFengsu(String fengsu) {
		this.fengsu = fengsu;
	}

	public void setFengxiang(String fengxiang) {
		this.fengxiang = fengxiang;
	}

	public String getHuanjin() {
		return huanjin;
	}

	public void setHuanjin(String huanjin) {
		this.huanjin = huanjin;
	}

	public String getRizhao() {
		return rizhao;
	}

	public void setRizhao(String rizhao) {
		this.rizhao = rizhao;
	}

	public String getBanben() {
		return banben;
	}

	public void setBanben(String banben) {
		this.banben = banben;
	}
}
