/*
 * The written range is given as shorts, with a one-byte code.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x12 response: the register range written and the result code. */
public class SetDeviceRegRsp extends ModBusMsg {
	public short sreg;
	public short ereg;
	public byte code;
}
