/*
 * Checks the byte layout of BluetoothControlCommand and VCommand frames, the hex and binary text
 * helpers and BluetoothVehicleStatus.parse against fixed expected bytes. Each test builds a
 * command from a device-name byte, sets some state, then reads single bytes or big-endian fields
 * of the built frame.
 */
package com.mivabex.md.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.BluetoothVehicleStatus;
import com.mivabex.md.entity.VehicleGear;

import org.junit.Test;

import java.nio.ByteBuffer;

public class CommandFrameTest {

    @Test
    public void brakeAndSpeedModeBytes() {
        BluetoothControlCommand command = new BluetoothControlCommand(0x12);
        byte[] frame = command.buildControlCommand();
        assertEquals(0x00, frame[3] & 0xff);
        assertEquals(0x86, frame[4] & 0xff);
        // After brake(true) and changePowerMode(true), byte 3 goes from 0x00 to 0xCA and byte 4
        // loses its 0x80 bit, going from 0x86 to 0x06.
        command.brake(true);
        command.changePowerMode(true);
        frame = command.buildControlCommand();
        assertEquals(0xCA, frame[3] & 0xff);
        assertEquals(0x06, frame[4] & 0xff);
        command.releaseBrake();
        command.setSpeed(20);
        frame = command.buildControlCommand();
        assertEquals(0x80, frame[3] & 0xff);
        // getShort reads big-endian, so 0x1400 means byte 5 is 0x14, which is 20, and byte 6 is 0;
        // byte 7 holds the constructor's 0x12.
        assertEquals(0x1400, ByteBuffer.wrap(frame).getShort(5));
        assertEquals(0x12, frame[7]);
    }

    @Test
    public void negativeSteering() {
        BluetoothControlCommand command = new BluetoothControlCommand(0);
        command.turn(-300);
        byte[] frame = command.buildControlCommand();
        // -300 in 16-bit two's complement is 0x10000 - 300 = 0xFED4, stored high byte first.
        assertEquals(0xFE, frame[1] & 0xff);
        assertEquals(0xD4, frame[2] & 0xff);
        // computeSteerAngel uses sign and magnitude instead: 300 is 0x012C, and -300 sets the top
        // bit, giving 0x81 0x2C.
        assertArrayEquals(new byte[]{(byte) 0x81, 0x2C}, BluetoothControlCommand.computeSteerAngel(-300));
        assertArrayEquals(new byte[]{0x01, 0x2C}, BluetoothControlCommand.computeSteerAngel(300));
    }

    @Test
    public void turnLightBitsAreExclusive() {
        BluetoothControlCommand command = new BluetoothControlCommand(0);
        command.turnLight(BluetoothCommandDirection.LEFT);
        // Each turnLight replaces the previous bit: RIGHT after LEFT gives 0x40, not 0xC0.
        assertEquals(0x80, command.buildLightenCommand()[1] & 0xff);
        command.turnLight(BluetoothCommandDirection.RIGHT);
        assertEquals(0x40, command.buildLightenCommand()[1] & 0xff);
        command.turnLight(BluetoothCommandDirection.STRAIGHT);
        assertEquals(0, command.buildLightenCommand()[1]);
    }

    @Test
    public void gearCodes() {
        BluetoothControlCommand command = new BluetoothControlCommand(0);
        VCommand vCommand = new VCommand(0);
        // Expected codes in declaration order D, N, R, P, indexed by ordinal.
        int[] codes = {1, 0, 2, 3};
        for (VehicleGear gear : VehicleGear.values()) {
            command.gearCommand(gear);
            vCommand.gearCommand(gear.code);
            assertEquals(gear.name(), codes[gear.ordinal()], command.buildGearCommand()[1]);
            // VCommand carries the gear in byte 6 of its control frame.
            assertEquals(gear.name(), codes[gear.ordinal()], vCommand.buildControlCommand()[6]);
        }
    }

    @Test
    public void takeOverFrames() {
        BluetoothControlCommand command = new BluetoothControlCommand(0x7F);
        // 0x1FFFF does not fit in two bytes; bytes 9 and 10 come out 0xFF 0xFF, which getShort
        // reads signed as -1.
        command.updateTimestamp(0x1FFFF, 42);
        command.takeOverCommand(true);
        ByteBuffer frame = ByteBuffer.wrap(command.buildTakeOverCommand());
        assertEquals(15, frame.capacity());
        // 0xA001007F is the bytes A0 01 00 7F, the last being the device name; releasing swaps
        // bytes 1 and 2 to 00 01 and sets byte 4 to 3.
        assertEquals(0xA001007F, frame.getInt(0));
        assertEquals(1, frame.get(4));
        assertEquals(-1, frame.getShort(9));
        assertEquals(42, frame.getInt(11));
        command.takeOverCommand(false);
        frame = ByteBuffer.wrap(command.buildTakeOverCommand());
        assertEquals(0xA000017F, frame.getInt(0));
        assertEquals(3, frame.get(4));
    }

    @Test
    public void hexAndBinaryTextOfNegativeBytes() {
        // -54 is 0xCA as an unsigned byte, and every byte, the last included, is followed by a
        // space.
        assertEquals("CA 05 ", BluetoothControlCommand.byteArrayInHex(new byte[]{-54, 5}));
        assertEquals("11001010 00000101 ", BluetoothControlCommand.byteArrayInBinary(new byte[]{-54, 5}));
    }

    @Test
    public void vehicleStatusFrame() {
        // 0xFF 0xFE is read unsigned as 0xFFFE, and 00 00 01 02 gives a timestamp of 0x102.
        BluetoothVehicleStatus status = BluetoothVehicleStatus.parse(new byte[]{(byte) 0xB0, 1, (byte) 0xF0, (byte) 0xFF, (byte) 0xFE, 0, 0, 1, 2});
        assertEquals(0xFFFE, status.getSequence());
        assertEquals(0x102, status.getVehicleTimestamp());
        assertEquals(true, status.isHeldBy(0xF0));
        assertEquals(false, status.isHeldBy(0xF1));
        // A wrong header and a short frame both give null.
        assertNull(BluetoothVehicleStatus.parse(new byte[]{(byte) 0xB1, 1, 0, 0, 0, 0, 0, 0, 0}));
        assertNull(BluetoothVehicleStatus.parse(new byte[]{(byte) 0xB0, 1, 0}));
    }
}
