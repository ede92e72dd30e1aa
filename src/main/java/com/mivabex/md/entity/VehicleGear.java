package com.mivabex.md.entity;

/**
 * Gear of the vehicle; code is its wire value (N=0, D=1, R=2, P=3).
 */
public enum VehicleGear {
    D(1), N(0), R(2), P(3);

    public final byte code;

    VehicleGear(int code) {
        this.code = (byte) code;
    }
}
