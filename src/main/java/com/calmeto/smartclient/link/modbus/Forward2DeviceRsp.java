/*
 * Holds the payload as raw bytes for the caller to interpret.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x04 response: the device's payload. */
public class Forward2DeviceRsp extends ModBusMsg {
	public byte[] dat;
}
