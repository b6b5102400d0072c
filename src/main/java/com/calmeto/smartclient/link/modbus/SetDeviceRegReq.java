/*
 * seg is created with the request, so it starts out non-null.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x12 request: the registers to write. */
public class SetDeviceRegReq extends ModBusMsg {
	public RegSegment seg = new RegSegment();
}
