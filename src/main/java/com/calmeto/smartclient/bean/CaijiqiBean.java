/*
 * Record of one collector whose equality and hash rest on pn alone, so lists and sets can find or
 * collapse collectors by pn whatever their other fields.
 */
package com.calmeto.smartclient.bean;

/**
 * A collector row of a plant; two beans are equal when their pn is.
 */
public class CaijiqiBean {

	private String pn;
	private String name;
	private String alias;
	/**
	 * dat_fetch and heartbeat are ints; the other values are kept as text.
	 */
	private int dat_fetch;
	private int heartbeat;
	private String gujianbanben;
	private String git;
	private String lts;
	/**
	 * total, inline and unline are text and are read back exactly as they were set.
	 */
	private String total;
	private String inline;
	private String unline;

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

	/**
	 * alias, dat_fetch, heartbeat, gujianbanben, git and lts have setters but no getters.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDat_fetch(int dat_fetch) {
		this.dat_fetch = dat_fetch;
	}

	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}

	public void setGujianbanben(String gujianbanben) {
		this.gujianbanben = gujianbanben;
	}

	public void setGit(String git) {
		this.git = git;
	}

	public void setLts(String lts) {
		this.lts = lts;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getInline() {
		return inline;
	}

	public void setInline(String inline) {
		this.inline = inline;
	}

	public String getUnline() {
		return unline;
	}

	public void setUnline(String unline) {
		this.unline = unline;
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs a non-null pn on this side and compares nothing else; two beans with the
		// same pn but different names are equal.
		return o instanceof CaijiqiBean && pn != null && pn.equals(((CaijiqiBean) o).pn);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal pn gives equal hashes, and a null pn hashes to 0.
		return pn == null ? 0 : pn.hashCode();
	}
}
