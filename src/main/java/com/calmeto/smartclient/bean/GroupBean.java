/*
 * Public-field group record with no methods.
 */
package com.calmeto.smartclient.bean;

/**
 * A vendor's account group. An id of null marks the "unclassified" entry of GroupActivity.
 */
public class GroupBean {

	public String id;
	public String name;
	/**
	 * memberCount is a long and defaults to 0.
	 */
	public long memberCount;
}
