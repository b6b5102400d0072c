/*
 * Each time field is one signed byte; interval is a 16-bit short.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x01 request: time of sending (year - 2000) and the heartbeat interval. */
public class HeartBeatReq extends ModBusMsg {
	public byte y, m, d, h, mi, s;
	public short interval;
}
