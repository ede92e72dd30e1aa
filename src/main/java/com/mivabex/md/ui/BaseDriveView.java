/*
 * Remote-drive view that drives one DriveCommand over one BleLink. The constructor binds the hold
 * buttons to command state and calls connect, which shows a ConnectDialog and starts the link. The
 * link's callbacks then request the takeover in onConnected and, in onTakeOver, hide the dialog
 * and start a loop that writes the command's current control frame every 100 ms. An error, a lost
 * link or a lost takeover stops the loop and shows the dialog again, and its confirm reconnects
 * from the start.
 */
package com.mivabex.md.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mivabex.md.ble.BleLink;
import com.mivabex.md.ble.DriveCommand;
import com.mivabex.md.ble.MDListener;
import com.mivabex.md.dialog.ConnectDialog;
import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.entity.VehicleGear;
import com.mivabex.md.util.LogNUtils;
import com.mivabex.md_lib.R;

import java.util.Random;
import java.util.function.IntFunction;

/**
 * Remote-drive view: connects to the vehicle named by its VIN behind a ConnectDialog, takes it over and,
 * while the takeover is held, writes a control frame every 100 ms from the state its buttons set.
 * Subclasses select the gear and the turn light.
 */
public abstract class BaseDriveView<C extends DriveCommand> extends FrameLayout implements MDListener {
    private static final String TAG = "BaseDriveViewneedlog";
    /**
     * About ten control frames a second while the takeover is held.
     */
    public static final int CONTROL_INTERVAL_MS = 100;
    public static final int POWER = 20;
    /**
     * isLowPower picks this speed over POWER for go and back.
     */
    public static final int LOW_POWER = 10;
    /**
     * Left passes -300 to turn, right passes +300, and releasing either passes 0.
     */
    public static final int TURN_ANGLE = 300;

    /**
     * One random byte per view, 0 to 255. The command stamps it on frames and the link compares it
     * with the status holder, so both get this same value.
     */
    private final int deviceName = new Random().nextInt(0x100);//0x00 ~ 0xff
    protected final C command;
    protected final BleLink link;
    private final String vin;
    private final Runnable onClose;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectDialog dialog;
    private boolean takenOver;
    private boolean percentMode;
    /**
     * Reposts itself after each write and runs until removeCallbacks stops it, each time sending
     * the state the buttons set last.
     */
    private final Runnable controlLoop = new Runnable() {
        @Override
        public void run() {
            link.write(command.buildControlCommand());
            handler.postDelayed(this, CONTROL_INTERVAL_MS);
        }
    };

