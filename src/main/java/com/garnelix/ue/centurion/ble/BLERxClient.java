/*
 * Holds one process-wide RxBleClient. The first init creates it and routes RxAndroidBle
 * debug-level logging into LogUtils, and later init calls leave it unchanged. get() returns null
 * until init has run.
 */
package com.garnelix.ue.centurion.ble;

import android.content.Context;

import com.garnelix.ue.centurion.utils.LogUtils;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.internal.RxBleLog;

public class BLERxClient {

    private static RxBleClient mInstance = null;

    public static RxBleClient get() {
        return mInstance;
    }

    public static synchronized void init(Context context) {
        if (mInstance == null) {
            mInstance = RxBleClient.create(context);
            RxBleLog.setLogLevel(RxBleLog.DEBUG);
            RxBleLog.setLogger((level, tag, msg) -> LogUtils.log(level, tag, msg, null));
        }
    }
}
