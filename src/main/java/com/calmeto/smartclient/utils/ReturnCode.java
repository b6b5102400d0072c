/*
 * Holds the one success code that is compared against a reply's desc.
 */
package com.calmeto.smartclient.utils;

/**
 * The "desc" value of a /ws reply that succeeded (the full list is WapConstant.reqerrdes).
 */
public class ReturnCode {

	public static final String WS_ERR_NONE = "WS_ERR_NONE";
}
