/*
 * Checks ModBus frame encoding and decoding byte for byte, using hex() to write the expected
 * frames and seg() to build register segments. Each encode call is compared with a literal frame
 * and then decoded again: decodeS2C reads the request frames and decodeC2S the reply frames, and
 * each returns a frame type that the test casts. Register data stays as raw bytes inside the
 * decoded frames until parseSegments turns it into RegSegment objects. The last test shows that
 * decoding returns null for frames whose size or contents do not fit their fcode.
 */
package com.calmeto.smartclient.link.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Frames of the collector protocol: 8-byte header (tid, devcode, len = size - 6, devaddr, fcode), big-endian. */
public class ModBusTest {
	private static final short WIFIKIT = ModBus.DEVICE_CODE_WIFIKIT;
	private static final byte UNKNOWN = ModBus.DEVICE_ADDRESS_UNKNOWN;

	/**
	 * Tokens are split on runs of spaces and read as base-16 numbers. The cast keeps the low 8
	 * bits, so "FF" becomes the byte -1.
	 */
	private static byte[] hex(String s) {
		String[] parts = s.trim().split(" +");
		byte[] b = new byte[parts.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	/**
	 * ereg is sreg + count - 1, so seg(0x10, 1, 2, 3) covers registers 0x10 to 0x12. Each value is
	 * cast to short.
	 */
	private static RegSegment seg(int sreg, int... dat) {
		RegSegment seg = new RegSegment();
		seg.sreg = (short) sreg;
		seg.ereg = (short) (sreg + dat.length - 1);
		seg.dat = new short[dat.length];
		for (int i = 0; i < dat.length; i++) {
			seg.dat[i] = (short) dat[i];
		}
		return seg;
	}

	@Test
	public void collectorFrames() {
		byte[] set = ModBus.encodeSetCollectorReq((short) 1, WIFIKIT, UNKNOWN, (byte) 41, "home");
		// The frame is 13 bytes, so its length field is 13 - 6 = 7. The parameter byte comes right
		// after the 8-byte header, and the text bytes follow it.
		assertArrayEquals(hex("00 01 01 02 00 07 FF 03 29 68 6F 6D 65"), set);
		SetCollectorReq setReq = (SetCollectorReq) ModBus.decodeS2C(set, 0, set.length);
		assertEquals(41, setReq.par);
		assertEquals("home", setReq.val);
		assertEquals(7, setReq.header.len);
		assertEquals(UNKNOWN, setReq.header.devaddr);

		byte[] setOk = ModBus.encodeSetCollectorRsp((short) 1, WIFIKIT, UNKNOWN, (byte) 41, ModBus.RSP_CODE_SUCCESS);
		// In the reply the status byte comes before the parameter byte. The length is 10 - 6 = 4.
		assertArrayEquals(hex("00 01 01 02 00 04 FF 03 00 29"), setOk);
		// Decoding a reply with a different tid, status and parameter shows that every field is
		// read from the bytes.
		SetCollectorRsp setRsp = (SetCollectorRsp) ModBus.decodeC2S(hex("00 02 01 02 00 04 FF 03 01 2B"), 0, 10);
		assertEquals(1, setRsp.status);
		assertEquals(43, setRsp.par);
		assertEquals(2, setRsp.header.tid);

		byte[] beat = ModBus.encodeHeartBeatReq((short) 3, WIFIKIT, UNKNOWN, (byte) 24, (byte) 5, (byte) 6, (byte) 7,
				(byte) 8, (byte) 9, (short) 300);
		// The interval 300 is written big-endian as 01 2C. The length is 16 - 6 = 10.
		assertArrayEquals(hex("00 03 01 02 00 0A FF 01 18 05 06 07 08 09 01 2C"), beat);
		HeartBeatReq beatReq = (HeartBeatReq) ModBus.decodeS2C(beat, 0, beat.length);
		assertEquals(24, beatReq.y);
		assertEquals(9, beatReq.s);
		assertEquals(300, beatReq.interval);
		// The overload without the six single-byte values still produces a 16-byte frame, the same
		// size as the full form.
		assertEquals(16, ModBus.encodeHeartBeatReq((short) 3, WIFIKIT, UNKNOWN, (short) 60).length);
		byte[] pn = ModBus.encodeHeartBeatRsp((short) 3, WIFIKIT, UNKNOWN, "WK000000000001");
		// The 14-character pn gives a 22-byte frame, so the length is 22 - 6 = 16.
		assertArrayEquals(hex("00 03 01 02 00 10 FF 01 57 4B 30 30 30 30 30 30 30 30 30 30 30 31"), pn);
		assertEquals("WK000000000001", ((HeartBeatRsp) ModBus.decodeC2S(pn, 0, pn.length)).pn);

		byte[] query = ModBus.encodeQueryCollectorReq((short) 4, WIFIKIT, UNKNOWN, new byte[] { 1, 41 });
		assertArrayEquals(hex("00 04 01 02 00 04 FF 02 01 29"), query);
		assertArrayEquals(new byte[] { 1, 41 }, ((QueryCollectorReq) ModBus.decodeS2C(query, 0, query.length)).pars);
		byte[] value = ModBus.encodeQueryCollectorRsp((short) 4, WIFIKIT, UNKNOWN, (byte) 0, (byte) 2, "V1".getBytes());
		assertArrayEquals(hex("00 04 01 02 00 06 FF 02 00 02 56 31"), value);
		QueryCollectorRsp valueRsp = (QueryCollectorRsp) ModBus.decodeC2S(value, 0, value.length);
		assertEquals(2, valueRsp.par);
		assertEquals("V1", valueRsp.dat);
		// A reply with a non-zero status byte and no value bytes decodes with dat set to null.
		assertNull(((QueryCollectorRsp) ModBus.decodeC2S(hex("00 04 01 02 00 04 FF 02 01 05"), 0, 10)).dat);
	}

	@Test
	public void deviceFrames() {
		// Device frames carry this devcode and address 1 in place of the collector constants.
		short inv = 0x0210;
		byte[] fwd = ModBus.encodeForward2DeviceReq((short) 7, inv, (byte) 1, hex("01 03 00 00 00 02"));
		// The forwarded bytes follow the header unchanged. The length is 14 - 6 = 8.
		assertArrayEquals(hex("00 07 02 10 00 08 01 04 01 03 00 00 00 02"), fwd);
		assertArrayEquals(hex("01 03 00 00 00 02"), ((Forward2DeviceReq) ModBus.decodeS2C(fwd, 0, fwd.length)).dat);
		byte[] fwdRsp = ModBus.encodeForward2DeviceRsp((short) 7, inv, (byte) 1, hex("AA"));
		assertArrayEquals(hex("AA"), ((Forward2DeviceRsp) ModBus.decodeC2S(fwdRsp, 0, fwdRsp.length)).dat);

		byte[] rt = ModBus.encodeTriggerQueryRealTimeReq((short) 5, inv, (byte) 1, ModBus.DATATYPE_READWRITE_REG);
		assertArrayEquals(hex("00 05 02 10 00 03 01 11 02"), rt);
		assertEquals(2, ((TriggerQueryRealTimeReq) ModBus.decodeS2C(rt, 0, rt.length)).type);
		byte[] rtRsp = ModBus.encodeTriggerQueryRealTimeRsp((short) 5, inv, (byte) 1, (byte) 0, (byte) 2,
				new RegSegment[] { seg(0x10, 1, 2, 3) });
		// The body is status, type, then sreg and ereg and each value as big-endian shorts: 2 + 4
		// + 6 = 12 bytes. With the two header bytes that follow the length field, that gives 0x0E
		// = 14.
		assertArrayEquals(hex("00 05 02 10 00 0E 01 11 00 02 00 10 00 12 00 01 00 02 00 03"), rtRsp);
		// The decoded reply keeps its segments as raw bytes, and parseSegments splits them into
		// RegSegment objects.
		RegSegment[] segs = ModBus.parseSegments(((TriggerQueryRealTimeRsp) ModBus.decodeC2S(rtRsp, 0, rtRsp.length)).segments);
		assertEquals(1, segs.length);
		assertEquals(0x12, segs[0].ereg);
		assertArrayEquals(new short[] { 1, 2, 3 }, segs[0].dat);

		// Addresses are unsigned: 0x8000..0x8001 is a valid range.
		byte[] setReg = ModBus.encodeSetDeviceRegReq((short) 6, inv, (byte) 1, seg(0x8000, 7, -1));
		// The value -1 is written as FF FF and read back as -1.
		assertArrayEquals(hex("00 06 02 10 00 0A 01 12 80 00 80 01 00 07 FF FF"), setReg);
		SetDeviceRegReq setRegReq = (SetDeviceRegReq) ModBus.decodeS2C(setReg, 0, setReg.length);
		assertArrayEquals(new short[] { 7, -1 }, setRegReq.seg.dat);
		// a single register
		byte[] setOne = ModBus.encodeSetDeviceRegReq((short) 6, inv, (byte) 1, seg(0x10, 5));
		// A single register has the same sreg and ereg, with one value after them.
		assertArrayEquals(hex("00 06 02 10 00 08 01 12 00 10 00 10 00 05"), setOne);
		assertArrayEquals(new short[] { 5 }, ((SetDeviceRegReq) ModBus.decodeS2C(setOne, 0, setOne.length)).seg.dat);
		byte[] setRegRsp = ModBus.encodeSetDeviceRegRsp((short) 6, inv, (byte) 1, (short) 0x10, (short) 0x12, (byte) 0);
		// The set reply carries sreg, ereg and a status byte, which gives a length of 7.
		assertArrayEquals(hex("00 06 02 10 00 07 01 12 00 10 00 12 00"), setRegRsp);
		assertEquals(0x12, ((SetDeviceRegRsp) ModBus.decodeC2S(setRegRsp, 0, 13)).ereg);
	}

	@Test
	public void historyFrames() {
		short inv = 0x0210;
		byte[] req = ModBus.encodeTriggerQueryHistoryReq((short) 8, inv, (byte) 1, (byte) 24, (byte) 1, (byte) 2,
				(byte) 3, (byte) 4, (byte) 5, (byte) 24, (byte) 1, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (short) 900);
		// There are two groups of six single-byte values, then the interval 900 as 03 84. The
		// length is 22 - 6 = 16.
		assertArrayEquals(hex("00 08 02 10 00 10 01 13 18 01 02 03 04 05 18 01 03 00 00 00 03 84"), req);
		TriggerQueryHistoryReq hreq = (TriggerQueryHistoryReq) ModBus.decodeS2C(req, 0, req.length);
		assertEquals(3, hreq.d1);
		assertEquals(900, hreq.interval);

		byte[] end = ModBus.encodeTriggerQueryHistoryRsp((short) 8, inv, (byte) 1, ModBus.RSP_CODE_END, (byte) 0,
				(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, null);
		// With RSP_CODE_END the body is only the code byte, so the length is 3 and the decoded
		// segments are null.
		assertArrayEquals(hex("00 08 02 10 00 03 01 13 00"), end);
		assertNull(((TriggerQueryHistoryRsp) ModBus.decodeC2S(end, 0, end.length)).segments);
		byte[] rec = ModBus.encodeTriggerQueryHistoryRsp((short) 8, inv, (byte) 1, ModBus.RSP_CODE_CONTINUE, (byte) 24,
				(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, new RegSegment[] { seg(0x20, 9) });
		assertArrayEquals(hex("00 08 02 10 00 0F 01 13 01 18 01 02 03 04 05 00 20 00 20 00 09"), rec);
		TriggerQueryHistoryRsp hrsp = (TriggerQueryHistoryRsp) ModBus.decodeC2S(rec, 0, rec.length);
		assertEquals(ModBus.RSP_CODE_CONTINUE, hrsp.code);
		assertEquals(5, hrsp.s);
		// The record's segments are handed back as their raw 6 bytes, still unparsed.
		assertArrayEquals(hex("00 20 00 20 00 09"), hrsp.segments);
	}

	@Test
	public void malformedFramesAreRejected() {
		// wrong fixed sizes, a value missing, ereg below sreg, a cut segment, an unknown fcode
		assertNull(ModBus.decodeC2S(hex("00 01 01 02 00 05 FF 03 00 29 00"), 0, 11));
		assertNull(ModBus.decodeS2C(hex("00 01 01 02 00 03 FF 03 29"), 0, 9));
		// Here sreg is 0x12 and ereg is 0x10.
		assertNull(ModBus.decodeC2S(hex("00 05 02 10 00 0A 01 11 00 02 00 12 00 10 00 01"), 0, 16));
		// The segment claims 0x10 to 0x12 but carries a single value.
		assertNull(ModBus.decodeC2S(hex("00 05 02 10 00 0A 01 11 00 02 00 10 00 12 00 01"), 0, 16));
		assertNull(ModBus.decodeS2C(hex("00 06 02 10 00 08 01 12 00 10 00 11 00 01"), 0, 14));
		// A continue record that ends right after its six values, with no segment at all, is
		// rejected.
		assertNull(ModBus.decodeC2S(hex("00 08 02 10 00 09 01 13 01 18 01 02 03 04 05"), 0, 15));
		assertNull(ModBus.decodeC2S(hex("00 01 01 02 00 03 FF 7F 00"), 0, 9));
		// parseSegments returns null for a segment that claims two registers but has one value.
		// For no bytes it returns an empty array, not null.
		assertNull(ModBus.parseSegments(hex("00 10 00 11 00 01")));
		assertTrue(ModBus.parseSegments(new byte[0]).length == 0);
	}
}
