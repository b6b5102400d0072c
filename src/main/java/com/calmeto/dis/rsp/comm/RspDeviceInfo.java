/*
 * Flat record of one device's plant, codes, address, serial, alias, status, owner and timezone.
 */
package com.calmeto.dis.rsp.comm;

public class RspDeviceInfo
{
    public int pid;
    public String pn;
    public int devcode;
    public int devaddr;
    public String sn;
    public String alias;
    public int status;
    public int uid;
    public int timezone;
}
