package com.brarelix.novel.util;

/**
 * Kind of the current connection; getName() is the value sent in the "network" request header.
 */
public enum NetworkType {
    NETWORK_WIFI("wifi"),
    NETWORK_5G("5g"),
    NETWORK_4G("4g"),
    NETWORK_3G("3g"),
    NETWORK_2G("2g"),
    NETWORK_UNKNOWN("unknown"),
    /**
     * Distinct from "unknown", which is a live connection of an unrecognised kind.
     */
    NETWORK_NO("none");

    private final String name;

    NetworkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
