/*
 * Static checks on the running phone and app that the scanner and the SDK make before they use
 * Bluetooth, plus the process-wide ignore-advertise switch that DiscoveryReceiver reads. Each
 * check asks the system at call time; nothing is cached.
 */
package com.dravanex.qnble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * The phone's answers about Bluetooth: support, adapter, permissions and location.
 */
public class BleUtils {

    /**
     * Set through QNBleApi.setIgnoreAdvertise; discovery then leaves out scales that only
     * advertise (broadcast scales).
     */
    private static volatile boolean ignoreAdvertise;

    /**
     * Takes effect for the next advertisement DiscoveryReceiver handles; a running scan does not
     * need restarting.
     */
    public static void setIgnoreAdvertise(boolean ignore) {
        ignoreAdvertise = ignore;
    }

    public static boolean isIgnoreAdvertise() {
        return ignoreAdvertise;
    }

    /**
     * True when the phone has the Bluetooth Low Energy feature.
     */
    public static boolean isSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The phone's Bluetooth adapter, or null when it has none.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Also null when the system has no Bluetooth service, as on a device without Bluetooth.
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * True when the adapter is on.
     */
    public static boolean isEnable(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        // False both when there is no adapter and when it is off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Android 12 (API 31) brought the Bluetooth scan and connect permissions, which replace the
     * location check for apps that target it; both the phone and the app must be at 31 or above.
     */
    public static boolean isRunOnAndroid12Mode(Context context) {
        // Example: a phone on API 33 running an app that targets API 30 is not in this mode, so
        // the legacy permissions and the location check still apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    /**
     * In Android 12 mode the scan and connect permissions, before it the Bluetooth and
     * Bluetooth admin permissions.
     */
    public static boolean hasBlePermission(Context context) {
        if (isRunOnAndroid12Mode(context)) {
            return isGranted(context, Manifest.permission.BLUETOOTH_SCAN)
                    && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        // Outside Android 12 mode the legacy Bluetooth permissions are checked, even on newer
        // phones.
        return isGranted(context, Manifest.permission.BLUETOOTH)
                && isGranted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    /**
     * Fine or coarse location; either lets a scan before Android 12 see devices.
     */
    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * True when the phone's location service is on.
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // isLocationEnabled exists from API 28; older phones count location as on when either the
        // GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
