/*
 * segments stays raw bytes; the time fields use single bytes, as in the request.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x13 response: code, then for a record its time and raw segments. */
public class TriggerQueryHistoryRsp extends ModBusMsg {
	public byte code;
	public byte y, m, d, h, mi, s;
	public byte[] segments;
}
