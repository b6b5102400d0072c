/*
 * Callers test the concrete subclass with instanceof to reach the body.
 */
package com.calmeto.smartclient.link.modbus;

/** A decoded frame; every request and response class below extends it. */
public class ModBusMsg {
	public ModBusHeader header;
}
