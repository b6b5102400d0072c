/*
 * Public fields only; total is 0 and order null until filled.
 */
package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.RechargeOrderBean;

import java.util.List;

/**
 * One page of the account's recharge orders; total counts all pages.
 */
public class RechargeHistoryRsp {

	public int total;
	public List<RechargeOrderBean> order;
}
