/*
 * Finds the vehicle by scanning for a BLE device whose name equals the VIN, connects its GATT,
 * enables notifications on the status characteristic and turns each status frame into listener
 * calls. connect first resets everything through disconnect, then starts a scan with a timeout
 * and, on a match, posts found to the main thread. From there GattCallback moves through service
 * discovery and the descriptor write to ready. Each GATT callback runs on the main-looper handler
 * and only if its GATT is still the current one. write sends nothing until the write
 * characteristic has been found.
 */
package com.mivabex.md.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.util.LogNUtils;

import java.util.UUID;

/**
 * Bluetooth LE link to the vehicle whose advertised name is its VIN. It scans, connects, finds the vehicle's
 * service, turns its status notifications on and reports each step to the MDListener on the main thread.
 * Takeover changes are read off the status against this phone's device-name byte.
 */
@SuppressLint("MissingPermission")
public class BleLink {
    private static final String TAG = "BleLinkneedlog";
    /**
     * A scan that finds no matching name in ten seconds ends with NOT_FOUND_DEVICES.
     */
    public static final long SCAN_TIMEOUT_MS = 10_000;
    /**
     * The standard Client Characteristic Configuration descriptor; writing it asks the vehicle to
     * send notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * Only the low 8 bits of this value are compared with a status's holder byte.
     */
    private final int deviceName;
    private final MDListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    /**
     * Non-null only while a scan runs; results reaching any other callback are ignored.
     */
    private ScanCallback scanCallback;
    private BluetoothGatt gatt;
    /**
     * Set once the service is discovered; while it is null, write drops frames.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Becomes true only after notifications are on, and decides between onLostDevice for a dropped
     * link and CONNECT_FAIL for a failed connect.
     */
    private boolean connected;
    private boolean takenOver;
    /**
     * Keeps TAKEOVER_BUSY to one report per connection; disconnect clears it.
     */
    private boolean busyReported;
    private final Runnable scanTimeout = this::onScanTimeout;

    public BleLink(Context context, int deviceName, MDListener listener) {
        this.context = context;
        this.deviceName = deviceName;
        this.listener = listener;
    }

    /** Starts from the beginning: any earlier connection is closed first. */
    public void connect(String vin) {
        // Clears the old scan, GATT and takeover flags, so a new connect never compares a status
        // against the previous vehicle's state.
        disconnect();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing manager, a missing adapter or a disabled adapter each leave scanner null and
        // end in BLUETOOTH_OFF.
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onError(BLEError.BLUETOOTH_OFF);
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // The identity check drops late results from a scan already stopped or replaced; a
                // null vin matches no device.
                if (scanCallback == this && vin != null && vin.equals(device.getName())) {
                    stopScan();
                    handler.post(() -> found(device));
                }
            }
        };
        scanCallback = callback;
        // The timeout is posted before the scan starts; stopScan removes it once a device is found
        // or the link is reset.
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
        scanner.startScan(callback);
    }

    private void onScanTimeout() {
        stopScan();
        listener.onError(BLEError.NOT_FOUND_DEVICES);
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        // scanCallback is non-null only after connect has set scanner, so scanner is usable here.
        if (scanCallback != null) {
            scanner.stopScan(scanCallback);
            scanCallback = null;
        }
    }

    private void found(BluetoothDevice device) {
        LogNUtils.i(TAG, "found: " + device.getAddress());
        listener.onDevice();
        // autoConnect false makes one direct attempt; its outcome arrives in
        // onConnectionStateChange.
        gatt = device.connectGatt(context, false, new GattCallback(), BluetoothDevice.TRANSPORT_LE);
    }

    public void write(byte[] frame) {
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(frame);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /** Stops scanning and disconnects and closes the GATT; reports nothing. */
    public void disconnect() {
        stopScan();
        BluetoothGatt old = gatt;
        // gatt is cleared before the close, so already posted callbacks of the old GATT fail their
        // from == gatt check and do nothing.
        gatt = null;
        writeCharacteristic = null;
        connected = false;
        takenOver = false;
        busyReported = false;
        if (old != null) {
            old.disconnect();
            old.close();
        }
    }

    private void onStatus(byte[] frame) {
        BluetoothVehicleStatus status = BluetoothVehicleStatus.parse(frame);
        if (status == null) {
            return;
        }
        listener.onVState(status);
        boolean mine = status.isHeldBy(deviceName);
        // Only changes are reported. Example with deviceName 0x12: takeover 1 and holder 0x12 fire
        // onTakeOver once; a later status with holder 0x34 fires onLostTakeOver, and a further one
        // still held by 0x34 reports TAKEOVER_BUSY once.
        if (mine && !takenOver) {
            takenOver = true;
            listener.onTakeOver("takeover held, sequence " + status.getSequence());
        } else if (!mine && takenOver) {
            takenOver = false;
            listener.onLostTakeOver("takeover lost, sequence " + status.getSequence());
        } else if (!mine && status.isTakeOver() && !busyReported) {
            busyReported = true;
            listener.onError(BLEError.TAKEOVER_BUSY);
        }
    }

    /** GATT callbacks come on a binder thread: each is handed to the main thread, and those of a closed GATT are dropped. */
    private class GattCallback extends BluetoothGattCallback {
        private void post(BluetoothGatt from, Runnable step) {
            handler.post(() -> {
                if (from == gatt) {
                    step.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, () -> {
                // Only a successful connect starts discovery; a false return from discoverServices
                // fails at once.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) {
                        fail(BLEError.NOT_FOUND_SERVICES);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    // Read before disconnect, which resets connected to false.
                    boolean wasConnected = connected;
                    disconnect();
                    if (wasConnected) {
                        listener.onLostDevice("link lost, status " + status);
                    } else {
                        listener.onError(BLEError.CONNECT_FAIL);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, () -> {
                BluetoothGattService service = g.getService(BluetoothVehicleStatus.SERVICE_UUID);
                BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(BluetoothVehicleStatus.WRITE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BluetoothVehicleStatus.NOTIFY_UUID);
                // setCharacteristicNotification only enables notifications on this side; the
                // descriptor write below asks the vehicle to send them.
                if (status != BluetoothGatt.GATT_SUCCESS || write == null || notify == null || !g.setCharacteristicNotification(notify, true)) {
                    fail(BLEError.NOT_FOUND_SERVICES);
                    return;
                }
                writeCharacteristic = write;
                BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
                // Without the configuration descriptor, the link is ready as soon as both
                // characteristics are found.
                if (config == null) {
                    ready();
                } else {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(config);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(g, () -> {
                // The only descriptor write made here is the one in onServicesDiscovered, so
                // success means notifications are on.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ready();
                } else {
                    fail(BLEError.NOT_FOUND_SERVICES);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // This overload, used from Android 13 on, receives the value directly.
            post(g, () -> onStatus(value));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is read on the binder thread, not in the posted step, which would see
            // whatever the characteristic holds by the time it runs.
            byte[] value = characteristic.getValue();
            post(g, () -> onStatus(value));
        }

        private void ready() {
            connected = true;
            listener.onConnected();
        }

        private void fail(BLEError error) {
            // disconnect runs first, so the listener handles the error with the link already
            // reset.
            disconnect();
            listener.onError(error);
        }
    }
}
