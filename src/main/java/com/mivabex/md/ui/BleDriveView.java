package com.mivabex.md.ui;

import android.content.Context;

import com.mivabex.md.ble.BluetoothControlCommand;
import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.VehicleGear;

/**
 * Drives with BluetoothControlCommand: a gear frame on each gear change, a turn light frame on each turn,
 * and 0xA2 control frames.
 */
public class BleDriveView extends BaseDriveView {
    private final BluetoothControlCommand command = new BluetoothControlCommand(deviceName);

    public BleDriveView(Context context, String vin, boolean isLowPower, Runnable onClose) {
        super(context, vin, isLowPower, onClose);
    }

    @Override
    protected byte[] takeOverFrame(boolean takeOver) {
        command.takeOverCommand(takeOver);
        return command.buildTakeOverCommand();
    }

    @Override
    protected void updateTimestamp(int vehicleDataSequence, int vehicleDataTimestamp) {
        command.updateTimestamp(vehicleDataSequence, vehicleDataTimestamp);
    }

    @Override
    protected void drive(VehicleGear gear, int power) {
        command.gearCommand(gear);
        link.write(command.buildGearCommand());
        command.releaseBrake();
        command.setSpeed(power);
    }

    @Override
    protected void stopDrive() {
        command.endSpeed();
        command.brake(false);
    }

    @Override
    protected void steer(BluetoothCommandDirection direction, int degree) {
        command.turn(degree);
        command.turnLight(direction);
        link.write(command.buildLightenCommand());
    }

    @Override
    protected void changePowerMode(boolean isPercent) {
        command.changePowerMode(isPercent);
    }

    @Override
    protected byte[] controlFrame() {
        return command.buildControlCommand();
    }
}
