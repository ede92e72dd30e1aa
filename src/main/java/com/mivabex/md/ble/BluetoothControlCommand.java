/*
 * Holds the latest remote-drive state for one device and turns it into fixed-length big-endian
 * frames, one per command kind, each marked by its first byte (0xA0 take-over, 0xA1 gear, 0xA2
 * control, 0xA5 lights). Setters such as turn, brake, setSpeed or turnLight only change fields,
 * and nothing is encoded until a build method reads them. Every frame ends with the same 11-byte
 * trailer: device byte, time since midnight, received frame sequence and vehicle timestamp.
 * updateTimestamp should therefore run before a build so the trailer carries current values.
 * Static helpers pack the brake, speed-mode and power values and print frames in binary or hex.
 */
package com.mivabex.md.ble;

import com.mivabex.md.entity.BluetoothCommandDirection;
import com.mivabex.md.entity.VehicleGear;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class BluetoothControlCommand implements DriveCommand {
    /**
     * Cap written into the low 7 bits of speedModeAndMaxSpeed; with speed mode off the default
     * byte is 6 | 0x80 = 0x86.
     */
    private static final int SPEED_LIMIT_FOR_TORQUE = 6;
    private int deviceName = 0;//0x00 ~ 0xff
    private int timestamp = 0;
    private int vehicleDataSequence = 0;//App接收到车辆状态数据的帧序号
    private int vehicleDataTimestamp = 0;//App接收到车辆状态的车端时间戳

    private boolean isTakeOver = false;//false,true
    private VehicleGear gear = VehicleGear.P;//VehicleGear{D,N,R,P}

    private int steeringAngel = 0;//左负右正, 度

    // bit 7: brake flag, bits 1-6: brake force
    private int parkingAndBrakeForce = computeBrake(false, 0);

    // bit 7: set when not in speed mode, low 7 bits: max speed
    private int speedModeAndMaxSpeed = computeSpeedModeAndMaxSpeed(false, SPEED_LIMIT_FOR_TORQUE);
    /**
     * Already shifted by computeSpeedOrTorqueValue, so the percentage sits in the high byte of the
     * 16-bit power field of the control frame.
     */
    private int power = 0;

    private BluetoothCommandDirection turnLightDirection = BluetoothCommandDirection.STRAIGHT;
    // bit 7: left turn light, bit 6: right turn light
    private int lightControlByte = 0;

    public BluetoothControlCommand(int deviceName) {
        this.deviceName = deviceName;
    }

    public void updateTimestamp(int vehicleDataSequence, int vehicleDataTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // Milliseconds since local midnight, at most 86,400,000, so the int cast cannot overflow;
        // at 01:00:00.500 it gives 3,600,500.
        this.timestamp = (int) (System.currentTimeMillis() - time);
        this.vehicleDataSequence = vehicleDataSequence;
        this.vehicleDataTimestamp = vehicleDataTimestamp;
    }

    public void takeOverCommand(boolean takeOver) {
        this.isTakeOver = takeOver;
    }

    public byte[] buildTakeOverCommand() {
        // Layout: header, take-over flag, its inverse, device byte, mode byte 1 or 3, then 4 + 2 +
        // 4 time bytes, filling all 15 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(15).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) 0xA0);
        byteBuffer.put(isTakeOver ? (byte) 1 : (byte) 0);
        byteBuffer.put(isTakeOver ? (byte) 0 : (byte) 1);
        byteBuffer.put((byte) this.deviceName);
        byteBuffer.put((isTakeOver ? (byte) 1 : (byte) 3));
        byteBuffer.putInt(this.timestamp);
        byteBuffer.putShort((short) this.vehicleDataSequence);
        byteBuffer.putInt(this.vehicleDataTimestamp);
        return byteBuffer.array();
    }


    public void gearCommand(VehicleGear vehicleGear) {
        this.gear = vehicleGear;
    }

    public byte[] buildGearCommand() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) 0xA1);
        // A null gear makes this switch throw NullPointerException; each of the four values writes
        // one code byte, so the 13 bytes fill exactly.
        switch (this.gear) {
            case P:
                byteBuffer.put((byte) 3);
                break;
            case N:
                byteBuffer.put((byte) 0);
                break;
            case D:
                byteBuffer.put((byte) 1);
                break;
            case R:
                byteBuffer.put((byte) 2);
                break;
        }
        byteBuffer.put((byte) this.deviceName);
        byteBuffer.putInt(this.timestamp);
        byteBuffer.putShort((short) this.vehicleDataSequence);
        byteBuffer.putInt(this.vehicleDataTimestamp);
        return byteBuffer.array();
    }


    public void turn(int degree) {
        this.steeringAngel = degree;
    }

    public void brake(boolean isEmergency) {
        // Encodes force 37 with the brake flag: 37 << 1 = 74, plus 0x80 gives 0xCA.
        this.parkingAndBrakeForce = computeBrake(true, 37);
    }

    public void releaseBrake() {
        // Keeps the brake flag set with zero force, giving 0x80, unlike the initial value 0 where
        // the flag is clear.
        this.parkingAndBrakeForce = computeBrake(true, 0);
    }

    public void changePowerMode(boolean isPercent) {
        // isPercent true clears bit 7 (0x06), false sets it (0x86); the max speed stays 6.
        this.speedModeAndMaxSpeed = computeSpeedModeAndMaxSpeed(isPercent, SPEED_LIMIT_FOR_TORQUE);
    }

    public void setSpeed(int targetSpeed) {
        // 50 becomes 50 << 8 = 12800 = 0x3200, so the frame carries the bytes 0x32 0x00.
        this.power = computeSpeedOrTorqueValue(targetSpeed);
    }

    public void endSpeed() {
        this.power = computeSpeedOrTorqueValue(0);
    }

    public byte[] buildControlCommand() {
        // 18 bytes: header, 16-bit two's-complement steering angle, brake byte, speed-mode byte,
        // 16-bit power, then the shared trailer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(18).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) 0xA2);
        byteBuffer.putShort((short) this.steeringAngel);
        byteBuffer.put((byte) this.parkingAndBrakeForce);
        byteBuffer.put((byte) this.speedModeAndMaxSpeed);
        byteBuffer.putShort((short) this.power);
        byteBuffer.put((byte) this.deviceName);
        byteBuffer.putInt(this.timestamp);
        byteBuffer.putShort((short) this.vehicleDataSequence);
        byteBuffer.putInt(this.vehicleDataTimestamp);
        return byteBuffer.array();
    }

    /**
     * Sign-magnitude encoding: bit 15 is the sign and the low 15 bits the magnitude, so -300
     * (0x012C) gives 0x81 0x2C; magnitudes above 0x7FFF lose their high bits.
     */
    public static byte[] computeSteerAngel(int steerAngel) {
        byte[] steer = new byte[2];
        int absAngel = Math.abs(steerAngel);
        if (steerAngel < 0) {//负数, 则高字节 |= 1b1
            steer[0] = (byte) 0x80;
        }
        steer[0] = (byte) (steer[0] | ((absAngel >> 8) & 0x7f));
        steer[1] = (byte) (absAngel & 0xff);
        return steer;
    }

    public byte[] buildLightenCommand() {
        // Applies the stored direction to the light bits at build time, so turnLight alone changes
        // nothing until this frame is built.
        computeLightValue();
        ByteBuffer byteBuffer = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) 0xA5);
        byteBuffer.put((byte) this.lightControlByte);
        byteBuffer.put((byte) deviceName);
        byteBuffer.putInt(this.timestamp);
        byteBuffer.putShort((short) this.vehicleDataSequence);
        byteBuffer.putInt(this.vehicleDataTimestamp);
        return byteBuffer.array();
    }

    public void turnLight(BluetoothCommandDirection direction) {
        this.turnLightDirection = direction;
    }

    private void computeLightValue() {
        // Only bits 7 and 6 change and the rest are kept; going from RIGHT (0x40) to LEFT clears
        // 0x40 then sets 0x80, giving 0x80.
        switch (this.turnLightDirection) {
            case LEFT:
                this.lightControlByte &= 0xbf;//1011 1111 & 0xbf
                this.lightControlByte |= 0x80;//1000 0000 | 0x80
                break;
            case RIGHT:
                this.lightControlByte |= 0x40;//0x40 | 0100 0000
                this.lightControlByte &= 0x7f;//0x7f & 0111 1111
                break;
            case STRAIGHT:
                this.lightControlByte &= 0x7f;
                this.lightControlByte &= 0xbf;
                break;
        }
    }

    public static String byteArrayInBinary(byte[] data) {
        StringBuilder result = new StringBuilder();
        for (byte a : data) {
            // Masking with 0xff stops a negative byte from becoming a 32-bit string; (byte) 0xA0
            // gives "10100000".
            String temp = Integer.toBinaryString(a & 0xff);
            while (temp.length() < 8) {
                temp = "0" + temp;
            }
            result.append(temp).append(" ");
        }
        return result.toString();
    }

    public static String byteArrayInHex(byte[] data) {
        StringBuilder result = new StringBuilder();
        for (byte a : data) {
            // For a Byte argument %X prints the unsigned value, so (byte) 0xA0 gives "A0"; every
            // entry ends with a space, and an empty array gives an empty string.
            result.append(String.format("%02X ", a));
        }
        return result.toString();
    }

    private static int computeBrake(boolean needBrake, int percentage) {
        // Shift binds tighter than OR, so this is (percentage << 1) | (flag << 7); a percentage
        // above 63 reaches bit 7.
        return (percentage << 1) | (needBrake ? 1 : 0) << 7;
    }

    private static int computeSpeedModeAndMaxSpeed(boolean speedMode, int maxSpeed) {
        return (maxSpeed & 0x7f) | (speedMode ? 0 : 1) << 7;
    }

    private static int computeSpeedOrTorqueValue(int percentage) {
        // The control frame casts this to a short, so percentages above 255 lose their high bits:
        // 300 << 8 = 0x12C00 is sent as 0x2C00.
        return percentage << 8;
    }
}
