// Stand-in for Huawei ScanKit's RemoteView, the camera scanning view. The camera is a device and is not
// rebuilt: onCameraFrame stands for it handing the view a frame. While started and resumed, the view
// decodes the part of the frame inside its bounding box with ZXing and hands the codes found to its callback.
// As an activity's lifecycle goes, it resumes only once started, and once destroyed it starts no more.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.Collections;

public class RemoteView extends FrameLayout {
    private final Rect boundingBox;
    private OnResultCallback callback;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;

    private RemoteView(Builder builder) {
        super(builder.context);
        this.boundingBox = builder.boundingBox;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        started = !destroyed;
    }

    public void onResume() {
        resumed = started;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        destroyed = true;
        started = false;
        resumed = false;
    }

    /** The camera hands the view a frame; every format is read (the plugin asks for 8191, all of them). */
    public void onCameraFrame(Bitmap frame) {
        if (!started || !resumed || callback == null) {
            return;
        }
        Rect area = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        if (boundingBox != null && !area.intersect(boundingBox)) {
            return;
        }
        int[] pixels = new int[area.width() * area.height()];
        frame.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(area.width(), area.height(), pixels)));
        Result[] found;
        try {
            found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            return;
        }
        HmsScan[] scans = new HmsScan[found.length];
        for (int i = 0; i < found.length; i++) {
            scans[i] = new HmsScan(found[i].getText());
        }
        callback.onResult(scans);
    }

    public static class Builder {
        private Context context;
        private Rect boundingBox;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(this);
        }
    }
}
