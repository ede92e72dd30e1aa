package com.mivabex.md.entity;

/**
 * Which way the vehicle turns, and so which turn light is on.
 */
public enum BluetoothCommandDirection {
    LEFT, RIGHT, STRAIGHT
}
