/*
 * Each parameter number is one byte; pars is null until set.
 */
package com.calmeto.smartclient.link.modbus;

/** FC 0x02 request: the parameter numbers asked for. */
public class QueryCollectorReq extends ModBusMsg {
	public byte[] pars;
}
