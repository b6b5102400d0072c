/*
 * Public-field record with no methods, filled and read directly.
 */
package com.calmeto.smartclient.bean;

/**
 * One GPRS recharge order; status indexes R.array.recharge_status.
 */
public class RechargeOrderBean {

	public String gts;
	public String orderno;
	public int status;
	/**
	 * months and status are ints and default to 0 until set.
	 */
	public int months;
	public String amount;
	public String pn;
	public String ccid;
}
