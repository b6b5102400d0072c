/*
 * Shared HTTP settings for NetWorkUtil: body charset, timeouts in milliseconds, and the status
 * codes it puts in Message.arg1.
 */
package com.calmeto.smartclient.utils;

public class MtnosHttpConst {

	/**
	 * HTTP 自定义编码
	 */
	public final static String HTTP_ENCODER = "UTF-8";
	/**
	 * Ten seconds to connect, and two minutes to wait for data once connected.
	 */
	public final static int HTTP_CONNECTION_TIMEOUT = 10000;
	public final static int HTTP_SO_TIMEOUT = 120000;
	
	public final static int HTTP_RETURN_FAILED = 1;
	public final static int HTTP_RETURN_SUCCESS = 0;
	
	public final static int HTTP_NONETWORK = 2;
	public final static int WS_ERR_NO_COLLECTOR = 3;
	

}
