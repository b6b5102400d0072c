/*
 * Adds no members to the account info class; it only gives that data a distinct type.
 */
package com.calmeto.dis.rsp.usr;

import com.calmeto.dis.rsp.comm.RspAccountInfo;

public class RspQueryAccountInfo extends RspAccountInfo
{
}
