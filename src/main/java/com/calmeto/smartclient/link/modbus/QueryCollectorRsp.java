/*
 * code and par are single bytes; dat carries the value as text.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x02 response: result code, parameter and its text value (null if absent). */
public class QueryCollectorRsp extends ModBusMsg {
	public byte code;
	public byte par;
	public String dat;
}
