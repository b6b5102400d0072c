/*
 * Public fields only; total is 0 and collector null until filled.
 */
package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.GPRSCollectorBean;

import java.util.List;

/**
 * One page of the account's GPRS collectors; total counts all pages.
 */
public class GPRSCollectorRsp {

	public int total;
	public List<GPRSCollectorBean> collector;
}
