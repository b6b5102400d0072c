/*
 * Public-field record; being Serializable lets a package go into an Intent extra or a Bundle.
 */
package com.calmeto.smartclient.bean;

/**
 * A GPRS data-plan package: number is its id sent with the order, sellPrice the price text.
 */
public class GPRSTariffPackageBean implements java.io.Serializable {

	public String number;
	public String sellPrice;
	/**
	 * months is an int and defaults to 0 when unset.
	 */
	public int months;
}
