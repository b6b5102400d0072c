/*
 * Plain record of one sub-account, filled through its setters.
 */
package com.calmeto.smartclient.bean;

/**
 * A sub-account of the owner, as the subUsers reply lists it (SubadminorAct).
 */
public class Admininfobean {

	/**
	 * Only user, email and mobile have getters; id, pid and gts can be set but not read through
	 * this class.
	 */
	private String id;
	private String pid;
	private String user;
	private String gts;
	private String email;
	/**
	 * Mobile and email are shown together on one row by AdminAdapter.
	 */
	private String mobile;

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setGts(String gts) {
		this.gts = gts;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
