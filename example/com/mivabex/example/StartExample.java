/*
 * Starts the two plugins under Robolectric the way the Flutter engine would, then drives them from
 * the Java side. Both plugins attach to one engine binding and one activity binding, engine first,
 * and only after that are their view factories fetched from the shared registry. The drive view
 * gets a VIN and a temporary log path as creation parameters, its connect dialog text is printed,
 * and three method calls go out on the library_md_flutter channel with each answer printed. The
 * scan view is then fed a screen-sized camera frame holding a QR code, both views are disposed and
 * the drive log is printed.
 */
package com.mivabex.example;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;
import com.mivabex.md_lib.R;
import com.mivabex.md_library.library_md_flutter.LibraryMdFlutterPlugin;

import net.mivabex.flutter.flutter_scankit_plugin.FlutterScankitPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * The start: does the Flutter engine's part, and no more, under Robolectric in an activity.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // setup() runs the activity through create, start and resume, so it is showing before any
        // view is added.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        // Every platform view's Android view is added to this FrameLayout, which is the activity's
        // whole content.
        activity.setContentView(screen);
        // Messages the plugins send toward Dart end in this lambda, which only prints the channel,
        // method and arguments.
        BinaryMessenger messenger = new BinaryMessenger((channel, method, arguments) ->
                System.out.println("to Dart on " + channel + ": " + method + " " + arguments));
        PlatformViewRegistry registry = new PlatformViewRegistry();
        // Both plugins get this same binding, so they share one messenger and register their
        // factories in one registry.
        FlutterPluginBinding engine = new FlutterPluginBinding(activity.getApplicationContext(), messenger, registry);
        ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
        LibraryMdFlutterPlugin drive = new LibraryMdFlutterPlugin();
        FlutterScankitPlugin scan = new FlutterScankitPlugin();
        drive.onAttachedToEngine(engine);
        scan.onAttachedToEngine(engine);
        // Activity attachment follows engine attachment, the order the Flutter plugin lifecycle
        // uses.
        drive.onAttachedToActivity(activityBinding);
        scan.onAttachedToActivity(activityBinding);

        // createTempFile makes an empty file, and its path becomes the drive view's logFilePath.
        File log = File.createTempFile("md-drive", ".log");
        Map<String, Object> params = new HashMap<>();
        params.put("vin", "LMVEXAMPLE0000001");
        params.put("logFilePath", log.getPath());
        params.put("isUpdated", false);
        params.put("isLowPower", false);
        // The params map is what the factory receives as its creation arguments; 1 is this view's
        // id.
        PlatformView driveView = registry.getFactory("platform_view_ble_md").create(activity, 1, params);
        screen.addView(driveView.getView());
        System.out.println("created " + driveView.getView().getClass().getSimpleName() + " for " + params);
        // Runs every task queued on the main looper, such as handler posts, so work the view
        // started is done before its dialog is read.
        ShadowLooper.idleMainLooper();
        // getLatestDialog returns the most recently shown dialog, which is read here as the drive
        // view's connect dialog.
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_tips);
        System.out.println("connect dialog: " + tips.getText());
        // Each name goes to library_md_flutter with null arguments, and the answer is printed by
        // whichever Result method the plugin calls.
        for (String method : new String[]{"onPause", "onResume", "onUnknown"}) {
            System.out.println("from Dart on library_md_flutter: " + method);
            messenger.sendFromDart("library_md_flutter", new MethodCall(method, null), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("Result of " + method + ": success " + result);
                }

                @Override
                public void notImplemented() {
                    System.out.println("Result of " + method + ": notImplemented");
                }
            });
        }

        // The scan view gets id 2 and no creation params.
        PlatformView scanView = registry.getFactory("scan_kit_view").create(activity, 2, null);
        screen.addView(scanView.getView());
        System.out.println("created " + scanView.getView().getClass().getSimpleName());
        ((RemoteView) scanView.getView()).onCameraFrame(qrFrame(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels, "https://example.com/vehicle/LMVEXAMPLE0000001"));

        driveView.dispose();
        scanView.dispose();
        System.out.println("disposed both views; drive log " + log + ":");
        // readAllBytes loads the whole log, and new String decodes it with the platform's default
        // charset.
        System.out.print(new String(java.nio.file.Files.readAllBytes(log.toPath())));
    }

    /** A camera frame the size of the screen with a QR code of text in its middle. */
    public static Bitmap qrFrame(int width, int height, String text) throws Exception {
        // QRCodeWriter returns a module matrix at least 200 by 200, larger if the text needs more
        // modules.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Starting all white makes every unset module, and the margin around the code, light.
        frame.eraseColor(Color.WHITE);
        // Centres the code: on a 1080 by 1920 screen with a 200 by 200 matrix, left is 440 and top
        // is 860. A frame smaller than the matrix makes these negative, and setPixel then throws.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // get(x, y) is true for dark modules; only those are painted, black on the white
                // frame.
                if (code.get(x, y)) {
                    frame.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
        return frame;
    }
}
