/*
 * Login reply fields: secret and token start null and expire starts at 0.
 */
package com.calmeto.dis.rsp.usr;

public class RspAuth
{
    public String secret = null;
    public int expire = 0;
    public String token = null;
    public int role;
}
