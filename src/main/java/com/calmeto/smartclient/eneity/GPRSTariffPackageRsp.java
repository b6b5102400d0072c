/*
 * Only a list wrapper; tariffPackage stays null until filled, so check it before iterating.
 */
package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.GPRSTariffPackageBean;

import java.util.List;

/**
 * The tariff packages of one load type.
 */
public class GPRSTariffPackageRsp {

	public List<GPRSTariffPackageBean> tariffPackage;
}
