/*
 * Carries one collector's identifiers, status, load, timezone and fetch fields, with GPRS card
 * details in a nested object that stays null unless assigned.
 */
package com.calmeto.dis.rsp.comm;

public class RspCollectorInfo
{
    public int uid;
    public int pid;
    public String pn;
    public String alias;
    public int status;
    public int load;
    public int timezone;
    public int datFetch;

    public RspCollectorInfoGprs gprs;

    public static class RspCollectorInfoGprs
    {
        public String ccid;
        public String card;
        public String imsi;
    }
}
