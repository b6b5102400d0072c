/*
 * Pairs a timestamp with a string value; it can be built empty or from both parts.
 */
package com.calmeto.dis.rsp.comm;

import java.util.Date;

public class RspValTs
{
    public Date ts;
    public String val;

    public RspValTs(Date d, String v)
    {
        ts = d;
        val = v;
    }

    public RspValTs()
    {
    }
}
