/*
 * Public-field record with no methods, filled and read directly.
 */
package com.calmeto.smartclient.bean;

/**
 * A collector with a GPRS data card: pn, the card's ccid, its activation and expiry dates, status,
 * and the load type that decides which tariff packages fit.
 */
public class GPRSCollectorBean {

	public String pn;
	public String ccid;
	/**
	 * adate and edate are text, so comparing them as dates needs parsing.
	 */
	public String adate;
	public String edate;
	public int status;
	public int load;
}
