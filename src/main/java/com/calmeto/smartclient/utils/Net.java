/*
 * Passes byte-to-hex conversion on to Misc.byte2HexStr unchanged.
 */
package com.calmeto.smartclient.utils;

/**
 * Byte helpers for the sign-in requests: hex digits, upper case, no separators.
 */
public class Net {

	public static String byte2HexStr(byte[] by) {
		return Misc.byte2HexStr(by);
	}
}
