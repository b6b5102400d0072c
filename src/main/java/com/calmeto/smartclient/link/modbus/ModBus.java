/*
 * Builds and parses the frames of a binary request/response protocol: each frame is an 8-byte
 * header (transaction id, device code, length, device address, function code) followed by a
 * payload that depends on the function code. Each function code has an encoder and a decoder. The
 * encoder sizes the array exactly and fills it through encodeModeBusHeader. The decoder checks the
 * length, reads the header through decodeModBusHeader and returns a message object, or null after
 * logging when the length or layout is wrong. decodeS2C and decodeC2S choose the request or the
 * response decoder from the function-code byte. Register segments are shared by several functions
 * and are converted by parseSegments and segments2bytes.
 */
package com.calmeto.smartclient.link.modbus;

import com.calmeto.smartclient.link.misc.Dateu;
import com.calmeto.smartclient.link.misc.Log;
import com.calmeto.smartclient.link.misc.Net;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds only static constants and codecs, so no instance state is shared between calls.
 */
final public class ModBus {
	public static final byte DEVICE_ADDRESS_BROADCAST = 0;
	public static final byte DEVICE_ADDRESS_UNKNOWN = -1;

	public static final short DEVICE_CODE_UNKNOWN = 1;

	/**
	 * Device types are 16-bit values with the low byte zero; getDeviceType recovers one from a
	 * device code by clearing that byte.
	 */
	public static final int DEVICE_TYPE_COLLECTOR = 0x0100;
	public static final short DEVICE_CODE_SMARTBOX = 0x0101;
	public static final short DEVICE_CODE_WIFIKIT = 0x0102;

	public static final int DEVICE_TYPE_INVERTER = 0x0200;

	public static final short DEVICE_CODE_INVERTER = 0x200;
	// MOSO单相逆变器
	public static final short DEVICE_CODE_INVERTER_MOSO_1_PHASE = 0x210;
	// MOSO 三相逆变器
	public static final short DEVICE_CODE_INVERTER_MOSO_3_PHASE = 0x211;
	// MOSO 50kw
	public static final short DEVICE_CODE_INVERTER_MOSO_50KW_PHASE = 0x212;

	public static final int DEVICE_TYPE_ENV_MONITOR = 0x0300;
	public static final short DEVICE_CODE_ENV_MONITOR = 0x300;

	public static final int DEVICE_TYPE_SUPPLY_METER = 0x0400;
	public static final short DEVICE_CODE_SUPPLY_METER = 0x400;

	public static final int DEVICE_TYPE_COMBINER_BOX = 0x0500;
	public static final short DEVICE_CODE_COMBINER_BOX = 0x500;

	/**
	 * Fixed byte count of the product number carried in a heartbeat response, which makes that
	 * frame 8 + 14 = 22 bytes.
	 */
	public static final byte COLLECTOR_PN_LEN = 14;

	public static final byte FC_HEARTBEAT = 0x01;
	public static final byte FC_QUERY_COLLECTOR = 0x02;
	public static final byte FC_SET_COLLECTOR = 0x03;
	public static final byte FC_FORWARD2DEVICE = 0x04;
	public static final byte FC_TRIGGER_QUERY_REAL_TIME = (byte) 0x11;
	public static final byte FC_SET_DEIVCE_REG = (byte) 0x12;
	public static final byte FC_TRIGGER_QUERY_HISTORY = (byte) 0x13;

	/**
	 * Direction flags: S2C frames are decoded as requests by decodeS2C, and C2S frames as
	 * responses by decodeC2S.
	 */
	public static final boolean FC_DIR_S2C = true;
	public static final boolean FC_DIR_C2S = false;

	public static final byte RSP_CODE_SUCCESS = 0;
	public static final byte RSP_CODE_FAILED = 1;
	public static final byte RSP_CODE_ERROR = 2;

	/**
	 * These share the value 1 with RSP_CODE_FAILED and the value 0 with RSP_CODE_SUCCESS, so only
	 * the context a code appears in tells them apart.
	 */
	public static final byte RSP_CODE_CONTINUE = 1;
	public static final byte RSP_CODE_END = 0;

	public static final byte DATATYPE_MIXED = 0;
	public static final byte DATATYPE_READONLY_REG = 1;
	public static final byte DATATYPE_READWRITE_REG = 2;

	/**
	 * Fills bytes 0..7 of an already allocated frame, so the caller must size pdu first. The
	 * length field is pdu.length - 6 and counts the address, the function code and the payload; a
	 * 16-byte heartbeat stores 10.
	 */
	final public static void encodeModeBusHeader(short tid, short devcode, byte devaddr, byte fcode, byte pdu[]) {
		int i;

		System.arraycopy(Net.short2byte(tid), 0, pdu, i = 0, 2);
		System.arraycopy(Net.short2byte(devcode), 0, pdu, i = i + 2, 2);
		System.arraycopy(Net.short2byte((short) (pdu.length - 6)), 0, pdu, i = i + 2, 2);
		pdu[i = i + 2] = devaddr;
		pdu[i = i + 1] = fcode;
	}

