/*
 * Plays one vehicle, a Bluetooth device named VIN, through Robolectric's shadows. The constructor
 * grants the scan and connect permissions and turns the adapter on or off. advertise hands the
 * device to the phone's scan callbacks, connect answers the phone's latest connection with a
 * service, and status notifies a status frame on it. connect and status act on the latest
 * connection the phone opened, and gatt throws until there is one.
 */
package com.mivabex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.mivabex.md.entity.BluetoothVehicleStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.List;

/** Plays the vehicle through Robolectric's Bluetooth shadows. */
public class Vehicle {
    public static final String VIN = "LMVTEST0000000001";
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGattCharacteristic notify;

    public Vehicle(boolean bluetoothOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(VIN);
    }

    public void advertise() {
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Reports the device to every scan callback registered at the time, with RSSI -50,
            // then idles so the phone's handling runs.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Accepts the connection; with its service, the link gets ready and the phone asks for the takeover. */
    public void connect(boolean withService) {
        BluetoothGatt gatt = gatt();
        // Without the service, its UUID is swapped for the notify UUID, so the expected service is
        // not offered.
        BluetoothGattService service = new BluetoothGattService(withService ? BluetoothVehicleStatus.SERVICE_UUID
                : BluetoothVehicleStatus.NOTIFY_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothVehicleStatus.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BluetoothVehicleStatus.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(device.getAddress());
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
    }

    public void status(boolean takeOver, int holder, int sequence, int vehicleTimestamp) {
        byte[] frame = ByteBuffer.allocate(9).put((byte) 0xB0).put((byte) (takeOver ? 1 : 0)).put((byte) holder)
                .putShort((short) sequence).putInt(vehicleTimestamp).array();
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), notify, frame);
        ShadowLooper.idleMainLooper();
    }

    /** The latest connection the phone opened. */
    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // With no connection opened the list is empty and get(-1) throws
        // IndexOutOfBoundsException.
        return gatts.get(gatts.size() - 1);
    }

    public byte[] written() {
        // Returns only the most recent write on the latest connection; earlier writes are not kept
        // here.
        return shadowOf(gatt()).getLatestWrittenBytes();
    }
}
