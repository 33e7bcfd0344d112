package com.garnelix.logiux.newjackcity.presenter.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDeepSleepEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter bound to one device address. While started, it keeps mDevice in step with connect,
 * disconnect and deep-sleep events for that address.
 */
public abstract class DeviceDependentPresenter<V extends IView> extends Presenter<V> {


    /**
     * Address of the device we're working with.
     */
    protected String mAddress;

    /**
     * Device having the same address.
     */
    protected Device mDevice;

    public DeviceDependentPresenter(@NonNull String address) {
        this.mAddress = address;
    }

    /*
         IPresenter implementation
     */

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        // Registering before the check means a connection made after the check still arrives as an
        // event.
        CenturionEventBus.get().register(this);
        checkConnectedDevice();
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        // No device events arrive once stopped, and mDevice keeps its last value.
        CenturionEventBus.get().unregister(this);
    }

    /*
        DeviceDependentPresenter implementation
     */

    @CallSuper
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerConnected(DeviceConnectedEvent event) {
        // Exact, case-sensitive match. Events for other devices are ignored.
        if (event.device.getAddress().equals(mAddress)) {
            mDevice = event.device;
            // mDevice is set before the callback, so getDevice() already returns the new device
            // inside onDeviceConnected.
            onDeviceConnected(event.device.getConnection().getConnectionType());
        }
    }

    @CallSuper
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerDisconnected(DeviceDisconnectedEvent event) {
        if (event.address.equals(mAddress)) {
            // Cleared before the callback, so getDevice() returns null inside
            // onDeviceDisconnected.
            mDevice = null;
            onDeviceDisconnected(event.connectionType);
        }
    }

    @CallSuper
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerEnterDeepSleep(DeviceDeepSleepEvent event) {
        if (event.address.equals(mAddress)) {
            // Deep sleep drops the device reference the same way a disconnect does.
            mDevice = null;
            onDeviceDeepSleep(event.connectionType);
        }
    }

    /**
     * Discovery never sets mDevice. Only a connect event or checkConnectedDevice does that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerFound(DeviceFoundEvent event) {
        if (event.discoveryInfo.getAddress().equals(mAddress)) {
            onDeviceFound(event.discoveryInfo);
        }
    }

    /**
     * Optional callback to receive notification when device we're working with connected.
     *
     * @param connectionType a connection type.
     */
    protected void onDeviceConnected(ConnectionType connectionType) {
        //Do nothing
    }

    /**
     * Optional callback to receive notification when device we're working with disconnected.
     *
     * @param connectionType a connection type.
     */
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        //Do nothing
    }

    /**
     * Optional callback to receive notification when device we're working with is in standby mode.
     *
     * @param connectionType a connection type.
     */
    protected void onDeviceDeepSleep(ConnectionType connectionType) {
        //Do nothing
    }

    /**
     * Called when the bound address is discovered. The device need not be connected yet.
     */
    protected void onDeviceFound(IDiscoveryInfo discoveryInfo){
        //Do nothing
    }

    /**
     * Sets the address of device we're working with.
     *
     * @param address device address.
     */
    public void setAddress(@NonNull String address) {
        this.mAddress = address;
        // Re-resolved at once, so mDevice never refers to the previous address's device.
        checkConnectedDevice();
    }

    /**
     * @return device address.
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * @return object representing actual device we're working with. can be {@code null}.
     */
    @Nullable
    public Device getDevice() {
        return mDevice;
    }

    /**
     * Performs check to assert is {@link DeviceManager} provides connection
     * to device having specified MAC address. If so we assign it to {@link #mDevice}.
     */
    protected void checkConnectedDevice() {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        // Only the single device from getConnectedDevice is considered. Any other address leaves
        // mDevice null.
        if (device != null && device.getAddress().equals(mAddress)) {
            mDevice = DeviceManager.getInstance().getConnectedDevice();
        } else {
            mDevice = null;
        }
    }
}
