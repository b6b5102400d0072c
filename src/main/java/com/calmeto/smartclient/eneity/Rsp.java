/*
 * Generic, so one envelope type serves every payload class through T.
 */
package com.calmeto.smartclient.eneity;

/**
 * Reply envelope read with Gson (Misc.json2type): desc is the ERR_ code, dat the payload.
 */
public class Rsp<T> {

	public String desc;
	public T dat;
}
