package com.calmeto.smartclient.utils;

/**
 * Kept by Venderplantfag in a field; nothing sorts with it (its sorts use their own comparators).
 */
public class Comparatosdr {
}
