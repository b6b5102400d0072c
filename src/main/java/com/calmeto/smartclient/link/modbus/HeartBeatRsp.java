/*
 * pn is null until a response is decoded into it.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x01 response: the collector's 14-character PN. */
public class HeartBeatRsp extends ModBusMsg {
	public String pn;
}
