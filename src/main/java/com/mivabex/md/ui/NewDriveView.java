package com.mivabex.md.ui;

import android.content.Context;

import com.mivabex.md.ble.VCommand;
import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.VehicleGear;

/**
 * Drives with VCommand: the gear travels inside its 0xA3 control frame, and it has no turn light frame.
 */
public class NewDriveView extends BaseDriveView<VCommand> {

    public NewDriveView(Context context, String vin, boolean isLowPower, Runnable onClose) {
        super(context, vin, isLowPower, onClose, VCommand::new);
    }

    @Override
    protected void selectGear(VehicleGear gear) {
        command.gearCommand(gear.code);
    }

    @Override
    protected void turnLight(BluetoothCommandDirection direction) {
    }
}
