/*
 * code and type are single bytes; segments stays raw until parsed.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x11 response: code, type and the raw segments (ModBus.parseSegments). */
public class TriggerQueryRealTimeRsp extends ModBusMsg {
	public byte code;
	public byte type;
	public byte[] segments;
}