    public BaseDriveView(Context context, String vin, boolean isLowPower, Runnable onClose, IntFunction<C> newCommand) {
        super(context);
        // Field initializers run before the constructor body, so deviceName is already set when
        // the factory receives it.
        command = newCommand.apply(deviceName);
        this.vin = vin;
        this.onClose = onClose;
        link = new BleLink(context, deviceName, this);
        LayoutInflater.from(context).inflate(R.layout.view_ble_drive, this);
        int power = isLowPower ? LOW_POWER : POWER;
        hold(R.id.ard_press_go, () -> drive(VehicleGear.D, power), this::stopDrive);
        hold(R.id.ard_press_back, () -> drive(VehicleGear.R, power), this::stopDrive);
        hold(R.id.ard_press_left, () -> steer(BluetoothCommandDirection.LEFT, -TURN_ANGLE), () -> steer(BluetoothCommandDirection.STRAIGHT, 0));
        hold(R.id.ard_press_right, () -> steer(BluetoothCommandDirection.RIGHT, TURN_ANGLE), () -> steer(BluetoothCommandDirection.STRAIGHT, 0));
        // Toggles percentMode and passes the new value, so the first click calls
        // changePowerMode(true).
        findViewById(R.id.ard_power_type).setOnClickListener(v -> command.changePowerMode(percentMode = !percentMode));
        findViewById(R.id.ard_press_exit).setOnClickListener(v -> {
            // The release frame is sent before onClose runs.
            link.write(takeOverFrame(false));
            onClose.run();
        });
        connect();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void hold(int id, Runnable press, Runnable release) {
        findViewById(id).setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                press.run();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                release.run();
            }
            // Returning false leaves the event to the view's own touch handling as well.
            return false;
        });
    }

    /** Connects from the start behind a new dialog showing the loading view. */
    private void connect() {
        // Dismissing the previous dialog keeps a single dialog on screen when confirm retries.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ConnectDialog.Builder(getContext()).layout(R.layout.dialog_connect_md).setVin(vin)
                .setActionCode(0).cancelTouchout(false).build();
        // Cancel closes the view through onClose; confirm runs connect again with a fresh dialog.
        dialog.setMyListener(new ConnectDialog.MyListener() {
            @Override
            public void onCancel() {
                onClose.run();
            }

            @Override
            public void onConfirm() {
                connect();
            }
        });
        dialog.show();
        link.connect(vin);
    }

    protected abstract void selectGear(VehicleGear gear);

    protected abstract void turnLight(BluetoothCommandDirection direction);

    private byte[] takeOverFrame(boolean takeOver) {
        command.takeOverCommand(takeOver);
        return command.buildTakeOverCommand();
    }

    private void drive(VehicleGear gear, int power) {
        selectGear(gear);
        // The brake is released before speed is set; stopDrive ends speed first and then brakes.
        command.releaseBrake();
        command.setSpeed(power);
    }

    private void stopDrive() {
        command.endSpeed();
        command.brake(false);
    }

    private void steer(BluetoothCommandDirection direction, int degree) {
        command.turn(degree);
        turnLight(direction);
    }

    @Override
    public void onDevice() {
        LogNUtils.i(TAG, "onDevice: " + vin);
    }

    @Override
    public void onConnected() {
        LogNUtils.i(TAG, "onConnected: " + vin);
        // The takeover is requested as soon as notifications are on; the loop waits for a status
        // showing it held.
        link.write(takeOverFrame(true));
    }

    @Override
    public void onVState(BluetoothVehicleStatus status) {
        // Every status updates the command, so the frames it builds carry the vehicle's latest
        // sequence and timestamp.
        command.updateTimestamp(status.getSequence(), status.getVehicleTimestamp());
    }

    @Override
    public void onTakeOver(String log) {
        LogNUtils.i(TAG, "onTakeOver: " + log);
        takenOver = true;
        dialog.dismiss();
        // onResume starts the loop now that takenOver is true.
        onResume();
    }

    @Override
    public void onLostTakeOver(String log) {
        LogNUtils.i(TAG, "onLostTakeOver: " + log);
        onError(BLEError.CONNECT_FAIL);
    }

    @Override
    public void onLostDevice(String log) {
        LogNUtils.i(TAG, "onLostDevice: " + log);
        onError(BLEError.CONNECT_FAIL);
    }

    @Override
    public void onError(BLEError error) {
        LogNUtils.i(TAG, "onError: " + error);
        // Clearing takenOver keeps onResume from restarting the loop until a takeover is held
        // again.
        takenOver = false;
        handler.removeCallbacks(controlLoop);
        dialog.show();
        dialog.refreshByError(error);
    }

    public void onResume() {
        if (takenOver) {
            // Removing first keeps a single loop running when onResume is called twice.
            handler.removeCallbacks(controlLoop);
            handler.post(controlLoop);
        }
    }

    public void onPause() {
        handler.removeCallbacks(controlLoop);
        // With the takeover held, one frame with speed ended and brake applied goes out; the loop
        // stays stopped.
        if (takenOver) {
            stopDrive();
            link.write(command.buildControlCommand());
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(controlLoop);
        // The release frame is written before disconnect, because write drops frames once the GATT
        // is cleared.
        link.write(takeOverFrame(false));
        takenOver = false;
        link.disconnect();
        dialog.dismiss();
    }
}
