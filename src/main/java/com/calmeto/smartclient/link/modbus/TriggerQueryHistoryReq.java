/*
 * Two timestamps of six byte fields each, with suffix 0 for the start and suffix 1 for the end.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x13 request: start and end time (year - 2000) and the interval. */
public class TriggerQueryHistoryReq extends ModBusMsg {
	public byte y0, m0, d0, h0, mi0, s0;
	public byte y1, m1, d1, h1, mi1, s1;
	public short interval;
}
