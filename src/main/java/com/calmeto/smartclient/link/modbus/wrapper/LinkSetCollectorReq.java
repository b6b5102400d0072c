/*
 * The constructor sets just par and val, the two fields ModbusTCPService.encode reads for a set
 * request.
 */
package com.calmeto.smartclient.link.modbus.wrapper;

import com.calmeto.smartclient.link.modbus.SetCollectorReq;

/** A set request of the link tool; the service fills in the header when it sends it. */
public class LinkSetCollectorReq extends SetCollectorReq {
	public LinkSetCollectorReq(byte par, String val) {
		this.par = par;
		this.val = val;
	}
}
