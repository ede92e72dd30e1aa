/*
 * Keeps remote-drive state for one device and encodes it as big-endian frames: a 15-byte 0xA0
 * take-over frame and an 18-byte 0xA3 control frame. Setters only store values and the build
 * methods read them. updateTimestamp should run first so that the shared 11-byte trailer carries
 * the current time and received-frame data. The control frame carries power as one raw byte and
 * the gear as a caller-supplied byte, which starts at the P code.
 */
package com.mivabex.md.ble;

import com.mivabex.md.entity.VehicleGear;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class VCommand implements DriveCommand {

    private static final int SPEED_LIMIT_FOR_TORQUE = 6;
    private int deviceName = 0;//0x00 ~ 0xff
    private int timestamp = 0;
    private int vehicleDataSequence = 0;//App接收到车辆状态数据的帧序号
    private int vehicleDataTimestamp = 0;//App接收到车辆状态的车端时间戳

    private boolean isTakeOver = false;//false,true
    /**
     * Raw gear byte sent as is; starts at P.
     */
    private byte gear = VehicleGear.P.code;

    private int steeringAngel = 0;//左负右正, 度

    // bit 7: brake flag, bits 1-6: brake force
    private int parkingAndBrakeForce = computeBrake(false, 0);

    // bit 7: set when not in speed mode, low 7 bits: max speed
    private int speedModeAndMaxSpeed = computeSpeedModeAndMaxSpeed(false, SPEED_LIMIT_FOR_TORQUE);
    private int power = 0;

    public VCommand(int deviceName) {
        this.deviceName = deviceName;
    }

    public void updateTimestamp(int vehicleDataSequence, int vehicleDataTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        // Milliseconds since local midnight; this fits in an int because a day has 86,400,000 ms.
        this.timestamp = (int) (System.currentTimeMillis() - time);
        this.vehicleDataSequence = vehicleDataSequence;
        this.vehicleDataTimestamp = vehicleDataTimestamp;
    }

    public void takeOverCommand(boolean takeOver) {
        this.isTakeOver = takeOver;
    }

    public byte[] buildTakeOverCommand() {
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


    /**
     * Stored without checks and written unchanged as the gear byte of the control frame.
     */
    public void gearCommand(byte vehicleGear) {
        this.gear = vehicleGear;
    }


    public void turn(int degree) {
        this.steeringAngel = degree;
    }

    public void brake(boolean isEmergency) {
        // Force 37 with the brake flag gives 74 | 0x80 = 0xCA.
        this.parkingAndBrakeForce = computeBrake(true, 37);
    }

    public void releaseBrake() {
        // The brake flag stays set with zero force, giving 0x80.
        this.parkingAndBrakeForce = computeBrake(true, 0);
    }

    public void changePowerMode(boolean isPercent) {
        this.speedModeAndMaxSpeed = computeSpeedModeAndMaxSpeed(isPercent, SPEED_LIMIT_FOR_TORQUE);
    }

    public void setSpeed(int power) {
        // Stored raw and cast to a byte at build time, so only the low 8 bits are sent: 300 goes
        // out as 0x2C.
        this.power = power;
    }

    public void endSpeed() {
        this.power = 0;
    }

    public byte[] buildControlCommand() {
        // Order: header, 16-bit steering, brake byte, speed-mode byte, power byte, gear byte,
        // device byte, then the 10 time bytes, 18 in all.
        ByteBuffer byteBuffer = ByteBuffer.allocate(18).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put((byte) 0xA3);
        byteBuffer.putShort((short) this.steeringAngel);
        byteBuffer.put((byte) this.parkingAndBrakeForce);
        byteBuffer.put((byte) this.speedModeAndMaxSpeed);
        byteBuffer.put((byte) this.power);
        byteBuffer.put(this.gear);
        byteBuffer.put((byte) this.deviceName);
        byteBuffer.putInt(this.timestamp);
        byteBuffer.putShort((short) this.vehicleDataSequence);
        byteBuffer.putInt(this.vehicleDataTimestamp);
        return byteBuffer.array();
    }

    private static int computeBrake(boolean needBrake, int percentage) {
        // The force sits in bit 1 and up and the flag in bit 7, so a force above 63 spills into
        // bit 7.
        return (percentage << 1) | (needBrake ? 1 : 0) << 7;
    }

    private static int computeSpeedModeAndMaxSpeed(boolean speedMode, int maxSpeed) {
        return (maxSpeed & 0x7f) | (speedMode ? 0 : 1) << 7;
    }
}
