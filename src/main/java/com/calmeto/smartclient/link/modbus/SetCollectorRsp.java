/*
 * Any status other than 0 means the set did not succeed.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x03 response: status (0 = success) of setting par. */
public class SetCollectorRsp extends ModBusMsg {
	public byte status;
	public byte par;
}