	/**
	 * Reads the eight header bytes starting at ofst without checking them against len. The length
	 * field is masked to 0..65535 so that a value above 0x7FFF is not negative.
	 */
	final public static ModBusHeader decodeModBusHeader(byte pdu[], int ofst, int len) {
		ModBusHeader header = new ModBusHeader();

		header.tid = Net.byte2short(pdu, 0 + ofst);
		header.devcode = Net.byte2short(pdu, 2 + ofst);
		header.len = Net.byte2short(pdu, 4 + ofst) & 0xFFFF;
		header.devaddr = pdu[6 + ofst];
		header.fcode = pdu[7 + ofst];

		return header;
	}

	/**
	 * Used for frames travelling in the C2S direction, which are all responses. An unknown
	 * function code at ofst + 7 is logged and yields null. A known code yields whatever its
	 * decoder returns, which is also null on a bad length.
	 */
	final public static ModBusMsg decodeC2S(byte[] pdu, int ofst, int len) {
		ModBusMsg msg = null;

		switch (pdu[ofst + 7]) {
		case FC_HEARTBEAT:
			msg = decodeHeartBeatRsp(pdu, ofst, len);
			break;
		case FC_SET_COLLECTOR:
			msg = decodeSetCollectorRsp(pdu, ofst, len);
			break;
		case FC_QUERY_COLLECTOR:
			msg = decodeQueryCollectorRsp(pdu, ofst, len);
			break;
		case FC_FORWARD2DEVICE:
			msg = decodeForward2DeviceRsp(pdu, ofst, len);
			break;
		case FC_TRIGGER_QUERY_REAL_TIME:
			msg = decodeTriggerQueryRealTimeRsp(pdu, ofst, len);
			break;
		case FC_SET_DEIVCE_REG:
			msg = decodeSetDeviceRegRsp(pdu, ofst, len);
			break;
		case FC_TRIGGER_QUERY_HISTORY:
			msg = decodeTriggerQueryHistoryRsp(pdu, ofst, len);
			break;
		default:
			if (Log.isError())
				Log.error("unsupported fcode, pdu: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			break;
		}

		return msg;
	}

	/**
	 * Mirror of decodeC2S for the S2C direction, where every frame is decoded as a request.
	 */
	final public static ModBusMsg decodeS2C(byte[] pdu, int ofst, int len) {
		ModBusMsg msg = null;

		switch (pdu[ofst + 7]) {
		case FC_HEARTBEAT:
			msg = decodeHeartBeatReq(pdu, ofst, len);
			break;
		case FC_SET_COLLECTOR:
			msg = decodeSetCollectorReq(pdu, ofst, len);
			break;
		case FC_QUERY_COLLECTOR:
			msg = decodeQueryCollectorReq(pdu, ofst, len);
			break;
		case FC_FORWARD2DEVICE:
			msg = decodeForward2DeviceReq(pdu, ofst, len);
			break;
		case FC_TRIGGER_QUERY_REAL_TIME:
			msg = decodeTriggerQueryRealTimeReq(pdu, ofst, len);
			break;
		case FC_SET_DEIVCE_REG:
			msg = decodeSetDeviceRegReq(pdu, ofst, len);
			break;
		case FC_TRIGGER_QUERY_HISTORY:
			msg = decodeTriggerQueryHistoryReq(pdu, ofst, len);
			break;
		default:
			if (Log.isError())
				Log.error("unsupported fcode, pdu: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			break;
		}

		return msg;
	}

	public static final RegSegment[] parseSegments(byte[] segments) {
		return parseSegments(segments, 0, segments.length);
	}

	/**
	 * Walks a chain of segments, each laid out as sreg (2 bytes), ereg (2 bytes), then one 16-bit
	 * value per register in sreg..ereg. For sreg 0x10 and ereg 0x12 there are 3 registers, so that
	 * segment takes 4 + 6 = 10 bytes. A len of 0 gives an empty array. A trailing fragment, an
	 * inverted range or a short segment makes the whole result null.
	 */
	public static final RegSegment[] parseSegments(byte[] segments, int ofst, int len) {
		ArrayList<RegSegment> arr = new ArrayList<RegSegment>();

		int rlen;
		int index = ofst;
		// The step reads the segment that the loop body just appended, so it advances index and
		// shrinks rlen by exactly that segment's size.
		for (rlen = len; rlen > 0; index += 4 + (arr.get(arr.size() - 1).dat.length * 2), rlen -= 4
				+ (arr.get(arr.size() - 1).dat.length * 2)) {
			RegSegment seg = new RegSegment();
			if (rlen < 4) {
				if (Log.isError()) {
					Log.error("segments format error: %s", Net.byte2HexStrSpace(segments, ofst, len));
				}
				return null;
			}
			int sreg = Net.short2int(Net.byte2short(segments, index + 0));
			int ereg = Net.short2int(Net.byte2short(segments, index + 2));

			if (ereg < sreg) {
				if (Log.isError()) {
					Log.error("segments format error: %s", Net.byte2HexStrSpace(segments, ofst, len));
				}
				return null;
			}
			// Inclusive range, so sreg equal to ereg still counts one register.
			int regc = ereg - sreg + 1;
			int need = regc * 2 + 4;
			if (rlen >= need) {
				seg.sreg = (short) sreg;
				seg.ereg = (short) ereg;

				seg.dat = new short[regc];
				for (int i = 0; i < seg.dat.length; i++) {
					seg.dat[i] = Net.byte2short(segments, index + 4 + i * 2);
				}

				arr.add(seg);
			} else {
				if (Log.isError()) {
					Log.error("segments format error: %s", Net.byte2HexStrSpace(segments, ofst, len));
				}
				return null;
			}
		}

		RegSegment[] segs = new RegSegment[arr.size()];
		for (int i = 0; i < segs.length; i++) {
			segs[i] = arr.get(i);
		}
		return segs;
	}

	/**
	 * The output size is the sum of 4 + 2 * registers over all segments, the same amount that
	 * segments2bytes writes.
	 */
	public static final byte[] segments2bytes(RegSegment[] segments) {
		byte[] by;

		int len = 0;
		for (int i = 0; i < segments.length; i++) {
			len += 4 + segments[i].dat.length * 2;
		}
		by = new byte[len];
		segments2bytes(segments, by, 0);

		return by;
	}

	/**
	 * Writes each segment's sreg and ereg as given, then its dat values. The register count on the
	 * wire comes from dat.length, so ereg - sreg + 1 must match it for parseSegments to read the
	 * bytes back. by must have room from ofst on.
	 */
	public static final void segments2bytes(RegSegment[] segments, byte[] by, int ofst) {
		int index = ofst;

		for (int i = 0; i < segments.length; i++) {
			System.arraycopy(Net.short2byte(segments[i].sreg), 0, by, index, 2);
			index += 2;
			System.arraycopy(Net.short2byte(segments[i].ereg), 0, by, index, 2);
			index += 2;
			System.arraycopy(Net.shortArr2byte(segments[i].dat), 0, by, index, 2 * segments[i].dat.length);
			index += 2 * segments[i].dat.length;
		}
	}

	/*****************************************************************************************************************************
	 * 心跳上报，S->C 方向的报文
	 ****************************************************************************************************************************/
	public static final byte[] encodeHeartBeatReq(short tid, short devcode, byte devaddr, short interval) {

		// Frame is 8 header bytes, 6 time bytes and a 2-byte interval.
		byte[] by = new byte[16];

		encodeModeBusHeader(tid, devcode, devaddr, FC_HEARTBEAT, by);

		// The current time is shifted back by the default zone's raw offset, which leaves daylight
		// saving out, before its fields are extracted.
		Date ts = new Date(System.currentTimeMillis() - TimeZone.getDefault().getRawOffset());

		by[8] = (byte) ((Dateu.yearInt(ts) - 2000) % 256);
		by[9] = (byte) Dateu.monthInt(ts);
		by[10] = (byte) Dateu.dayInt(ts);
		by[11] = (byte) Dateu.hourInt(ts);
		by[12] = (byte) Dateu.minuteInt(ts);
		by[13] = (byte) ((ts.getTime() / 1000L) % 60L);

		// The interval goes in the last two bytes, 14..15.
		System.arraycopy(Net.short2byte(interval), 0, by, 14, 2);

		return by;
	}

	/**
	 * Same 16-byte layout as the overload above, with the six time bytes taken from the caller as
	 * they are.
	 */
	public static final byte[] encodeHeartBeatReq(short tid, short devcode, byte devaddr, byte y, byte m, byte d,
			byte h, byte mi, byte s, short interval) {

		byte[] by = new byte[16];
		encodeModeBusHeader(tid, devcode, devaddr, FC_HEARTBEAT, by);

		by[8] = y;
		by[9] = m;
		by[10] = d;
		by[11] = h;
		by[12] = mi;
		by[13] = s;

		System.arraycopy(Net.short2byte(interval), 0, by, 14, 2);

		return by;
	}

	/**
	 * Accepts exactly 16 bytes and keeps the time fields as raw bytes without checking their
	 * ranges.
	 */
	public static final HeartBeatReq decodeHeartBeatReq(byte[] pdu, int ofst, int len) {
		HeartBeatReq req = null;

		if (16 != len) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			req = new HeartBeatReq();
			req.header = decodeModBusHeader(pdu, ofst, len);
			req.y = pdu[8 + ofst];
			req.m = pdu[9 + ofst];
			req.d = pdu[10 + ofst];
			req.h = pdu[11 + ofst];
			req.mi = pdu[12 + ofst];
			req.s = pdu[13 + ofst];

			req.interval = Net.byte2short(pdu, 14 + ofst);
		}

		return req;
	}

	/**
	 * pn.getBytes() uses the platform charset. It must give at least 14 bytes or arraycopy throws,
	 * and bytes past the 14th are not sent.
	 */
	public static final byte[] encodeHeartBeatRsp(short tid, short devcode, byte devaddr, String pn) {
		byte[] by = new byte[22];
		encodeModeBusHeader(tid, devcode, devaddr, FC_HEARTBEAT, by);

		System.arraycopy(pn.getBytes(), 0, by, 8, COLLECTOR_PN_LEN);
		return by;
	}

	/**
	 * Accepts exactly 22 bytes and rebuilds the product number from bytes 8..21 with the platform
	 * charset.
	 */
	public static final HeartBeatRsp decodeHeartBeatRsp(byte[] pdu, int ofst, int len) {
		HeartBeatRsp rsp = null;

		if (22 != len) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			rsp = new HeartBeatRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);
			rsp.pn = new String(pdu, ofst + 8, COLLECTOR_PN_LEN);
		}

