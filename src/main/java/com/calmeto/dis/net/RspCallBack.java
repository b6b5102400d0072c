/*
 * Callback that receives a deserialized reply and its result code.
 */
package com.calmeto.dis.net;

public interface RspCallBack<T>
{
	public void rsp(T t, int ret);
}
