/*
 * Checks the plugin's side of the engine. Attaching registers the drive view factory, and the
 * isUpdated parameter picks the view class. The channel answers onPause and onResume and rejects
 * other methods. Log lines go to the file named by logFilePath only while a view using it lives,
 * and BleSDK keeps one token-expiry listener.
 */
package com.mivabex.md_library.library_md_flutter;

import static com.mivabex.testing.Vehicle.VIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivabex.md.ui.BleDriveView;
import com.mivabex.md.ui.NewDriveView;
import com.mivabex.md.util.LogNUtils;
import com.mivabex.testing.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class LibraryMdFlutterPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final TestHost host = new TestHost();

    @Test
    public void registersFactoryThatBuildsTheDriveViewAndAnswersUnknownCalls() {
        // The registry starts empty; only attaching the plugin puts the factory there.
        assertNull(host.registry.getFactory("platform_view_ble_md"));
        host.attach(new LibraryMdFlutterPlugin());
        PlatformView platformView = host.create("platform_view_ble_md", TestHost.driveParams(VIN, null, false, false));
        assertTrue(platformView.getView() instanceof BleDriveView);
        PlatformView second = host.create("platform_view_ble_md", TestHost.driveParams(VIN, null, true, false));
        assertTrue(second.getView() instanceof NewDriveView);
        // Creating a second view leaves the first view's class unchanged.
        assertTrue(platformView.getView() instanceof BleDriveView);
        assertEquals("success null", host.send("library_md_flutter", "onPause"));
        assertEquals("success null", host.send("library_md_flutter", "onResume"));
        // The plugin's own handler answers here: a channel with no handler would also say
        // notImplemented, but onPause just succeeded on this one.
        assertEquals("notImplemented", host.send("library_md_flutter", "onStop"));
        platformView.dispose();
        second.dispose();
    }

    @Test
    public void recordsLogLinesWhileTheViewLives() throws Exception {
        File log = new File(folder.getRoot(), "drive.log");
        host.attach(new LibraryMdFlutterPlugin());
        PlatformView platformView = host.create("platform_view_ble_md", TestHost.driveParams(VIN, log.getPath(), false, false));
        platformView.getView();
        platformView.dispose();
        // Logged after the only view using this file is disposed, so it must not appear.
        LogNUtils.i("Test", "after dispose");
        String recorded = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(recorded, recorded.contains("BleDrivePlatformViewneedlog: getView: "));
        assertTrue(recorded, recorded.contains("BleDrivePlatformViewneedlog: dispose: "));
        assertFalse(recorded, recorded.contains("after dispose"));

        File second = new File(folder.getRoot(), "second.log");
        PlatformView next = host.create("platform_view_ble_md", TestHost.driveParams(VIN, second.getPath(), false, false));
        // Two live views share second.log; disposing one must keep recording for the other.
        PlatformView last = host.create("platform_view_ble_md", TestHost.driveParams(VIN, second.getPath(), false, false));
        next.dispose();
        // The latest dialog, from the view still alive, keeps showing after the other view is
        // disposed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LogNUtils.i("Test", "while the last view lives");
        last.dispose();
        recorded = new String(Files.readAllBytes(second.toPath()), "UTF-8");
        assertTrue(recorded, recorded.contains("while the last view lives"));
    }

    @Test
    public void tokenExpiryReachesTheListenerSetLast() {
        List<String> expired = new ArrayList<>();
        BleSDK sdk = BleSDK.getInstance();
        // With no listener set, token expiry must pass without error.
        sdk.setOnSDKStatusListener(null);
        sdk.onTokenExpired();
        sdk.setOnSDKStatusListener(() -> expired.add("first"));
        // Setting a listener replaces the previous one rather than adding to it, so only last is
        // recorded.
        sdk.setOnSDKStatusListener(() -> expired.add("last"));
        sdk.onTokenExpired();
        assertEquals("[last]", expired.toString());
    }
}
