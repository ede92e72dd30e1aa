package com.mivabex.md.ui;

import android.content.Context;

import com.mivabex.md.ble.VCommand;
import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.VehicleGear;

/**
 * Drives with VCommand: the gear travels inside its 0xA3 control frame.
 */
public class NewDriveView extends BaseDriveView {
    private final VCommand command = new VCommand(deviceName);

    public NewDriveView(Context context, String vin, boolean isLowPower, Runnable onClose) {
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
        command.gearCommand(gear.code);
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
