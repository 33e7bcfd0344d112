/*
 * Runs a background media-browser service that drives voice requests to a voice service through a
 * shared AVSController and mirrors its music playback in a media session. Once an access token
 * arrives, the controller is built with a product id and serial number taken from the connected
 * speaker or from the phone. A voice trigger event or an expect-speech directive then moves a
 * small state machine from IDLE through BEFORE_RECORDING to RECORDING, optionally opening a
 * Bluetooth SCO link and playing a start tone before recording begins. Request callbacks drop the
 * state back to IDLE, and a speech timeout forces recording to stop. Playback observer events set
 * the session state, the foreground notification and the wake and Wi-Fi locks, while debounced
 * media buttons become playback actions run on worker threads. Receivers for noisy audio,
 * connectivity, locale and SCO state are registered during the service's life and removed in
 * onDestroy.
 */
package com.garnelix.logiux.newjackcity.services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.avs.AlertManagerFactory;
import com.garnelix.logiux.newjackcity.avs.AlexaConstants;
import com.garnelix.logiux.newjackcity.avs.AlexaDeviceAuthData;
import com.garnelix.logiux.newjackcity.avs.AlexaDeviceConstants;
import com.garnelix.logiux.newjackcity.avs.CenturionDeviceAlertsCache;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaLocaleChangedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaPermissionsRequestEvent;
import com.garnelix.logiux.newjackcity.helper.AlexaNotificationHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.avs.audio.AudioStreamAnalyzer;
import com.garnelix.ue.avs.audio.OnVolumeChangedListener;
import com.garnelix.ue.avs.audio.PlaybackObserver;
import com.garnelix.ue.avs.auth.AccessTokenListener;
import com.garnelix.ue.avs.auth.AlexaDeviceInfoProvider;
import com.garnelix.ue.avs.auth.AuthorizationManager;
import com.garnelix.ue.avs.config.DeviceConfig;
import com.garnelix.ue.avs.http.AVSClientFactory;
import com.garnelix.ue.avs.interfaces.IOutputDeviceInfoProvider;
import com.garnelix.ue.avs.lib.v20160207.AVSAudioPlayerFactory;
import com.garnelix.ue.avs.lib.v20160207.AVSController;
import com.garnelix.ue.avs.lib.v20160207.DialogRequestIdAuthority;
import com.garnelix.ue.avs.lib.v20160207.EndOfSpeechListener;
import com.garnelix.ue.avs.lib.v20160207.ExpectSpeechListener;
import com.garnelix.ue.avs.lib.v20160207.INotificationIndicatorListener;
import com.garnelix.ue.avs.lib.v20160207.ISCOStatus;
import com.garnelix.ue.avs.lib.v20160207.PlaybackAction;
import com.garnelix.ue.avs.lib.v20160207.RecordingStateListener;
import com.garnelix.ue.avs.lib.v20160207.RequestListener;
import com.garnelix.ue.avs.lib.v20160207.StopCaptureListener;
import com.garnelix.ue.avs.lib.v20160207.message.request.Event;
import com.garnelix.ue.avs.lib.v20160207.message.response.Directive;
import com.garnelix.ue.avs.tools.CSVLogger;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.VoiceTriggerEvent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * Implements the controller's listener interfaces so that one object receives speech, recording,
 * volume, SCO-readiness, audio focus and notification callbacks; several of those callbacks have
 * empty bodies and do nothing.
 */
