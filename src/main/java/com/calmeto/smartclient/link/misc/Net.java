/*
 * Stateless helpers that write values high byte first, e.g. short 0x1234 becomes the bytes 0x12,
 * 0x34.
 */
package com.calmeto.smartclient.link.misc;

/** Byte conversions for the collector frames, in network (big-endian) order. */
public final class Net {
	public static byte[] short2byte(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static short byte2short(byte[] b, int ofst) {
		// Masks each byte to 0-255 before shifting so that a negative byte does not sign-extend;
		// ofst + 1 must lie within b.
		return (short) (((b[ofst] & 0xFF) << 8) | (b[ofst + 1] & 0xFF));
	}

	/** Unsigned value of s, so register addresses from 0x8000 up compare correctly. */
	public static int short2int(short s) {
		return s & 0xFFFF;
	}

	public static byte[] shortArr2byte(short[] arr) {
		byte[] by = new byte[arr.length * 2];
		for (int i = 0; i < arr.length; i++) {
			by[i * 2] = (byte) (arr[i] >> 8);
			by[i * 2 + 1] = (byte) arr[i];
		}
		return by;
	}

	public static String byte2HexStrSpace(byte[] b, int ofst, int len) {
		StringBuilder sb = new StringBuilder();
		// Stops at the array's end, so an overlong len is cut short rather than throwing.
		for (int i = ofst; i < ofst + len && i < b.length; i++) {
			sb.append(String.format("%02X ", b[i]));
		}
		return sb.toString().trim();
	}
}
