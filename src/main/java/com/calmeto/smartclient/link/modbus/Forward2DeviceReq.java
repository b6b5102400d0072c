/*
 * Raw bytes with no checks; dat is null until set.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x04 request: payload passed on to the device. */
public class Forward2DeviceReq extends ModBusMsg {
	public byte[] dat;
}