public class AlexaService extends MediaBrowserServiceCompat
        implements ExpectSpeechListener, EndOfSpeechListener, RecordingStateListener, StopCaptureListener, OnVolumeChangedListener, AudioStreamAnalyzer.OnNoiseFloorCalculatedListener,
        AVSController.OnEventSendListener, //
        AudioManager.OnAudioFocusChangeListener, ISCOStatus, INotificationIndicatorListener {

    /**
     * Minimum interval between media button actions (msec)
     */
    private static final long SKIP_AVRCP_TIMEOUT = 1000;

    private static final String TAG = "AlexaService";
    /**
     * Notification id passed to startForeground when playback metadata is ready; the field is
     * public and not final.
     */
    public static int FOREGROUND_SERVICE = 101;
    /**
     * Returned by onBind for every bind intent, so bound clients can reach this service instance
     * through getService.
     */
    private final IBinder mAvsServiceBinder = new AvsServiceBinder();

    /**
     * Voice LED states
     */
    private static final byte LED_OFF = 0;
    /**
     * setVoiceLed compares only against LED_ON, so any other byte, LED_OFF included, stops the
     * device's voice assistant session.
     */
    private static final byte LED_ON = 1;

    /**
     * Volume values
     */
    private static final int DEFAULT_VOLUME = 3;
    /**
     * Returned by getSpeakerVolume when no device is connected or when reading the level fails.
     */
    private static final int NO_VOLUME_DATA = -1;
    /**
     * Reported by getSpeakerMaxVolume as the maximum level of a connected speaker.
     */
    private static final int MAX_SPEAKER_VOLUME_32 = 31;

    /**
     * Milliseconds between entering RECORDING and the forced stop; a recording that starts at t
     * fires the timeout at t + 7000 unless another state change clears it earlier.
     */
    private static final long SPEECH_TIME_OUT = 7000;

    /**
     * State of the voice request flow
     */
    private enum State {
        /**
         * Resting state, restored by finishProcessing or by recordingCompleted(false).
         */
        IDLE,
        /**
         * Set once a trigger or expect-speech is accepted, before the tone or SCO link; setState
         * leaves any pending timeout in place for it.
         */
        BEFORE_RECORDING,
        /**
         * Entered from the controller's recordingStarted callback and arms the speech timeout.
         */
        RECORDING,
        /**
         * Entered only from the timeout runnable; the expect-speech thread keeps waiting while the
         * state is RECOGNIZING.
         */
        RECOGNIZING
    }

    /**
     * Static, so the value persists across service instances in one process; it is read on the
     * expect-speech thread and in the media button callback.
     */
    private static State mState;
    /**
     * Updated on playback start and stop and on each accepted media key down; media button events
     * within SKIP_AVRCP_TIMEOUT of it go straight to the default handling.
     */
    private static long mLastPlaybackOperationTime;

    /**
     * Bound to timeoutThread's looper and used only for the speech timeout, which is why clearing
     * all its messages touches nothing else.
     */
    private Handler mSpeechHandler;

    // HandlerThread running the speech timeout
    HandlerThread timeoutThread = new HandlerThread("TimeoutThread", Thread.MAX_PRIORITY);

    /**
     * Created in initialize after the controller, so it stays null when the controller could not
     * be built.
     */
    private LockManager lockManager;

    private AudioManager mAudioManager;

    /**
     * Player for the error sounds; playSound replaces it on each call and its completion listener
     * nulls it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * The single metadata task in flight; a new URL or a stop cancels it.
     */
    private FetchMetadataTask mFetchMetadataTask;
    /**
     * Created at the end of initialize, so it is null until a token and device identity have been
     * obtained.
     */
    private MediaSessionCompat mMediaSessionCompat;

    // AvsController is responsible for Amazon Voice Services request processing
    private static AVSController mAvsController;

    static {
        // The state starts as IDLE when the class loads.
        mState = State.IDLE;
    }

    /**
     * Gain and transient loss toggle the controller's phone-call wait, and permanent loss runs
     * stop(), which interrupts everything and releases SCO and the locks. Other focus codes,
     * ducking included, are only logged. This listener takes effect once onRequestSuccess requests
     * focus with the service as listener.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        FireLog.i(this, "audio focus change:" + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                FireLog.i(this, "audio focus gain. resume audio");
                mAvsController.waitForPhoneCall(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                FireLog.i(this, "audio focus loss transient. pause audio");
                mAvsController.waitForPhoneCall(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                FireLog.i(this, "audio focus lost for long time. stop audio");
                stop();
                break;
        }
    }

    /**
     * Phone-only mode counts as connected with no device at all; otherwise a connected speaker is
     * required. The answer is reported to the controller through outputDeviceInfoProvider.
     */
    private boolean isDeviceConnected() {

        final Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        return Prefs.get().isAlexaWithoutSpeaker() || (connectedDevice != null);
    }

    /**
     * Every bind, whatever its intent, receives the local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mAvsServiceBinder;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        // Only this app's own package gets a browse root; a null root refuses the connection for
        // every other package.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        return null;
    }

    /**
     * There is nothing to browse, so the result is always null; the precondition checks throw
     * NullPointerException on null arguments.
     */
    @Override
    public void onLoadChildren(String parentId,
                               Result<List<MediaBrowserCompat.MediaItem>> result) {
        Preconditions.checkNotNull(parentId);
        Preconditions.checkNotNull(result);

        result.sendResult(null);
    }

    /**
     * A fresh player is created by each start() and released by its completion or error listener.
     */
    MediaPlayer startTonePlayer;
    /**
     * Guards the locale receiver so it is never registered twice, and unregistering an
     * unregistered receiver would throw IllegalArgumentException.
     */
    private boolean isLocaleReceiverRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();

        FireLog.i(this, "onCreate()");
        // The token callback either builds the controller through initialize or stops the service,
        // so mAvsController and mMediaSessionCompat can be null until it has run.
        AuthorizationManager.get().requestAccessToken(accessTokenListener, false);

        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive and the Handler needs a looper.
        this.timeoutThread.start();
        mSpeechHandler = new Handler(timeoutThread.getLooper());

        // Registers onVoiceTrigger for device voice trigger events.
        CenturionEventBus.get().register(AlexaService.this);
        // Registers onAlexaLocaleChangedEvent for changes to the locale preference.
        NJCEventBus.get().register(this);

        // The system locale receiver is needed only while the phone locale is in use;
        // onAlexaLocaleChangedEvent registers or removes it later.
        if (isUseSystemLocale()) {
            registerLocaleReceiver();
        }

        // The noisy and connectivity receivers are unregistered unconditionally in onDestroy, so
        // they must always be registered here.
        final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadPhoneReceiver, intentFilter);
        registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Turns the CSV logging used throughout this class on or off from the preference.
        CSVLogger.setEnabled(Prefs.get().isAlexaLogsEnabled());
    }

    /**
     * Idempotent; the flag makes repeated calls harmless.
     */
    private void registerLocaleReceiver() {
        if (!isLocaleReceiverRegistered) {
            registerReceiver(mLocaleChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            isLocaleReceiverRegistered = true;
        }
    }

    /**
     * Idempotent counterpart; it only unregisters after a successful register.
     */
    private void unregisterLocaleReceiver() {
        if (isLocaleReceiverRegistered) {
            unregisterReceiver(mLocaleChangedReceiver);
            isLocaleReceiverRegistered = false;
        }
    }

    /**
     * Chooses between the system locale and the preference tag for the controller.
     */
    private boolean isUseSystemLocale() {
        return Prefs.get().isUsePhoneLocale();
    }

    @Override
    public void onDestroy() {
        FireLog.i(this, "onDestroy()");

        // Drops any audio focus held by this listener and closes SCO, which also puts the audio
        // mode back to normal.
        if (getAudioManager() != null) {
            getAudioManager().abandonAudioFocus(this);
            stopBluetoothSco();
        }

        // Removes the playback notification along with the foreground state.
        stopForeground(true);

        unregisterLocaleReceiver();
        unregisterReceiver(mHeadPhoneReceiver);
        unregisterReceiver(mNetworkStateReceiver);
        // The SCO receiver is registered only by startBluetoothSco and removes itself after a
        // connect followed by a disconnect, so it may already be gone here.
        try {
            unregisterReceiver(mBluetoothScoReceiver);
        } catch (IllegalArgumentException e) {
            // the SCO receiver is not registered at this point
        }
        CenturionEventBus.get().unregister(AlexaService.this);
        NJCEventBus.get().unregister(this);

        // The session exists only if initialize completed.
        if (mMediaSessionCompat != null) {
            mMediaSessionCompat.release();
        }
        // Ends a waiting expect-speech thread so it does not start a recording after the service
        // is gone.
        if (expectSpeech.expectSpeechThread != null) {
            expectSpeech.expectSpeechThread.interrupt();
        }
        // The controller is static, so it is cleared to make the static media button helpers see
        // no controller once the service is destroyed.
        if (mAvsController != null) {
            mAvsController.interruptAll();
            mAvsController.shutdown(true);
            mAvsController = null;
        }
        if (lockManager != null) {
            lockManager.release();
        }
        // Quitting the looper discards any pending speech timeout.
        timeoutThread.quit();

        super.onDestroy();
    }

    /**
     * Builds the controller from the token and the device identity; any exception while creating
     * the config or the controller is logged and returns before locks, listeners or the media
     * session are set up.
     */
    private void initialize(String token, String productId, String dsn) {
        DeviceConfig deviceConfig;
        try {
            deviceConfig = new DeviceConfig(this,
                    productId,
                    dsn,
                    getLocale());

            mAvsController = new AVSController(this, this, this, new AVSAudioPlayerFactory(), new
                    AlertManagerFactory(), getAVSClientFactory(deviceConfig), DialogRequestIdAuthority.getInstance
                    (), this, outputDeviceInfoProvider, deviceConfig, this);

        } catch (Exception e) {
            FireLog.e(this, e, "Can't create AvsController");
            return;
        }
        // Must exist before the playback observer below can run, since onStart acquires locks
        // through it.
        lockManager = new LockManager(this);

        // Registers this service as SCO status source, so the controller asks isA2dpReady;
        // directive handling starts before the token is handed over.
        mAvsController.registerSCoStatusListener(this);
        mAvsController.startHandlingDirectives();

        mAvsController.onAccessTokenReceived(token);

        mAvsController.setOnVolumeChangedListener(this);

        // Playback start stamps the time for media key debouncing, fetches metadata for the
        // foreground notification, takes the locks once, activates the session and reports
        // PLAYING. Stop reports STOPPED, cancels the metadata fetch and leaves the foreground; the
        // locks stay held until stop() or onDestroy.
        mAvsController.addPlaybackObserver(new PlaybackObserver() {
            @Override
            public void onStart(String url, String token) {
                FireLog.i(AlexaService.this, "music started");
                mLastPlaybackOperationTime = System.currentTimeMillis();
            /* start foreground service if needed */
                startForegroundService(url);
            /* acquire WiFi and wake locks if needed */
                if (!lockManager.isLockAcquired()) {
                    lockManager.acquireLock();
                }

                mMediaSessionCompat.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onStop(String url, String token) {
                FireLog.i(AlexaService.this, "music stopped");
                mLastPlaybackOperationTime = System.currentTimeMillis();
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                if (mFetchMetadataTask != null) {
                    mFetchMetadataTask.cancel(true);
                }
                stopForeground(true);
            }
        });

        // Creating the session last means it is null if any earlier step threw.
        initMediaSession();
    }

    /**
     * Gives the controller connection and volume data: phone stream volume in phone-only mode,
     * otherwise the speaker level with a maximum of 31. The device model is always reported as 0.
     */
    private IOutputDeviceInfoProvider outputDeviceInfoProvider = new IOutputDeviceInfoProvider() {
        @Override
        public boolean isConnected() {
            return isDeviceConnected();
        }

        @Override
        public int getVolume() {
            return Prefs.get().isAlexaWithoutSpeaker() ? getPhoneVolume() : getSpeakerVolume();
        }

        @Override
        public int getMaxVolume() {
            return Prefs.get().isAlexaWithoutSpeaker() ? getPhoneMaxVolume() : getSpeakerMaxVolume();
        }

        @Override
        public int getDeviceModel() {
            return 0;
        }
    };

    /**
     * In phone-only mode the product id for model 0 and the app's DSN are used, and initialize
     * runs once the alerts cache has synchronized. Otherwise the speaker's serial number and
     * hardware info are zipped into one auth record, the product id comes from its hardware model
     * and the serial number serves as DSN. With no connected speaker nothing happens and the
     * controller is not built; a failed read is only logged.
     */
    private AccessTokenListener accessTokenListener = new AccessTokenListener() {
        @Override
        public void onAccessTokenReceived(String token) {
            if (Prefs.get().isAlexaWithoutSpeaker()) {
                final String productId = AlexaDeviceConstants.getProductId(0);
                final String dsn = AlexaDeviceInfoProvider.getDSN(NJCApplication.getInstance());
                FireLog.i(AlexaService.this, " productId: " + productId);
                CenturionDeviceAlertsCache.get().synchronizeAlerts((result) -> AlexaService.this.initialize(token, productId, dsn));
            } else {
                final Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();

                if (connectedDevice != null) {
                    Observable.zip(connectedDevice.getSerialNumber(), connectedDevice.getHardwareInfo(), AlexaDeviceAuthData::new)
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(authData -> {
                                String productId = AlexaDeviceConstants.getProductId(authData.hardwareInfo.getModel());
                                FireLog.i(AlexaService.this, "Device productId: " + productId);
                                AlexaService.this.initialize(token, productId, authData.serialNumber);
                            }, e -> {
                                FireLog.e(AlexaService.this, e, "Can't get Device serial number or hardware info");
                            });
                }
            }
        }

        @Override
        public void onAccessTokenFailed() {
            // Without a token the service cannot work, so it stops itself.
            FireLog.i(AlexaService.this, "no token, stop self");
            CSVLogger.log(TAG, "No token, stop self");
            stopSelf();
        }

    };

    /**
     * Caches the system audio service on first use.
     */
    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * Private helper taking a stream URL, unrelated to Context.startForegroundService(Intent).
     * Cancelling the previous task means only the latest URL's metadata reaches the session;
     * onPostExecute runs on the main thread and skips the notification when the metadata is null,
     * as it is after cancellation or once the context is gone.
     */
    private void startForegroundService(String url) {
        if (mFetchMetadataTask != null) {
            mFetchMetadataTask.cancel(true);
        }
        mFetchMetadataTask = new FetchMetadataTask(this) {
            @Override
            protected void onPostExecute(MediaMetadataCompat metadata) {
                if (metadata != null) {
                    mMediaSessionCompat.setMetadata(metadata);
                    // Start service in foreground to show in device notification and play in background
                    startForeground(FOREGROUND_SERVICE, AlexaNotificationHelper.from(AlexaService.this,
                            mMediaSessionCompat).build());
                }
            }
        };
        mFetchMetadataTask.execute(url);
    }

    private void initMediaSession() {
        // Media button intents are routed through the support library receiver, which later lands
        // in onStartCommand.
        final ComponentName mMediaButtonReceiverComponentName = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), TAG, mMediaButtonReceiverComponentName, null);

        mMediaSessionCompat.setCallback(mMediaSessionCallback);

        // Without these flags the session would receive neither media buttons nor transport
        // controls.
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);

        // Request code 0 and no flags; the pending intent broadcasts to MediaButtonReceiver.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        mMediaSessionCompat.setMediaButtonReceiver(pendingIntent);

        // MediaBrowserServiceCompat accepts the session token only once, so this runs once per
        // service instance.
        setSessionToken(mMediaSessionCompat.getSessionToken());
    }

    /**
     * The preference decides which source the controller gets at initialization.
     */
    private Locale getLocale() {
        return isUseSystemLocale() ? getSystemLocale() : getPrefsLocale();
    }

    /**
     * From API 24 the configuration holds a locale list and its first entry is taken; older
     * releases expose a single locale field.
     */
    private Locale getSystemLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    /**
     * The stored value is a BCP 47 tag, so "en-US" becomes language en with country US.
     */
    private Locale getPrefsLocale() {
        return Locale.forLanguageTag(Prefs.get().getAlexaLocale());
    }

    // true while the SCO channel is not connected
    private boolean isScoDisconnected = true;

    /**
     * The controller treats A2DP as ready whenever SCO is not connected; only the SCO receiver's
     * CONNECTED branch makes this false.
     */
    @Override
    public boolean isA2dpReady() {
        FireLog.i(this, "is a2dp ready: " + isScoDisconnected);
        return isScoDisconnected;
    }

    private AVSClientFactory getAVSClientFactory(DeviceConfig deviceConfig) {
        return new AVSClientFactory(deviceConfig);
    }

    /**
     * Passes media button intents to the session and ignores other intents. START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        return START_STICKY;
    }

    /**
     * Three cases: pending or active speech is stopped and the controller is told a speech request
     * began; playing music only triggers that notice; otherwise the service requests music focus
     * with no listener. The callback always runs afterwards, synchronously, whichever branch was
     * taken.
     */
    private void stopAudio(final MusicStopListener player) {
        FireLog.i(this, "stop audio");
        FireLog.i(this, "is speaking: " + (mAvsController.hasContentToSpeak() || mAvsController.isSpeaking()));
        FireLog.i(this, "is playing: " + mAvsController.isPlaying());

        if (mAvsController.hasContentToSpeak() || mAvsController.isSpeaking()) {
            FireLog.i(this, "stopAudio - speaking");
            mAvsController.stopSpeechRequest(); //stop current player
            mAvsController.onSpeechRequestStarted();
        } else if (mAvsController.isPlaying()) {
            FireLog.i(this, "stopAudio - playing");
            mAvsController.onSpeechRequestStarted();
        } else if (!mAvsController.isPlaying()) { // if not playing music then request audio focus
            FireLog.i(this, "stopAudio - remove player callback");
            getAudioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        player.onMusicStopped();
    }

    /**
     * Starts or stops the voice assistant session on the connected speaker, on background
     * schedulers; with no device it does nothing, and results are only logged.
     */
    private void setVoiceLed(byte value) {
        Device connectedDevice = getCurrentDevice();

        if (connectedDevice != null) {
            if (LED_ON == value) {
                connectedDevice.startVoiceAssistantSession()
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .subscribe(ret -> {
                            FireLog.i(this, "startVoiceAssistantSession()");
                        }, e -> {
                            FireLog.e(this, e, "Failed to startVoiceAssistantSession");
                        });
            } else {
                connectedDevice.stopVoiceAssistantSession()
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .subscribe(ret -> {
                            FireLog.i(this, "stopVoiceAssistantSession()");
                        }, e -> {
                            FireLog.e(this, e, "Failed to stopVoiceAssistantSession");
                        });
            }
        }
    }

    private Device getCurrentDevice() {
        return DeviceManager.getInstance().getConnectedDevice();
    }

    /**
     * SCO is skipped in phone-only mode, when HFP is off in preferences, or when the SCO channel
     * is already on; for example, a speaker with HFP enabled and SCO off returns false and the
     * caller opens SCO.
     */
    private boolean isNeedSkipScoStarting() {
        return Prefs.get().isAlexaWithoutSpeaker() || !isHfpSupported() || isScoChannelOpen();
    }

    private boolean isHfpSupported() {
        return Prefs.get().isUseHfp();
    }

    private boolean isScoChannelOpen() {
        return getAudioManager().isBluetoothScoOn();
    }

    /**
     * Connection to bluetooth device from tablet/phone device via SCO channel.
     */
    public void startBluetoothSco() {
        // When SCO is already on nothing happens, so callers check isNeedSkipScoStarting first.
        // The receiver is registered before starting SCO so the CONNECTED update, which then
        // starts the tone and recording, is not missed.
        if (!isScoChannelOpen()) {
            FireLog.i(this, "startBluetoothSco");
            CSVLogger.log(TAG, "Start Bluetooth Sco");
            isScoDisconnected = true;
            registerReceiver(mBluetoothScoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            getAudioManager().startBluetoothSco();
        }
    }

    // connect/disconnect from SCO channel
    final BroadcastReceiver mBluetoothScoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which matches neither branch and is ignored.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            FireLog.i(AlexaService.this, "bluetooth state = " + state);

            // SCO is ready, so the start tone and then recording begin through start().
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                isScoDisconnected = false;
                start();
            } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == state) {
                // The receiver unregisters itself only after having seen a connect; a disconnect
                // that arrives first leaves it registered, and onDestroy then tolerates either
                // case.
                if (!isScoDisconnected) {
                    FireLog.i(AlexaService.this, "sco unregistered");
                    unregisterReceiver(this);
                }
                isScoDisconnected = true;
                FireLog.i(AlexaService.this, "sco disconnected");
            }
        }
    };

    /**
     * Safe to call repeatedly: SCO is stopped only when on, while the audio mode is reset to
     * normal every time.
     */
    public void stopBluetoothSco() {
        CSVLogger.log(TAG, "Stop Bluetooth Sco");
        if (getAudioManager().isBluetoothScoOn()) {
            FireLog.i(this, "stopBluetoothSco");
            getAudioManager().stopBluetoothSco();
        }
        getAudioManager().setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Clears the microphone mute set by start() before recording. A call during an active
     * recording only logs, so the voice LED and recording start at most once per request.
     */
    private void handleVoiceInput() {
        FireLog.i(this, "Handle voice input");
        CSVLogger.log(TAG, "Handle voice input");
        mAvsController.onUserActivity();
        if (getAudioManager().isMicrophoneMute()) {
            getAudioManager().setMicrophoneMute(false);
        }
        if (!mAvsController.isRecording()) {
            setVoiceLed(LED_ON);
            startRecording();
        } else {
            FireLog.i(this, "Recording now");
        }
    }

    /**
     * Mutes the microphone, plays the start tone and starts recording from the player's prepared
     * listener via handleVoiceInput, which unmutes the microphone.
     */
    private void start() {
        FireLog.i(this, "is bluetooth sco on: " + isScoChannelOpen());
        //disabling microphone
        getAudioManager().setMicrophoneMute(true);

        // The descriptor is closed right after setDataSource.
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alexa_rec_start);
        startTonePlayer = new MediaPlayer();
        startTonePlayer.setVolume(1, 1);
        // Each tone player releases itself, so start() never keeps a reference for reuse.
        startTonePlayer.setOnCompletionListener(MediaPlayer::release);
        startTonePlayer.setOnErrorListener((mp, what, extra) -> {
            FireLog.i(AlexaService.this, "StartToneplayer error: " + what + " extra: " + extra);
            mp.release();
            return false;
        });
        startTonePlayer.setOnPreparedListener(mp -> {
            FireLog.i(AlexaService.this, "on prepared, starting audio record");
            handleVoiceInput();
        });
        try {
            startTonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd
                    .getLength());
            afd.close();
            // The tone goes to the call stream while SCO is on so that it reaches the headset; the
            // stream type must be set before prepare.
            if (isScoChannelOpen()) {
                startTonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                startTonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            startTonePlayer.prepare();
            startTonePlayer.start();
        } catch (IOException e) {
            // The exception is only printed; the prepared listener does not fire, so recording
            // does not start.
            e.printStackTrace();
        }
    }

    /**
     * The request listener ends every request: success turns the LED off, closes the speech
     * request, requests music focus with this service as listener and finishes processing. No
     * content does the same without the focus request. An error also interrupts a running
     * recording and plays the internet message when there is no connected network, or the generic
     * error sound otherwise.
     */
    private void startRecording() {
        FireLog.i(this, "startRecording");
        CSVLogger.log(TAG, "Starting Recording");
        RequestListener requestListener = new RequestListener() {

            @Override
            public void onRequestSuccess() {
                FireLog.i(AlexaService.this, "onRequestSuccess");

                completeSpeechRequest();

                int status = getAudioManager().requestAudioFocus(AlexaService.this, AudioManager
                        .STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                FireLog.i(AlexaService.this, "requested audio focus: " + status);

                finishProcessing();
            }

            @Override
            public void onRequestNoContent() {
                FireLog.i(AlexaService.this, "onRequestNoContent");
                completeSpeechRequest();
                finishProcessing();
            }

            @Override
            public void onRequestError(Exception e) {
                FireLog.e(AlexaService.this, e, "onRequestError");
                completeSpeechRequest();
                interruptRecordingIsNeed();
                finishProcessing();

                if (!hasInternet()) {
                    playInternetErrorSound();
                } else {
                    playErrorSound();
                }
            }
        };

        /* call this before recording */
        mAvsController.onSpeechRequestStart();
        // The service supplies the recording-state, end-of-speech and stop-capture listeners
        // itself.
        mAvsController.startRecording(this, this, this, requestListener, true);
    }

    /**
     * Voice LED off first, then the controller is told the speech request has ended.
     */
    private void completeSpeechRequest() {
        setVoiceLed(LED_OFF);
        mAvsController.onSpeechRequestEnd();
    }

    /**
     * Only interrupts when a recording is still running.
     */
    private void interruptRecordingIsNeed() {
        if (mAvsController.isRecording()) {
            mAvsController.interruptRecording();
        }
    }

    /**
     * No active network counts as no internet.
     */
    private boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void playErrorSound() {
        FireLog.i(this, "playErrorSound");
        playSound(R.raw.alexa_error);
    }

    private void playInternetErrorSound() {
        FireLog.i(this, "playInternetErrorSound");
        playSound(R.raw.alexa_internet_msg);
    }

    private synchronized void playSound(int resId) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setVolume(1, 1);

        if (isScoChannelOpen()) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        mMediaPlayer.setOnCompletionListener(mp -> {
            mMediaPlayer.release();
            mMediaPlayer = null;
        });

        try {
            mMediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() +
                    "/" + resId));

            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FireLog.i(this, "Media Player start playback");
    }

    @Override
    public void onNoiseFloorCalculated(double floor) {
    }

    /**
     * A server-side end of speech uses the same stop path as the timeout.
     */
    @Override
    public void onStopCaptureDirective() {
        CSVLogger.log(TAG, "EoS by StopCapture Directive");
        onRecordingStopAction();
    }

    /**
     * Moving to RECORDING arms the speech timeout.
     */
    @Override
    public void recordingStarted() {
        CSVLogger.log(TAG, "Recording Started");
        setState(State.RECORDING);
    }

    /**
     * SCO is closed first. When recording completed, the stop tone plays after a 50 ms pause and
     * the state is left unchanged until finishProcessing; when it did not, the state returns to
     * IDLE, which cancels the timeout.
     */
    @Override
    public void recordingCompleted(boolean completed) {
        CSVLogger.log(TAG, "Recording Completed");
        FireLog.i(this, "Recording Completed");

        stopBluetoothSco();

        if (completed) {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alexa_stop);
            try {
                // The pause blocks whichever thread delivered this callback.
                Thread.sleep(50); // short pause before the stop tone
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MediaPlayer tonePlayer = new MediaPlayer();
            tonePlayer.setVolume(1, 1);

            if (isScoChannelOpen()) {
                tonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                tonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            // The player releases itself when done or on error, since no field keeps it.
            tonePlayer.setOnCompletionListener(mp -> tonePlayer.release());

            tonePlayer.setOnErrorListener((mp, what, extra) -> {
                tonePlayer.release();
                return false;
            });
            try {
                tonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                tonePlayer.prepare();
                tonePlayer.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            setState(AlexaService.State.IDLE);
        }
    }

    /**
     * Common tail of every request outcome: SCO closed, state IDLE with the timeout cancelled,
     * then the controller is told processing finished.
     */
    public void finishProcessing() {
        stopBluetoothSco();
        setState(State.IDLE);
        mAvsController.processingFinished();
    }

    /**
     * Switches the service state and starts or stops the speech timeout accordingly
     */
    private void setState(State state) {
        FireLog.i(this, "setState -> " + state.name());
        CSVLogger.log(TAG, "New Service state is " + state.name());
        mState = state;

        // RECORDING re-arms the timeout from zero, RECOGNIZING and IDLE cancel it, and
        // BEFORE_RECORDING keeps whatever timer is pending.
        switch (state) {
            case RECORDING:
                startSpeechTimeout();

                break;
            case RECOGNIZING:
                stopSpeechTimeout();

                break;
            case BEFORE_RECORDING:
                break;
            default:
                stopSpeechTimeout();
                break;
        }
    }

    /**
     * A null token clears every callback and message, and this handler carries nothing but the
     * timeout.
     */
    private void stopSpeechTimeout() {
        mSpeechHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Clearing first keeps a single pending timeout. The runnable runs on timeoutThread: it
     * switches to RECOGNIZING, which cancels nothing further, and stops recording.
     */
    private void startSpeechTimeout() {
        mSpeechHandler.removeCallbacksAndMessages(null);
        Runnable run = () -> {
            FireLog.i(AlexaService.this, "SpeechTimeout");
            CSVLogger.log(TAG, "EoS by timeout");
            setState(State.RECOGNIZING);
            onRecordingStopAction();
        };
        mSpeechHandler.postDelayed(run, SPEECH_TIME_OUT);
    }

    /**
     * Stops SCO and the recording only when one is running; the audio mode is reset to normal in
     * every case.
     */
    private void onRecordingStopAction() {
        if (mAvsController.isRecording()) {
            FireLog.i(this, "onRecordingStopAction");
            stopBluetoothSco();
            mAvsController.stopRecording();
        }
        getAudioManager().setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Keeps at most one waiting thread, which starts a follow-up recording once the current
     * interaction has ended.
     */
    private class ExpectSpeechHandler {
        Thread expectSpeechThread;

        void handleExpectSpeech(Directive directive) {
            FireLog.i(AlexaService.this, "handle expect speech: " + directive.getRawMessage());

            // A newer directive replaces an older wait.
            if (expectSpeechThread != null && expectSpeechThread.isAlive()) {
                FireLog.i(AlexaService.this, "interrupt old expect speech thread");
                expectSpeechThread.interrupt();
            }

            expectSpeechThread = new Thread() {
                @Override
                public void run() {
                    // Polls every 500 ms while recognizing, recording, speaking or holding queued
                    // speech; speech lasting 1.2 s keeps it sleeping for about three rounds.
                    while (AlexaService.State.RECOGNIZING.equals(mState) || mAvsController.isRecording() || mAvsController
                            .isSpeaking() || mAvsController.hasContentToSpeak()) {
                        try {
                            FireLog.i(AlexaService.this, "sleeping expect thread: ");
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // keep the interrupted flag for the check below
                            interrupt();
                            break;
                        }
                    }

                    // An interrupt during the wait ends the thread without recording.
                    if (isInterrupted()) {
                        FireLog.i(AlexaService.this, "expect speech thread interrupted");
                        return;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Follows the trigger path without the permission check or music stop. The
                    // direct branch records without a start tone, while the SCO branch reaches
                    // start() through the receiver, which plays the tone first. Both run on this
                    // background thread.
                    mAvsController.onSpeechRequestStarted();
                    setState(AlexaService.State.BEFORE_RECORDING);
                    if (isNeedSkipScoStarting()) {
                        handleVoiceInput();
                    } else {
                        startBluetoothSco();
                    }
                }
            };

            expectSpeechThread.start();
        }
    }

    /**
     * One handler per service; onDestroy interrupts its thread.
     */
    ExpectSpeechHandler expectSpeech = new ExpectSpeechHandler();

    @Override
    public void onExpectSpeechDirective(Directive directive) {
        CSVLogger.log(TAG, "OnExpectSpeech");
        // Each directive restarts the wait through the handler.
        expectSpeech.handleExpectSpeech(directive);
    }


    /**
     * Next and previous go through musicButtonAction and share its control check.
     */
    private static void forwardsPlaybackAction() {
        musicButtonAction(PlaybackAction.NEXT);
    }

    private static void backwardsPlaybackAction() {
        musicButtonAction(PlaybackAction.PREVIOUS);
    }

    /**
     * Checks the control conditions before dispatch.
     */
    private static void playbackAction(PlaybackAction action) {
        if (!isCanControlMedia()) {
            return;
        }

        musicButtonAction(action);
    }

    /**
     * Media control is allowed only with a controller that has content to play and is neither
     * recording, speaking nor holding queued speech, so media keys are ignored during a voice
     * interaction.
     */
    private static boolean isCanControlMedia() {
        return mAvsController != null &&
                mAvsController.hasContentToPlay() &&
                !mAvsController.isRecording() &&
                !mAvsController.isSpeaking() &&
                !mAvsController.hasContentToSpeak();
    }

    /**
     * Marks user activity on the controller before the action is dispatched.
     */
    private static void musicButtonAction(PlaybackAction action) {
        if (!isCanControlMedia()) {
            return;
        }
        mAvsController.onUserActivity();
        musicButtonPressedEventHandler(action);
    }

    /**
     * Each action runs on its own new thread, off the caller's thread. The null check is repeated
     * there because onDestroy can clear the static controller in between.
     */
    private static void musicButtonPressedEventHandler(final PlaybackAction action) {
        new Thread() {
            @Override
            public void run() {
                if (mAvsController == null) {
                    return;
                }
                mAvsController.handlePlaybackAction(action);
            }
        }.start();
    }

    /**
     * End-of-speech notices need no action here; the stop-capture directive and the speech timeout
     * drive stopping.
     */
    @Override
    public void onAVSEndOfSpeech() {
    }

    @Override
    public void onLocalEndOfSpeech() {
    }

    /**
     * Notification indicator and event-send callbacks are ignored by this service.
     */
    @Override
    public void onClearNotifications() {
    }

    @Override
    public void onNewNotification() {
    }

    @Override
    public void onEventSend(Event event) {
    }

    @Override
    public void onQueuedNotifications() {
    }

    /**
     * Local binder giving in-process clients the service instance.
     */
    private class AvsServiceBinder extends Binder {
        public AlexaService getService() {
            return AlexaService.this;
        }
    }

    /**
     * Runs on the main thread. Missing permissions post a request event and drop the trigger, and
     * a busy recorder ignores it. Otherwise the state becomes BEFORE_RECORDING; active music is
     * stopped first, then the tone and recording start directly or after SCO connects. Example:
     * phone-only mode with music playing calls stopAudio and then start().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceTrigger(VoiceTriggerEvent event) {
        if (!isAllPermissionsGranted()) {
            requestVoiceRequestPermissions();
            return;
        }

        if (isCanRecord()) {
            CSVLogger.log(TAG, "BT Press Event (0x42C): is audio active" + getAudioManager().isMusicActive());
            FireLog.i(AlexaService.this, "BT Press Event (0x42C): is audio active" + getAudioManager().isMusicActive());

            setState(State.BEFORE_RECORDING);
            if (getAudioManager().isMusicActive()) {
                stopAudio(() -> {
                    if (isNeedSkipScoStarting()) {
                        start();
                    } else {
                        startBluetoothSco();
                    }
                });
            } else if (isNeedSkipScoStarting()) {
                start();
            } else {
                startBluetoothSco();
            }
        }
    }

    /**
     * An empty permission list counts as all granted.
     */
    private boolean isAllPermissionsGranted() {
        for (String perm : AlexaConstants.ALEXA_PERMISSIONS) {
            if (!isPermissionGranted(perm)) return false;
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install time, so they count as granted.
     */
    private boolean isPermissionGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestVoiceRequestPermissions() {
        NJCEventBus.get().post(new AlexaPermissionsRequestEvent());
    }

    /**
     * Recording is possible only with a controller that is not already recording; a refusal writes
     * the reason to the CSV log.
     */
    private boolean isCanRecord() {
        final boolean canRecord = mAvsController != null && !mAvsController.isRecording();

        CSVLogger.log(TAG, "isCanRecord = " + canRecord);

        if (!canRecord) {
            CSVLogger.log(TAG, "mAvsController = " + mAvsController);
            if (mAvsController != null) {
                CSVLogger.log(TAG, "isRecording() = " + mAvsController.isRecording());
            }
        }

        return canRecord;
    }

    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                final long time = System.currentTimeMillis();
                // Debounce: if the last operation was at 10,000 ms and a key arrives at 10,600 ms,
                // 600 < 1000 and the event goes to default handling untouched.
                final boolean isPreviousSkipSpecialTimeout = (time - mLastPlaybackOperationTime) < SKIP_AVRCP_TIMEOUT;
                final KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (ke == null || isPreviousSkipSpecialTimeout) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                final int keycode = ke.getKeyCode();
                final int action = ke.getAction();
                final int repeatCount = ke.getRepeatCount();

                // Only the first key down is handled here; key ups and auto-repeats fall through
                // to the default handling.
                if (repeatCount == 0 && action == KeyEvent.ACTION_DOWN) {
                    // The stamp is set before the switch, so even a key refused below restarts the
                    // debounce window.
                    mLastPlaybackOperationTime = time;

                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            FireLog.i(AlexaService.this, "forwardsPlaybackAction");
                            CSVLogger.log(TAG, "Forwards PlaybackAction");
                            forwardsPlaybackAction();
                            // The default handling also runs for next and previous; this callback
                            // overrides no transport methods, so it adds nothing.
                            return super.onMediaButtonEvent(mediaButtonEvent);
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            FireLog.i(AlexaService.this, "backwardsPlaybackAction");
                            CSVLogger.log(TAG, "Backwards PlaybackAction");
                            backwardsPlaybackAction();
                            return super.onMediaButtonEvent(mediaButtonEvent);
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            FireLog.i(TAG, "play pause action");
                            // handled like stop: pauses playback
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            // Returning false reports the key as unhandled when nothing is
                            // playing.
                            if (mAvsController == null || !mAvsController.isPlaying()) {
                                return false;
                            }
                            CSVLogger.log(TAG, "Pause PlaybackAction");
                            playbackAction(PlaybackAction.PAUSE);
                            FireLog.i(AlexaService.this, "stop action");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            // Pause also requires the IDLE state, so it is ignored during a voice
                            // request.
                            if (mAvsController == null ||
                                    !mAvsController.isPlaying() ||
                                    !mState.equals(State.IDLE)) {
                                return false;
                            }
                            FireLog.i(AlexaService.this, "pause action");
                            CSVLogger.log(TAG, "Pause PlaybackAction");
                            playbackAction(PlaybackAction.PAUSE);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            // Play is refused while already playing.
                            if (mAvsController == null || mAvsController.isPlaying()) {
                                return false;
                            }
                            FireLog.i(AlexaService.this, "play action");
                            CSVLogger.log(TAG, "Play PlaybackAction");
                            playbackAction(PlaybackAction.PLAY);
                            break;
                        default:
                            return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                }
            }
            // Handled play or pause cases also reach the default handling after their break.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    // Broadcast receiver for handling audio becoming noisy (e.g. headset unplugged)
    private BroadcastReceiver mHeadPhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops all controller activity and closes the down channel when output becomes noisy,
            // for example when a headset is unplugged.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                FireLog.i(AlexaService.this, "ACTION_AUDIO_BECOMING_NOISY - interrupt all AVS activities");
                stop();
                stopDownChannel();
            }
        }
    };

    /**
     * Nothing to close before the controller exists.
     */
    private void stopDownChannel() {
        if (mAvsController != null) {
            mAvsController.stopDownChannel();
        }
    }

    private BroadcastReceiver mLocaleChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system locale is forwarded only while the preference still selects the phone
            // locale.
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                if (isUseSystemLocale()) {
                    if (mAvsController != null) {
                        mAvsController.onLocaleChanged(getSystemLocale());
                    }
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaLocaleChangedEvent(AlexaLocaleChangedEvent event) {
        // Switching sources also registers or removes the system locale receiver, so only the
        // chosen source can change the controller's locale.
        if (isUseSystemLocale()) {
            registerLocaleReceiver();
            if (mAvsController != null) {
                mAvsController.onLocaleChanged(getSystemLocale());
            }
        } else {
            unregisterLocaleReceiver();
            if (mAvsController != null) {
                mAvsController.onLocaleChanged(getPrefsLocale());
            }
        }
    }

    private void stop() {
        // Without a controller there is nothing to stop, and the locks were never created.
        if (mAvsController == null) {
            return;
        }
        mAvsController.interruptAll();

        stopBluetoothSco();

        // Release wifi lock and wake lock
        if (lockManager != null) {
            lockManager.release();
        }
    }

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FireLog.i(AlexaService.this, "Network connectivity change");

            // Broadcasts without extras are ignored.
            if (intent.getExtras() != null) {
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();

                if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                    FireLog.i(AlexaService.this, "Network " + activeNetInfo.getTypeName() + " " +
                            "connected");
                    // With the controller built and the in-the-wild preference on, the connected
                    // speaker is sent forgetWifi(0), and the controller is told of the
                    // reconnection only if that succeeds; errors are dropped and, with no speaker,
                    // nothing happens.
                    if (mAvsController != null && Prefs.get().isAVSInWildEnabled()) {
                        Device d = DeviceManager.getInstance().getConnectedDevice();
                        if (d != null) {
                            d.forgetWifi(0)
                                    .subscribe(ret -> {
                                        mAvsController.onNetworkReconnected();
                                    }, error -> {
                                        //ignore
                                    });
                        }
                    }
                } else {
                    Boolean noConnection = Boolean.FALSE;
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        FireLog.i(AlexaService.this, "There's no network connectivity");
                    }
                }
            }
        }
    };

    /**
     * Playing advertises pause and anything else advertises play; both include the play/pause
     * toggle. Position -1 marks the position as unknown and speed 0 is passed with it.
     */
    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
        }

        playbackstateBuilder.setState(state, -1, 0);

        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * The controller's volume goes to the phone stream in phone-only mode, otherwise to the
     * speaker.
     */
    @Override
    public void onSpeakerVolumeChanged(int volume) {
        if (Prefs.get().isAlexaWithoutSpeaker()) {
            setPhoneVolume(volume);
        } else {
            setSpeakerVolume(volume);
        }
    }

    /**
     * FLAG_SHOW_UI shows the system volume panel; with a phone maximum of 15, a requested 20
     * becomes 3.
     */
    private void setPhoneVolume(int volume) {
        // Values above the phone's maximum fall back to the default volume
        if (volume > getPhoneMaxVolume()) {
            volume = DEFAULT_VOLUME;
        }
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager
                .FLAG_SHOW_UI);
    }

    /**
     * Sent to the connected speaker on background schedulers; with no speaker the request is
     * dropped.
     */
    protected void setSpeakerVolume(int volume) {
        Device connectedDevice = getCurrentDevice();
        if (connectedDevice != null) {
            connectedDevice.setVolumeLevel(volume)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(ret -> {
                        FireLog.i(AlexaService.this, "setVolumeLevel()");
                    }, e -> {
                        FireLog.e(AlexaService.this, e, "Failed to setVolumeLevel");
                    });
        }
    }

    /**
     * Blocks the calling thread until the device emits its level; an error, or anything but
     * exactly one value, is caught and yields -1.
     */
    private int getSpeakerVolume() {
        try {
            Device connectedDevice = getCurrentDevice();
            if (connectedDevice != null) {
                return connectedDevice.getVolumeLevel().toBlocking().single();
            }
        } catch (Exception e) {
            FireLog.e(AlexaService.this, e, "Failed to getSpeakerVolume");
        }
        return NO_VOLUME_DATA;
    }

    private int getPhoneMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int getPhoneVolume() {
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getSpeakerMaxVolume() {
        return MAX_SPEAKER_VOLUME_32;
    }

    /**
     * Callback run by stopAudio after it has handled current speech or music.
     */
    private interface MusicStopListener {

        void onMusicStopped();
    }

    /**
     * Holds the partial wake lock and Wi-Fi lock used during music playback.
     */
    private static class LockManager {

        private PowerManager.WakeLock wakeLock;
        private WifiManager.WifiLock wifiLock;
        private Context context;

        LockManager(Context context) {
            this.context = context;
        }

        /**
         * Only the wake lock is checked, so onStart decides on acquiring both from it.
         */
        boolean isLockAcquired() {
            return wakeLock != null && wakeLock.isHeld();
        }

        private boolean isWIfiLockAcquired() {
            return wifiLock != null && wifiLock.isHeld();
        }

        /**
         * A new wake lock object is created on every call, so callers check isLockAcquired first.
         * Both locks are not reference counted, so a single release frees them however often they
         * were acquired.
         */
        void acquireLock() {
            FireLog.i(this, "acquiring lock");
            final PowerManager powmgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powmgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();

            // The Wi-Fi lock is created only when none is held.
            if (!isWIfiLockAcquired()) {
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
            }
            FireLog.i(this, "acquired lock");
        }

        /**
         * Releases only the locks that are held, so it can be called repeatedly.
         */
        void release() {
            FireLog.i(this, "releasing lock");
            if (isLockAcquired()) {
                wakeLock.release();
            }
            if (isWIfiLockAcquired()) {
                wifiLock.release();
            }
            FireLog.i(this, "released lock");
        }
    }

    /**
     * Static with a weak context reference, so a pending task does not keep the service alive.
     */
    private static class FetchMetadataTask extends AsyncTask<String, Void, MediaMetadataCompat> {

        private final WeakReference<Context> mContext;

        public FetchMetadataTask(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected MediaMetadataCompat doInBackground(String... url) {
            // Only the first URL argument is used; a cancelled task yields null.
            MediaMetadataCompat metadata = getMetadataFromUrl(url[0]);
            return isCancelled() ? null : metadata;
        }

        /**
         * Defaults come from string resources; a non-empty artist replaces the display title and a
         * non-empty track title replaces the subtitle. For artist A and title T the notification
         * shows A over T. Any retrieval failure is logged and leaves the defaults.
         */
        private MediaMetadataCompat getMetadataFromUrl(String url) {
            Context context = mContext.get();
            if (context == null) {
                return null;
            }

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, context.getString(R.string.alexa_notification_title))
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, context.getString(R.string.alexa_notification_subtitle));

            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // The remote URL is opened with an empty header map.
                mediaMetadataRetriever.setDataSource(url, new HashMap<>());
                String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (!TextUtils.isEmpty(artist)) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, artist);
                }
                String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, title);
                }
            } catch (Exception e) {
                FireLog.e(this, e, "Can't fetch metadata from " + url);
            } finally {
                try {
                    // release is declared to throw IOException, so it is caught separately.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return builder.build();
        }
    }
}
