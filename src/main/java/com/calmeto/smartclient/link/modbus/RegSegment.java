/*
 * dat holds ereg - sreg + 1 values, e.g. registers 10 to 12 need three.
 */
package com.calmeto.smartclient.link.modbus;

/** Registers sreg to ereg inclusive with one value each. */
public class RegSegment {
	public short sreg;
	public short ereg;
	public short[] dat;
}
