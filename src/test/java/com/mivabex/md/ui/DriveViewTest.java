/*
 * Runs the drive platform view from LibraryMdFlutterPlugin against a Vehicle played through
 * Robolectric's Bluetooth shadows. Each test opens the view, steps the vehicle through advertise,
 * connect and status, and checks either the bytes the phone last wrote or the text of the latest
 * dialog. Vehicle.written returns only the latest write, so each frame is read right after the
 * action that should produce it.
 */
package com.mivabex.md.ui;

import static com.mivabex.testing.Vehicle.VIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivabex.md_lib.R;
import com.mivabex.md_library.library_md_flutter.LibraryMdFlutterPlugin;
import com.mivabex.testing.TestHost;
import com.mivabex.testing.Vehicle;

import io.flutter.plugin.platform.PlatformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DriveViewTest {
    private static final String CHANNEL = "library_md_flutter";
    private final TestHost host = new TestHost();
    private PlatformView platformView;
    private View view;

    /**
     * Builds the Vehicle before the view is created, so the adapter's enabled state and the
     * Bluetooth permissions are in place when the view starts. isUpdated picks the view class, as
     * the two drive tests check.
     */
    private Vehicle open(boolean bluetoothOn, boolean isUpdated, boolean isLowPower) {
        Vehicle vehicle = new Vehicle(bluetoothOn);
        host.attach(new LibraryMdFlutterPlugin());
        platformView = host.create("platform_view_ble_md", TestHost.driveParams(VIN, null, isUpdated, isLowPower));
        view = platformView.getView();
        return vehicle;
    }

    @After
    public void dispose() {
        platformView.dispose();
    }

    /** Connects and lets this phone take the vehicle over; returns the phone's device-name byte. */
    private int takeOver(Vehicle vehicle) {
        // The first write is read after connect, and its byte 3 is the value that status echoes
        // back as holder.
        vehicle.advertise();
        vehicle.connect(true);
        ByteBuffer takeOver = ByteBuffer.wrap(vehicle.written());
        assertEquals(0xA0, takeOver.get(0) & 0xff);
        assertEquals(1, takeOver.get(1));
        int name = takeOver.get(3) & 0xff;
        vehicle.status(true, name, 0x1234, 0x01020304);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return name;
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // Sends a down event at (1, 1) with equal down and event times; no up event is sent.
        view.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static void tick() {
        // Advances the main looper clock by 100 ms and runs what falls due, which is where the
        // repeated frames after a press appear.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_content_tips)).getText().toString();
    }

    /**
     * Checks the tail the phone copies from the last status frame. With status(true, name, 0x1234,
     * 0x01020304) and at = 7, byte 7 is name, the short at 12 is 0x1234 and the int at 14 is
     * 0x01020304. Bytes at+1 to at+4 are not checked.
     */
    private static void assertTrailer(ByteBuffer frame, int at, int name) {
        assertEquals(name, frame.get(at) & 0xff);
        assertEquals(0x1234, frame.getShort(at + 5));
        assertEquals(0x01020304, frame.getInt(at + 7));
    }

    @Test
    public void bleDriveViewTakesOverAndDrives() {
        Vehicle vehicle = open(true, false, false);
        assertTrue(view instanceof BleDriveView);
        int name = takeOver(vehicle);

        touch(R.id.ard_press_go, MotionEvent.ACTION_DOWN);
        ByteBuffer gear = ByteBuffer.wrap(vehicle.written());
        assertEquals(0xA1, gear.get(0) & 0xff);
        assertEquals(1, gear.get(1));
        assertTrailer(gear, 2, name);
        touch(R.id.ard_press_left, MotionEvent.ACTION_DOWN);
        ByteBuffer light = ByteBuffer.wrap(vehicle.written());
        assertEquals(0xA5, light.get(0) & 0xff);
        assertEquals(0x80, light.get(1) & 0xff);
        tick();
        ByteBuffer control = ByteBuffer.wrap(vehicle.written());
        assertEquals(0xA2, control.get(0) & 0xff);
        assertEquals(-300, control.getShort(1));
        assertEquals(0x80, control.get(3) & 0xff);
        assertEquals(0x86, control.get(4) & 0xff);
        assertEquals(0x1400, control.getShort(5));
        assertTrailer(control, 7, name);

        // onPause brakes and stops the control frames; onResume starts them again.
        assertEquals("success null", host.send(CHANNEL, "onPause"));
        control = ByteBuffer.wrap(vehicle.written());
        assertEquals(0xCA, control.get(3) & 0xff);
        assertEquals(0, control.getShort(5));
        // This press happens while paused. 300 ms later the latest write still holds 0x40 at byte
        // 1, where the left press put 0x80, so no other frame was written after it in that time.
        touch(R.id.ard_press_right, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0x40, vehicle.written()[1]);
        host.send(CHANNEL, "onResume");
        tick();
        // After onResume the short at offset 1 is 300, the opposite sign of the -300 seen after
        // the left press.
        assertEquals(300, ByteBuffer.wrap(vehicle.written()).getShort(1));

        // A status with the takeover flag clear and the sequence moved on brings up the failure
        // dialog.
        vehicle.status(false, 0, 0x1235, 0x01020305);
        assertEquals("遥控模式进入失败，请重试", dialogText());
    }

    @Test
    public void newDriveViewSendsGearInControlFrameAndExits() {
        Vehicle vehicle = open(true, true, true);
        assertTrue(view instanceof NewDriveView);
        int name = takeOver(vehicle);
        touch(R.id.ard_press_go, MotionEvent.ACTION_DOWN);
        touch(R.id.ard_press_left, MotionEvent.ACTION_DOWN);
        tick();
        ByteBuffer control = ByteBuffer.wrap(vehicle.written());
        assertEquals(0xA3, control.get(0) & 0xff);
        assertEquals(-300, control.getShort(1));
        assertEquals(0x80, control.get(3) & 0xff);
        assertEquals(10, control.get(5));
        assertEquals(1, control.get(6));
        assertTrailer(control, 7, name);
        view.findViewById(R.id.ard_power_type).performClick();
        tick();
        // The power-type click shows up at byte 4 of the next frame after a tick.
        assertEquals(0x06, vehicle.written()[4]);

        view.findViewById(R.id.ard_press_exit).performClick();
        byte[] release = vehicle.written();
        assertEquals(0xA0, release[0] & 0xff);
        assertEquals(0, release[1]);
        // Exiting both writes the release frame and sends onFlutterClose with no arguments, the
        // only call the Dart side receives in this test.
        assertEquals("[library_md_flutter onFlutterClose null]", host.toDart.toString());
    }

    @Test
    public void bluetoothOffShowsErrorAndCancelCloses() {
        open(false, false, false);
        assertEquals("请检查蓝牙开关，请重试", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("[library_md_flutter onFlutterClose null]", host.toDart.toString());
    }

    @Test
    public void noVehicleFoundWithinTimeout() {
        open(true, false, false);
        // No advertise is ever delivered, so the scan runs out within these 10 seconds.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("未扫描到目标蓝牙，请重试", dialogText());
    }

    @Test
    public void missingServiceShowsErrorAndRetryConnectsAgain() {
        Vehicle vehicle = open(true, false, false);
        vehicle.advertise();
        vehicle.connect(false);
        assertEquals("连接蓝牙设备失败，请重试", dialogText());
        Dialog failed = ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.tv_confirm).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertNotSame(failed, retry);
        assertEquals(View.VISIBLE, retry.findViewById(R.id.dcr_loading).getVisibility());
        vehicle.advertise();
        // connect works on the latest connection, which is the one opened by the retry.
        vehicle.connect(true);
        assertEquals(0xA0, vehicle.written()[0] & 0xff);
    }

    @Test
    public void takeoverHeldByAnotherPhone() {
        Vehicle vehicle = open(true, false, false);
        vehicle.advertise();
        vehicle.connect(true);
        int name = vehicle.written()[3] & 0xff;
        // Masking keeps the holder a different byte even when name is 255: (255 + 1) & 0xff is 0.
        vehicle.status(true, (name + 1) & 0xff, 1, 1);
        assertEquals("车辆已被其他用户遥控，请稍后重试", dialogText());
    }
}
