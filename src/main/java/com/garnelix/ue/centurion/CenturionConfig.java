package com.garnelix.ue.centurion;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.grouping.ReceiverManager;
import com.garnelix.ue.centurion.grouping.RecieverDeviceFactory;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.wifi.WiFiDiscoverer;

import rx.Observable;

/**
 * Configuration class used to build Centurion SDK structure
 */
public class CenturionConfig {

    /**
     * Assigned only when the observable from init is subscribed, so get() returns null before
     * that.
     */
    private static CenturionConfig mCenturionConfig;
    private IDeviceFactory mDeviceFactory;
    private boolean mEnableLog;
    private ILogHook mHook;

    private CenturionConfig(){}

    public static CenturionConfig get(){
        return mCenturionConfig;
    }

    /**
     * Flag showing if log from Centurion SDK should be enabled
     * @return true if it is enabled and false if opposite.
     */
    public boolean isLogEnabled(){
        return mEnableLog;
    }

    /**
     * Hook interface which can be used to route Centurion SDK logs directly to the host application
     * @return  Hook interface implementation or null in case it was not set in builder during CenturionSDK startup
     */
    public ILogHook getLogHook(){
        return mHook;
    }

    /**
     * Nothing runs until the result is subscribed. A missing device factory makes
     * DeviceManager.init throw inside the stream. A second init is logged and ignored by
     * DeviceManager.
     */
    public Observable<Void> init(Context context){
        Preconditions.checkNotNull(context);

        return Observable.defer(() -> {
            // Assigned before the managers initialise, so get() is already non-null while they
            // start.
            mCenturionConfig = this;

            DeviceManager.getInstance().init(context, mDeviceFactory);
            ReceiverManager.getInstance().init(context, new RecieverDeviceFactory());

            BLEDiscoverer.getInstance().init(context);
            SPPDiscoverer.getInstance().init(context);
            WiFiDiscoverer.getInstance().init(context);

            // Emits a single null and completes once every manager and discoverer has initialised.
            return Observable.just(null);
        });
    }

    /**
     * Builder
     */
    public static class Builder{
        /**
         * Every setter changes this one instance, and build() returns it, so setters called after
         * build() still affect the result.
         */
        CenturionConfig mConfig = new CenturionConfig();

        /**
         * Providing Implementation of {@link IDeviceFactory}
         * @param factory - factory implementation
         */
        public Builder deviceFactory(IDeviceFactory factory){
            mConfig.mDeviceFactory = factory;
            return this;
        }

        /**
         * Setup flag allowing to log from Centurion SDK
         * @param enableLog
         */
        public Builder setEnableLog(boolean enableLog){
            mConfig.mEnableLog = enableLog;

            return this;
        }

        /**
         * Set log hook which will be used to send logs directly to the Host application
         * @param hook implementation
         */
        public Builder setLogHook(ILogHook hook){
            mConfig.mHook = hook;

            return this;
        }

        public CenturionConfig build(){
            return mConfig;
        }
    }
}
