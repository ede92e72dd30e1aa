// Stand-in for Huawei ScanKit's HmsScan: one code found in a camera frame.
package com.huawei.hms.ml.scan;

public class HmsScan {
    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
