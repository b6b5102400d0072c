/*
 * val is text whatever the parameter's type.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x03 request: parameter and its new value as text. */
public class SetCollectorReq extends ModBusMsg {
	public byte par;
	public String val;
}
