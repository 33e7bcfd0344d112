/*
 * Drives the Bluetooth permission step of setup. It checks each permission from PermissionUtils
 * through the view and asks the view to request them when any is missing. The outcome becomes a
 * BluetoothPermissionsAgreedEvent or a BluetoothPermissionsDeniedEvent on the app event bus. A
 * request started by onAllowPermissions is answered later through onRequestPermissionsResult,
 * matched by REQUEST_CODE_BLUETOOTH_PERMISSIONS.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPermissionsAgreedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPermissionsDeniedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.QuitSetupEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IBluetoothPermissionsPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IBluetoothPermissionsView;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.utils.PermissionUtils;

import java.util.List;

public class BluetoothPermissionsPresenter extends Presenter<IBluetoothPermissionsView> implements IBluetoothPermissionsPresenter{
    public static final int REQUEST_CODE_BLUETOOTH_PERMISSIONS = 100;
    private List<String> permissions;

    public BluetoothPermissionsPresenter(){
        permissions = PermissionUtils.getBluetoothPermissions();
    }

    @Override
    public void onAllowPermissions() {
        // When every permission is already granted, no dialog is shown and agreement is posted at
        // once, which also happens for an empty list. Otherwise the whole list is requested,
        // granted entries included.
        if(!areAllPermissionsGranted()){
            String[] permissionArray = new String[permissions.size()];
            mView.requestPermissions(permissions.toArray(permissionArray), REQUEST_CODE_BLUETOOTH_PERMISSIONS);
        } else {
            NJCEventBus.get().post(new BluetoothPermissionsAgreedEvent());
        }
    }

    @Override
    public void onQuitSetup() {
        NJCEventBus.get().post(new QuitSetupEvent());
    }

    @Override
    public void onHelpPressed() {
        mView.showHelp(DeviceModelID.BROOKLYN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result can arrive after the view has been detached, and the grant check below needs
        // mView, so the call is dropped.
        if(mView == null) {
            return;
        }

        switch (requestCode){
            case REQUEST_CODE_BLUETOOTH_PERMISSIONS:
                // The passed arrays are not read; each permission is checked again through the
                // view, so a single denial posts the denied event.
                if(areAllPermissionsGranted()){
                    NJCEventBus.get().post(new BluetoothPermissionsAgreedEvent());
                } else {
                    FireLog.e(this, "Location Permission not granted");
                    NJCEventBus.get().post(new BluetoothPermissionsDeniedEvent());
                }
        }
    }

    private boolean areAllPermissionsGranted(){
        for(String permission : permissions){
            if(!mView.arePermissionsGranted(permission)){
                return false;
            }
        }
        return true;
    }
}
