/*
 * Flat record of one device warning: its id, owner, plant and device identity, level, code, text
 * and two boolean flags.
 */
package com.calmeto.dis.rsp.comm;

import java.util.Date;

public class RspDeviceWarning
{
    public String id;
    public int uid;
    public int pid;
    public int devcode;
    public boolean handle;
    public Date gts;
    public String sn;
    public int devaddr;
    public String pn;
    public int level;
    public String code;
    public String desc;
    public boolean status;
}
