/*
 * Callbacks for Bluetooth vehicle events: device found or lost, connection, errors, vehicle status
 * and take-over changes.
 */
package com.mivabex.md.ble;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothVehicleStatus;

public interface MDListener {
    void onLostDevice(String log);

    void onDevice();

    void onConnected();

    void onError(BLEError error);

    void onVState(BluetoothVehicleStatus status);

    void onTakeOver(String log);

    void onLostTakeOver(String log);
}
