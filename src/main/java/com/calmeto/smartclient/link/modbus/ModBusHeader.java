/*
 * Plain fields; len is an int while tid and devcode are 16-bit shorts.
 */
package com.calmeto.smartclient.link.modbus;

/** The 8-byte frame header; len counts the bytes after itself (devaddr, fcode, body). */
public class ModBusHeader {
	public short tid;
	public short devcode;
	public int len;
	public byte devaddr;
	public byte fcode;
}
