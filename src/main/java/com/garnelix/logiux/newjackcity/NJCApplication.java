package com.garnelix.logiux.newjackcity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothStateChangedEvent;
import com.garnelix.logiux.newjackcity.logging.CrashlyticsLogHook;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.ue.avs.auth.AuthorizationManager;
import com.garnelix.ue.avs.tools.AVSPrefs;
import com.garnelix.ue.centurion.CenturionConfig;
import com.garnelix.ue.centurion.SimpleDeviceFactory;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The app process. Holds the application context for code without one (getInstance()) and sets up,
 * once per process, what the screens expect to be ready: logging, preferences, analytics, the
 * voice-assistant account store and sign-in, the speaker layer (device and receiver managers and
 * the BLE, classic Bluetooth and Wi-Fi discoverers), the fonts, and the Bluetooth on/off events
 * that the pairing screens wait for.
 */
public class NJCApplication extends Application {

    private static final String DEFAULT_FONT_PATH = "fonts/Roboto-Regular.ttf";

    private static NJCApplication sInstance;

    public static NJCApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        FireLog.installHook(new CrashlyticsLogHook());
        FireLog.i(this, "Application start.");

        Prefs.init(this);

        AnalyticsManager.init();
        // Analytics run only with the user's consent, which is kept across starts.
        if (Prefs.get().isShareAnalyticsDataEnabled()) {
            AnalyticsManager.get().enableAnalytics(this);
        }

        AVSPrefs.init(this);
        AuthorizationManager.init(this);

        // Speaker layer logs go through FireLog like the app's own.
        new CenturionConfig.Builder()
                .deviceFactory(new SimpleDeviceFactory())
                .setEnableLog(true)
                .setLogHook((priority, tag, message, throwable) -> FireLog.log(priority, tag, message, null, throwable))
                .build()
                .init(this)
                .subscribe(ignored -> FireLog.i(this, "Speaker layer ready."),
                        error -> FireLog.e(this, error, "Speaker layer failed to start."));

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(DEFAULT_FONT_PATH)
                        .setFontAttrId(io.github.inflationx.calligraphy3.R.attr.fontPath)
                        .build()))
                .build());

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    NJCEventBus.get().post(new BluetoothStateChangedEvent(state == BluetoothAdapter.STATE_ON));
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
