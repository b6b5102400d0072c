/*
 * Wraps the group list in one public field, null until filled.
 */
package com.calmeto.smartclient.eneity;

import com.calmeto.smartclient.bean.GroupBean;

import java.util.List;

/**
 * dat of queryAccountGroup: the vendor's groups.
 */
public class GroupRsp {

	public List<GroupBean> group;
}
