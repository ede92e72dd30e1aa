package com.mivabex.md.entity;

/**
 * Why connecting to the vehicle or taking it over failed.
 */
public enum BLEError {
    BLUETOOTH_OFF,//蓝牙未开启或不可用
    NOT_FOUND_DEVICES,
    CONNECT_FAIL,
    NOT_FOUND_SERVICES,
    TAKEOVER_BUSY
}
