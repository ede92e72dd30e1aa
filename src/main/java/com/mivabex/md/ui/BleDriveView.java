package com.mivabex.md.ui;

import android.content.Context;

import com.mivabex.md.ble.BluetoothControlCommand;
import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.VehicleGear;

/**
 * Drives with BluetoothControlCommand: a gear frame on each gear change, a turn light frame on each turn,
 * and 0xA2 control frames.
 */
public class BleDriveView extends BaseDriveView<BluetoothControlCommand> {

    public BleDriveView(Context context, String vin, boolean isLowPower, Runnable onClose) {
        super(context, vin, isLowPower, onClose, BluetoothControlCommand::new);
    }

    @Override
    protected void selectGear(VehicleGear gear) {
        command.gearCommand(gear);
        link.write(command.buildGearCommand());
    }

    @Override
    protected void turnLight(BluetoothCommandDirection direction) {
        command.turnLight(direction);
        link.write(command.buildLightenCommand());
    }
}
