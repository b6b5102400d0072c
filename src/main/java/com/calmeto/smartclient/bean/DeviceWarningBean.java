/*
 * Public-field record with no methods, written directly by whatever fills it.
 */
package com.calmeto.smartclient.bean;

/**
 * One warning of a device, filled by Gson from a queryWarnPlantsV2 reply's dat.msgs[]. gts is the
 * time as text and code a String, since both go to setText.
 */
public class DeviceWarningBean {

	public String sn;
	public String gts;
	public String pn;
	public String desc;
	public String code;
	public int devcode;
	/**
	 * handle and level are plain values and keep false and 0 when the reply leaves them out.
	 */
	public boolean handle;
	public int level;
}
