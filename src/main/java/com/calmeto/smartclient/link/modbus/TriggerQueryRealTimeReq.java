/*
 * A single byte field selects what the collector returns.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x11 request: register type (ModBus.DATATYPE_*). */
public class TriggerQueryRealTimeReq extends ModBusMsg {
	public byte type;
}
