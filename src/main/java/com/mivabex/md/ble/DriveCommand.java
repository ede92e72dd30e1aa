package com.mivabex.md.ble;

/**
 * What BluetoothControlCommand and VCommand share: the control state and its takeover and control frames.
 */
public interface DriveCommand {
    void updateTimestamp(int vehicleDataSequence, int vehicleDataTimestamp);

    void takeOverCommand(boolean takeOver);

    byte[] buildTakeOverCommand();

    void turn(int degree);

    void brake(boolean isEmergency);

    void releaseBrake();

    void changePowerMode(boolean isPercent);

    void setSpeed(int power);

    void endSpeed();

    byte[] buildControlCommand();
}
