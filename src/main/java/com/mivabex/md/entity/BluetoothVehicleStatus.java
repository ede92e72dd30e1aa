package com.mivabex.md.entity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Status the vehicle notifies. The 9-byte big-endian frame: header 0xB0, takeover flag (1 taken over),
 * the device-name byte of the phone holding the takeover, a 16-bit sequence and a 32-bit vehicle timestamp.
 */
public class BluetoothVehicleStatus {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final int HEADER = 0xB0;
    public static final int LENGTH = 9;

    private final boolean takeOver;
    private final int holder;
    private final int sequence;
    private final int vehicleTimestamp;

    private BluetoothVehicleStatus(boolean takeOver, int holder, int sequence, int vehicleTimestamp) {
        this.takeOver = takeOver;
        this.holder = holder;
        this.sequence = sequence;
        this.vehicleTimestamp = vehicleTimestamp;
    }

    /** Returns null for a frame of another length or header. */
    public static BluetoothVehicleStatus parse(byte[] frame) {
        if (frame == null || frame.length != LENGTH || (frame[0] & 0xff) != HEADER) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(frame, 1, LENGTH - 1).order(ByteOrder.BIG_ENDIAN);
        return new BluetoothVehicleStatus(buffer.get() == 1, buffer.get() & 0xff, buffer.getShort() & 0xffff, buffer.getInt());
    }

    /** Whether the phone whose frames carry deviceName holds the takeover. */
    public boolean isHeldBy(int deviceName) {
        return takeOver && holder == (deviceName & 0xff);
    }

    public boolean isTakeOver() {
        return takeOver;
    }

    public int getSequence() {
        return sequence;
    }

    public int getVehicleTimestamp() {
        return vehicleTimestamp;
    }
}
