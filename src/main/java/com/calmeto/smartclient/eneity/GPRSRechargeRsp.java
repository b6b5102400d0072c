/*
 * Single public field, null until the reply is read into it.
 */
package com.calmeto.smartclient.eneity;

/**
 * Reply to a recharge order: recharge is the payment payload of the created order.
 */
public class GPRSRechargeRsp {

	public String recharge;
}
