package com.calmeto.smartclient.bean;

/**
 * A plant; Plantinfoview only creates one and reads nothing from it.
 */
public class Plant {
}
