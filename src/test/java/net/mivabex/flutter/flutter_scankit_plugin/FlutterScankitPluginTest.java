/*
 * Attaches the scan plugin, builds its scan_kit_view and feeds the camera view a screen-sized QR
 * frame. It checks that a decoded code reaches the Dart side as onScanResult only while the view
 * is resumed through the channel's onPause and onResume.
 */
package net.mivabex.flutter.flutter_scankit_plugin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.huawei.hms.hmsscankit.RemoteView;
import com.mivabex.example.StartExample;
import com.mivabex.testing.TestHost;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterScankitPluginTest {
    private static final String CHANNEL = "flutter_scankit_plugin";

    @Test
    public void scansFramesWhileResumed() throws Exception {
        TestHost host = new TestHost();
        host.attach(new FlutterScankitPlugin());
        PlatformView platformView = host.create("scan_kit_view", null);
        RemoteView camera = (RemoteView) platformView.getView();
        DisplayMetrics screen = host.activity.getResources().getDisplayMetrics();
        Bitmap frame = StartExample.qrFrame(screen.widthPixels, screen.heightPixels, "VIN:LMVTEST0000000001");

        camera.onCameraFrame(frame);
        assertEquals("[flutter_scankit_plugin onScanResult VIN:LMVTEST0000000001]", host.toDart.toString());
        assertEquals("success null", host.send(CHANNEL, "onPause"));
        camera.onCameraFrame(frame);
        // The paused frame adds nothing, so the count stays at one.
        assertEquals(1, host.toDart.size());
        assertEquals("success null", host.send(CHANNEL, "onResume"));
        camera.onCameraFrame(frame);
        assertEquals(2, host.toDart.size());
        // Unhandled methods get notImplemented from the plugin's handler.
        assertEquals("notImplemented", host.send(CHANNEL, "scan"));

        // After detaching, onResume and a fresh view must still deliver a scan, raising the count
        // to three.
        platformView.onFlutterViewDetached();
        host.send(CHANNEL, "onResume");
        camera = (RemoteView) host.create("scan_kit_view", null).getView();
        camera.onCameraFrame(frame);
        assertEquals(3, host.toDart.size());
    }
}
