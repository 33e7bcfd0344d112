package com.garnelix.ue.centurion.utils;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/** The runtime permissions that finding and talking to a speaker over Bluetooth needs on this SDK. */
	public static List<String> getBluetoothPermissions() {
		List<String> permissions = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.BLUETOOTH_SCAN);
			permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return permissions;
	}
}
