// Stand-in for Huawei ScanKit's OnResultCallback: receives the codes RemoteView finds.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
