/*
 * Holds one account's profile, contact and timestamp fields plus three optional sub-objects
 * listing vcode strings, devcode integers and sn strings. The sub-objects start null while each of
 * their lists starts empty. A reader must therefore null-check the vendor, dist or vendorTest
 * object first, but can iterate its lists without a further check. The enable flag is true unless
 * it is assigned.
 */
package com.calmeto.dis.rsp.comm;

import java.util.ArrayList;
import java.util.Date;

public class RspAccountInfo
{
    public int uid;
    public String usr;
    public String qname = null;
    public String photo = null;
    public String cname = null;
    public String caddr = null;
    public String ctel = null;
    public String mobile;
    public String email;
    public String qq = null;
    public String wx = null;
    public String desc;
    public Date gts;
    public Date lastAtuhTs;
    public Date lastAtuhAddr;
    public boolean enable = true;

    public RspAccountInfoVendor vendor = null;
    public RspAccountInfoDist dist = null;
    public RspAccountInfoVendorTest vendorTest = null;

    public static class RspAccountInfoVendor
    {
        public ArrayList<String> vcode = new ArrayList<String>();
        public ArrayList<Integer> devcode = new ArrayList<Integer>();
    }

    public static class RspAccountInfoDist
    {
        public ArrayList<String> vcode = new ArrayList<String>();
        public ArrayList<Integer> devcode = new ArrayList<Integer>();
    }

    public static class RspAccountInfoVendorTest
    {
        public ArrayList<Integer> devcode = new ArrayList<Integer>();
        public ArrayList<String> sn = new ArrayList<String>();
    }
}
