/*
 * Wraps a single count; the no-argument constructor leaves it at 0.
 */
package com.calmeto.dis.rsp.comm;

public class RspCount
{
    public int count;

    public RspCount()
    {
    }

    public RspCount(int c)
    {
        count = c;
    }
}