		return rsp;
	}

	/**
	 * The parameter bytes are copied after the header unchanged, so the frame is 8 + pars.length
	 * bytes.
	 */
	public static final byte[] encodeQueryCollectorReq(short tid, short devcode, byte devaddr, byte[] pars) {
		byte[] by = new byte[8 + pars.length];
		encodeModeBusHeader(tid, devcode, devaddr, FC_QUERY_COLLECTOR, by);
		System.arraycopy(pars, 0, by, 8, pars.length);
		return by;
	}

	/**
	 * Requires at least one parameter byte (len 9 or more); everything after the header becomes
	 * pars.
	 */
	public static final QueryCollectorReq decodeQueryCollectorReq(byte[] pdu, int ofst, int len) {
		QueryCollectorReq req = null;

		if (len < 9) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			req = new QueryCollectorReq();
			req.header = decodeModBusHeader(pdu, ofst, len);

			req.pars = new byte[len - 8];

			System.arraycopy(pdu, 8 + ofst, req.pars, 0, req.pars.length);
		}

		return req;
	}

	/**
	 * A null dat gives a 10-byte frame holding only the code and parameter bytes.
	 */
	public static final byte[] encodeQueryCollectorRsp(short tid, short devcode, byte devaddr, byte code, byte par,
			byte[] dat) {
		byte[] by = new byte[10 + (dat == null ? 0 : dat.length)];

		encodeModeBusHeader(tid, devcode, devaddr, FC_QUERY_COLLECTOR, by);

		by[8] = code;
		by[9] = par;

		if (dat != null) {
			System.arraycopy(dat, 0, by, 10, dat.length);
		}

		return by;
	}

	/**
	 * The payload after byte 9 becomes a platform-charset string, or null when the frame is
	 * exactly 10 bytes, so a null dat and an empty dat decode the same.
	 */
	public static final QueryCollectorRsp decodeQueryCollectorRsp(byte[] pdu, int ofst, int len) {
		QueryCollectorRsp rsp = null;

		if (len < 10) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			rsp = new QueryCollectorRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);

			rsp.code = pdu[8 + ofst];
			rsp.par = pdu[9 + ofst];
			rsp.dat = (len > 10 ? new String(pdu, 10 + ofst, len - 10) : null);
		}
		return rsp;
	}

	/**
	 * Parameter id at byte 8, then the value bytes in the platform charset.
	 */
	public static final byte[] encodeSetCollectorReq(short tid, short devcode, byte devaddr, byte par, String val) {
		byte[] dat = val.getBytes();

		byte[] by = new byte[9 + dat.length];

		encodeModeBusHeader(tid, devcode, devaddr, FC_SET_COLLECTOR, by);

		by[8] = par;

		System.arraycopy(dat, 0, by, 9, dat.length);

		return by;
	}

	/**
	 * Requires at least one value byte, so a 9-byte frame with an empty value is rejected here.
	 */
	public static final SetCollectorReq decodeSetCollectorReq(byte[] pdu, int ofst, int len) {
		SetCollectorReq req = null;

		if (len < 10) {
			if (Log.isError()) {
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			}
		} else {
			req = new SetCollectorReq();
			req.header = decodeModBusHeader(pdu, ofst, len);
			req.par = pdu[8 + ofst];
			req.val = new String(pdu, ofst + 9, len - 9);
		}

		return req;
	}

	/**
	 * Here status comes before par (bytes 8 and 9), the reverse of the request, where par is byte
	 * 8.
	 */
	public static final byte[] encodeSetCollectorRsp(short tid, short devcode, byte devaddr, byte par, byte status) {
		byte[] by = new byte[10];

		encodeModeBusHeader(tid, devcode, devaddr, FC_SET_COLLECTOR, by);
		by[8] = status;
		by[9] = par;
		return by;
	}

	/**
	 * Accepts exactly 10 bytes, matching encodeSetCollectorRsp.
	 */
	public static final SetCollectorRsp decodeSetCollectorRsp(byte[] pdu, int ofst, int len) {
		SetCollectorRsp rsp = null;

		if (10 != len) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			rsp = new SetCollectorRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);

			rsp.status = pdu[8 + ofst];
			rsp.par = pdu[9 + ofst];
		}
		return rsp;
	}

	/**
	 * Wraps dat unchanged after the header, so the frame is 8 + dat.length bytes.
	 */
	public static final byte[] encodeForward2DeviceReq(short tid, short devcode, byte devaddr, byte[] dat) {
		byte[] by = new byte[8 + dat.length];

		encodeModeBusHeader(tid, devcode, devaddr, FC_FORWARD2DEVICE, by);

		System.arraycopy(dat, 0, by, 8, dat.length);

		return by;
	}

	/**
	 * Requires at least one payload byte and copies everything after the header into dat.
	 */
	public static final Forward2DeviceReq decodeForward2DeviceReq(byte[] pdu, int ofst, int len) {
		Forward2DeviceReq req = null;

		if (len < 9) {
			if (Log.isError()) {
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			}
		} else {
			req = new Forward2DeviceReq();
			req.header = decodeModBusHeader(pdu, ofst, len);
			req.dat = new byte[len - 8];
			System.arraycopy(pdu, 8 + ofst, req.dat, 0, req.dat.length);
		}

		return req;
	}

	/**
	 * Same layout as the forward request; only the direction in which it is decoded differs.
	 */
	public static byte[] encodeForward2DeviceRsp(short tid, short devcode, byte devaddr, byte[] dat) {
		byte[] by = new byte[8 + dat.length];

		encodeModeBusHeader(tid, devcode, devaddr, FC_FORWARD2DEVICE, by);
		System.arraycopy(dat, 0, by, 8, dat.length);
		return by;
	}

	/**
	 * Same length rule as decodeForward2DeviceReq: at least one byte after the header.
	 */
	public static final Forward2DeviceRsp decodeForward2DeviceRsp(byte[] pdu, int ofst, int len) {
		Forward2DeviceRsp rsp = null;

		if (len < 9) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			rsp = new Forward2DeviceRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);
			rsp.dat = new byte[len - 8];
			System.arraycopy(pdu, 8 + ofst, rsp.dat, 0, rsp.dat.length);
		}

		return rsp;
	}

	/**
	 * Fixed 9-byte frame whose only payload is the type byte.
	 */
	public static final byte[] encodeTriggerQueryRealTimeReq(short tid, short devcode, byte devaddr, byte type) {
		byte[] by = new byte[9];
		encodeModeBusHeader(tid, devcode, devaddr, FC_TRIGGER_QUERY_REAL_TIME, by);

		by[8] = type;

		return by;
	}

	/**
	 * Accepts exactly 9 bytes.
	 */
	public static final TriggerQueryRealTimeReq decodeTriggerQueryRealTimeReq(byte[] pdu, int ofst, int len) {
		TriggerQueryRealTimeReq req = null;

		if (9 != len) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			req = new TriggerQueryRealTimeReq();
			req.header = decodeModBusHeader(pdu, ofst, len);
			req.type = pdu[8 + ofst];
		}

		return req;
	}

	/**
	 * Code at byte 8, type at byte 9, then the segments from byte 10. A null or empty segment
	 * array gives a 10-byte frame.
	 */
	public static final byte[] encodeTriggerQueryRealTimeRsp(short tid, short devcode, byte devaddr, byte code,
			byte type, RegSegment[] segments) {
		int datlen = 0;

		if (segments == null) {
			datlen = 0;
		} else {
			for (int i = 0; i < segments.length; i++) {
				datlen += 4 + segments[i].dat.length * 2;
			}
		}

		byte[] by = new byte[10 + datlen];

		encodeModeBusHeader(tid, devcode, devaddr, FC_TRIGGER_QUERY_REAL_TIME, by);

		by[8] = code;
		by[9] = type;

		if (datlen != 0) {
			ModBus.segments2bytes(segments, by, 10);
		}

		return by;
	}

	/**
	 * Checks that the bytes after offset 10 form a complete segment chain but keeps them as raw
	 * bytes, which parseSegments can turn into RegSegment objects later.
	 */
	public static final TriggerQueryRealTimeRsp decodeTriggerQueryRealTimeRsp(byte[] pdu, int ofst, int len) {
		TriggerQueryRealTimeRsp rsp = null;

		if (len < 10) {
			if (Log.isError()) {
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			}
		} else {
			rsp = new TriggerQueryRealTimeRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);
			rsp.code = pdu[8 + ofst];
			rsp.type = pdu[9 + ofst];

			if (len != 10) {
				int index = 10 + ofst;
				int need;

				// Each segment must hold at least one register (6 bytes), a stricter minimum than
				// the 4 bytes parseSegments accepts. With len 20 and a segment sreg 1, ereg 3,
				// need is 4 + 6 = 10, which uses up rlen exactly.
				for (int rlen = len - 10; rlen > 0; rlen -= need) {
					if (rlen < 6) {
						if (Log.isError()) {
							Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
						}
						return null;
					}

					int sreg = Net.short2int(Net.byte2short(pdu, index + 0));
					int ereg = Net.short2int(Net.byte2short(pdu, index + 2));

					if (ereg < sreg) {
						if (Log.isError()) {
							Log.error("PDU format error, ereg: %04X, sreg: %04X, pdu: %s", ereg, sreg,
									Net.byte2HexStrSpace(pdu, ofst, len));
						}
						return null;
					}
					int regc = ereg - sreg + 1;
					need = regc * 2 + 4;
					if (rlen < need) {
						if (Log.isError()) {
							Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
						}
						return null;
					}
					index += need;
				}

				// The copy happens only after every segment has passed, so a malformed chain never
				// reaches rsp.segments.
				rsp.segments = new byte[len - 10];

				System.arraycopy(pdu, 10 + ofst, rsp.segments, 0, rsp.segments.length);
			}
		}

		return rsp;
	}

	public static final byte[] encodeSetDeviceRegReq(short tid, short devcode, byte devaddr, RegSegment seg) {
		byte[] by = null;

		// A null segment or one with no register yields null instead of a frame. The frame is
		// 12 + 2 * registers bytes, e.g. 3 registers give 18. ereg is written as given and not
		// checked against dat.length, while decodeSetDeviceRegReq requires them to agree.
		if ((seg == null) || (seg.dat == null) || (seg.dat.length < 1)) {
			if (Log.isError())
				Log.error("RegSegment format error.");
		} else {
			by = new byte[12 + seg.dat.length * 2];
			encodeModeBusHeader(tid, devcode, devaddr, FC_SET_DEIVCE_REG, by);

			// sreg sits at bytes 8..9 and ereg at 10..11, and the register values follow from byte
			// 12, two bytes each.
			System.arraycopy(Net.short2byte(seg.sreg), 0, by, 8, 2);

			System.arraycopy(Net.short2byte(seg.ereg), 0, by, 10, 2);

			for (int i = 0; i < seg.dat.length; i++) {
				System.arraycopy(Net.short2byte(seg.dat[i]), 0, by, 12 + i * 2, 2);
			}
		}

		return by;
	}

	/**
	 * Packs dat into 16-bit values two bytes at a time, so an odd trailing byte is dropped: 7
	 * bytes give 3 registers. Fewer than 2 bytes leave no register, and the segment overload then
	 * returns null.
	 */
	public static final byte[] encodeSetDeviceRegReq(short tid, short devcode, byte devaddr, short sreg, short ereg,
			byte[] dat) {
		RegSegment seg = new RegSegment();

		seg.sreg = sreg;
		seg.ereg = ereg;

		seg.dat = new short[dat.length / 2];
		for (int i = 0; i < seg.dat.length; i++) {
			seg.dat[i] = Net.byte2short(dat, i * 2);
		}

		return encodeSetDeviceRegReq(tid, devcode, devaddr, seg);
	}

	/**
	 * Requires at least one register (14 bytes) and a length of exactly 12 + 2 * (ereg - sreg +
	 * 1). For sreg 5 and ereg 6 that is 16 bytes.
	 */
	public static final SetDeviceRegReq decodeSetDeviceRegReq(byte[] pdu, int ofst, int len) {
		SetDeviceRegReq req = null;

		if (len < 14) {
			if (Log.isError()) {
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			}
		} else {
			req = new SetDeviceRegReq();
			req.header = decodeModBusHeader(pdu, ofst, len);

			int sreg = Net.short2int(Net.byte2short(pdu, ofst + 8));
			int ereg = Net.short2int(Net.byte2short(pdu, ofst + 10));

			if (ereg < sreg) {
				if (Log.isError()) {
					Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
				}
				req = null;
			} else {
				int regc = ereg - sreg + 1;
				if (len != 12 + regc * 2) {
					if (Log.isError()) {
						Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
					}
					req = null;
				} else {
					// Fills the seg object that SetDeviceRegReq supplies; nothing in this method
					// assigns req.seg.
					req.seg.sreg = (short) sreg;
					req.seg.ereg = (short) ereg;
					req.seg.dat = new short[regc];
					for (int i = 0; i < regc; i++) {
						req.seg.dat[i] = Net.byte2short(pdu, 12 + i * 2 + ofst);
					}
				}
			}
		}

		return req;
	}

	/**
	 * Fixed 13-byte acknowledgement: the range written, then one result code.
	 */
	public static final byte[] encodeSetDeviceRegRsp(short tid, short devcode, byte devaddr, short sreg, short ereg,
			byte code) {
		byte[] by = new byte[13];
		encodeModeBusHeader(tid, devcode, devaddr, FC_SET_DEIVCE_REG, by);

		System.arraycopy(Net.short2byte(sreg), 0, by, 8, 2);
		System.arraycopy(Net.short2byte(ereg), 0, by, 10, 2);
		by[12] = code;

		return by;
	}

	/**
	 * Accepts exactly 13 bytes.
	 */
	public static final SetDeviceRegRsp decodeSetDeviceRegRsp(byte[] pdu, int ofst, int len) {
		SetDeviceRegRsp rsp = null;

		if (13 != len) {
			if (Log.isError())
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
		} else {
			rsp = new SetDeviceRegRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);

			rsp.sreg = Net.byte2short(pdu, ofst + 8);
			rsp.ereg = Net.byte2short(pdu, ofst + 10);
			rsp.code = pdu[ofst + 12];
		}

		return rsp;
	}

	/**
	 * Both bounds are shifted back by the default zone's raw offset before their fields are split
	 * into bytes, the same way encodeHeartBeatReq treats the current time. The year is stored as
	 * year - 2000 modulo 256, so 2024 becomes 24.
	 */
	public static final byte[] encodeTriggerQueryHistoryReq(short tid, short devcode, byte devaddr, Date start,
			Date end, short interval) {
		start = new Date(start.getTime() - TimeZone.getDefault().getRawOffset());

		byte y0 = (byte) ((Dateu.yearInt(start) - 2000) % 256);
		byte m0 = (byte) Dateu.monthInt(start);
		byte d0 = (byte) Dateu.dayInt(start);
		byte h0 = (byte) Dateu.hourInt(start);
		byte mi0 = (byte) Dateu.minuteInt(start);
		byte s0 = (byte) ((start.getTime() / 1000L) % 60L);

		end = new Date(end.getTime() - TimeZone.getDefault().getRawOffset());

		byte y1 = (byte) ((Dateu.yearInt(end) - 2000) % 256);
		byte m1 = (byte) Dateu.monthInt(end);
		byte d1 = (byte) Dateu.dayInt(end);
		byte h1 = (byte) Dateu.hourInt(end);
		byte mi1 = (byte) Dateu.minuteInt(end);
		byte s1 = (byte) ((end.getTime() / 1000L) % 60L);

		return encodeTriggerQueryHistoryReq(tid, devcode, devaddr, y0, m0, d0, h0, mi0, s0, y1, m1, d1, h1, mi1, s1,
				interval);
	}

	/**
	 * Frame is 8 header bytes, 6 start-time bytes, 6 end-time bytes and a 2-byte interval, 22
	 * bytes in all.
	 */
	public static final byte[] encodeTriggerQueryHistoryReq(short tid, short devcode, byte devaddr, byte y0, byte m0,
			byte d0, byte h0, byte mi0, byte s0, byte y1, byte m1, byte d1, byte h1, byte mi1, byte s1, short interval) {
		byte[] by = new byte[22];
		encodeModeBusHeader(tid, devcode, devaddr, FC_TRIGGER_QUERY_HISTORY, by);

		by[8] = y0;
		by[9] = m0;
		by[10] = d0;
		by[11] = h0;
		by[12] = mi0;
		by[13] = s0;

		by[14] = y1;
		by[15] = m1;
		by[16] = d1;
		by[17] = h1;
		by[18] = mi1;
		by[19] = s1;

		System.arraycopy(Net.short2byte(interval), 0, by, 20, 2);

		return by;
	}

	/**
	 * Accepts exactly 22 bytes and keeps every time field as a raw byte.
	 */
	public static final TriggerQueryHistoryReq decodeTriggerQueryHistoryReq(byte[] pdu, int ofst, int len) {
		TriggerQueryHistoryReq req = null;

		if (22 != len) {
			if (Log.isError()) {
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			}
		} else {
			req = new TriggerQueryHistoryReq();
			req.header = decodeModBusHeader(pdu, ofst, len);

			req.y0 = pdu[ofst + 8];
			req.m0 = pdu[ofst + 9];
			req.d0 = pdu[ofst + 10];
			req.h0 = pdu[ofst + 11];
			req.mi0 = pdu[ofst + 12];
			req.s0 = pdu[ofst + 13];

			req.y1 = pdu[ofst + 14];
			req.m1 = pdu[ofst + 15];
			req.d1 = pdu[ofst + 16];
			req.h1 = pdu[ofst + 17];
			req.mi1 = pdu[ofst + 18];
			req.s1 = pdu[ofst + 19];

			req.interval = Net.byte2short(pdu, ofst + 20);
		}

		return req;
	}

	/**
	 * Shifts date like the request encoder does, then passes its six fields to the byte-based
	 * overload.
	 */
	public static final byte[] encodeTriggerQueryHistoryRsp(short tid, short devcode, byte devaddr, byte code,
			Date date, RegSegment[] segments) {
		date = new Date(date.getTime() - TimeZone.getDefault().getRawOffset());

		byte y = (byte) ((Dateu.yearInt(date) - 2000) % 256);
		byte m = (byte) Dateu.monthInt(date);
		byte d = (byte) Dateu.dayInt(date);
		byte h = (byte) Dateu.hourInt(date);
		byte mi = (byte) Dateu.minuteInt(date);
		byte s = (byte) ((date.getTime() / 1000L) % 60L);

		return encodeTriggerQueryHistoryRsp(tid, devcode, devaddr, code, y, m, d, h, mi, s, segments);
	}

	/**
	 * With null segments the frame is only 9 bytes and has no time block. Otherwise the time goes
	 * in bytes 9..14 and the segments start at byte 15.
	 */
	public static final byte[] encodeTriggerQueryHistoryRsp(short tid, short devcode, byte devaddr, byte code, byte y,
			byte m, byte d, byte h, byte mi, byte s, RegSegment[] segments) {
		int datlen = 0;

		if (segments == null) {
			datlen = 0;
		} else {
			for (int i = 0; i < segments.length; i++) {
				datlen += 4 + segments[i].dat.length * 2;
			}
		}

		byte[] by = new byte[9 + (segments == null ? 0 : 6) + datlen];
		encodeModeBusHeader(tid, devcode, devaddr, FC_TRIGGER_QUERY_HISTORY, by);

		by[8] = code;
		if (segments != null) {
			by[9] = y;
			by[10] = m;
			by[11] = d;
			by[12] = h;
			by[13] = mi;
			by[14] = s;
			ModBus.segments2bytes(segments, by, 15);
		}
		return by;
	}

	/**
	 * A 9-byte frame carries only the code. Any longer frame must reach 21 bytes (15 + one 6-byte
	 * segment), so a time block with no segments is rejected.
	 */
	public static final TriggerQueryHistoryRsp decodeTriggerQueryHistoryRsp(byte[] pdu, int ofst, int len) {
		TriggerQueryHistoryRsp rsp = null;

		if (len < 9) {
			if (Log.isError()) {
				Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
			}
		} else {
			rsp = new TriggerQueryHistoryRsp();
			rsp.header = decodeModBusHeader(pdu, ofst, len);
			rsp.code = pdu[ofst + 8];
			if (len != 9) {
				if (len < 21) {
					if (Log.isError()) {
						Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
					}
					rsp = null;
				} else {
					rsp.y = pdu[ofst + 9];
					rsp.m = pdu[ofst + 10];
					rsp.d = pdu[ofst + 11];
					rsp.h = pdu[ofst + 12];
					rsp.mi = pdu[ofst + 13];
					rsp.s = pdu[ofst + 14];

					int index = 15 + ofst;
					int need;

					// Same chain check as the real-time response, started after the six time
					// bytes.
					for (int rlen = len - 15; rlen > 0; rlen -= need) {
						if (rlen < 6) {
							if (Log.isError()) {
								Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
							}
							return null;
						}

						int sreg = Net.short2int(Net.byte2short(pdu, index + 0));
						int ereg = Net.short2int(Net.byte2short(pdu, index + 2));

						if (ereg < sreg) {
							if (Log.isError()) {
								Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
							}
							return null;
						}
						int regc = ereg - sreg + 1;
						need = regc * 2 + 4;
						if (rlen < need) {
							if (Log.isError()) {
								Log.error("PDU format error: %s", Net.byte2HexStrSpace(pdu, ofst, len));
							}
							return null;
						}
						index += need;
					}

					// 段数据在时间字段(6字节)之后
					rsp.segments = new byte[len - 15];
					System.arraycopy(pdu, ofst + 15, rsp.segments, 0, rsp.segments.length);
				}
			}
		}

		return rsp;
	}

	/**
	 * True for device codes from 0x200 to 0x2FF, which covers the plain inverter code and the
	 * three variants defined above.
	 */
	public static boolean isInverter(int devcode) {
		return (devcode >= DEVICE_TYPE_INVERTER) && (devcode <= 0x2FF);
	}

	public static boolean isEnvMonitor(int devcode) {
		return (devcode >= DEVICE_TYPE_ENV_MONITOR) && (devcode <= 0x3FF);
	}

	public static boolean isSupplyMeter(int devcode) {
		return (devcode >= DEVICE_TYPE_SUPPLY_METER) && (devcode <= 0x4FF);
	}

	public static boolean isCombinerBox(int devcode) {
		return (devcode >= DEVICE_TYPE_COMBINER_BOX) && (devcode <= 0x5FF);
	}

	/**
	 * Clears the low byte, so 0x0211 maps to DEVICE_TYPE_INVERTER, 0x0200.
	 */
	public static final short getDeviceType(short devcode) {
		return (short) (devcode & 0xFF00);
	}

	/**
	 * 告警码：devcode 占 32~47 位，reg 占 16~31 位，低位为寄存器位 bit
	 */
	public static final long makWarnCode(short devcode, short reg, byte bit) {
		// The mask keeps a negative short from sign-extending into the upper bits. devcode 0x0211,
		// reg 5 and bit 3 give 0x0211_0005_0003.
		long code = (((long)devcode) << 32) & 0xFFFF_0000_0000L;
		code |= (((long)reg ) << 16) & 0x0000_FFFF_0000L;
		return code | bit;
	}
}
