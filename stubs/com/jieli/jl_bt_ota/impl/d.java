// Stand-in for the OTA library's update manager (the library can't be had here): a small working
// replacement with only the members this project calls. It keeps its options and Bluetooth
// callbacks; startOTA sends the firmware given through getBluetoothOption().a(byte[]) to the
// connected device through sendDataToDevice, one block per main-looper turn, reporting
// onStartOTA, onProgress(0, percent) after each block and onStopOTA, or onError with a code.
// The subclass supplies the Bluetooth link.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import a.a.a.b.a_2;
import a.a.a.b.f;
import a.a.a.c.b;

public abstract class d {
    /**
     * Error codes handed to onError: no connected device, no firmware, a block the link refused.
     */
    public static final int ERROR_NO_DEVICE = 0x1001;
    public static final int ERROR_NO_DATA = 0x1002;
    public static final int ERROR_SEND_FAILED = 0x1003;
    /**
     * Bytes handed to sendDataToDevice at a time; the link splits them further to its MTU.
     */
    private static final int BLOCK_SIZE = 256;

    protected Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<a_2> bluetoothCallbacks = new ArrayList<>();
    private b option = new b();
    private boolean inOta;

    public d(Context context) {
        this.context = context;
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    /**
     * Writes data to the device; false when it could not be written.
     */
    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void registerBluetoothCallback(a_2 callback) {
        if (callback != null && !bluetoothCallbacks.contains(callback)) {
            bluetoothCallbacks.add(callback);
        }
    }

    /**
     * Hands a connection change to every registered callback.
     */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        for (a_2 callback : new ArrayList<>(bluetoothCallbacks)) {
            callback.onConnection(device, status);
        }
    }

    /**
     * Data from the device. The replacement's update waits for no reply, so nothing reads it.
     */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
    }

    /**
     * The link's MTU changed. The link splits what it sends itself, so the blocks stay as they are.
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    /**
     * Replaces the options; a null one is ignored.
     */
    public void configure(b option) {
        if (option != null) {
            this.option = option;
        }
    }

    public b getBluetoothOption() {
        return option;
    }

    /**
     * True from a successful startOTA until the last block is sent or a block fails.
     */
    public boolean isOTA() {
        return inOta;
    }

    /**
     * Starts sending the firmware held by the options. The first block goes out on the next
     * main-looper turn, each further block on the turn after the one before.
     */
    public void startOTA(f callback) {
        if (getConnectedDevice() == null) {
            callback.onError(new a.a.a.c.j.a_2(ERROR_NO_DEVICE, "no connected device"));
            return;
        }
        byte[] firmware = option.getFirmware();
        if (firmware == null || firmware.length == 0) {
            callback.onError(new a.a.a.c.j.a_2(ERROR_NO_DATA, "no firmware data"));
            return;
        }
        inOta = true;
        callback.onStartOTA();
        final byte[] data = firmware.clone();
        handler.post(() -> sendBlock(data, 0, callback));
    }

    private void sendBlock(byte[] firmware, int offset, f callback) {
        BluetoothDevice device = getConnectedDevice();
        int end = Math.min(offset + BLOCK_SIZE, firmware.length);
        if (device == null || !sendDataToDevice(device, Arrays.copyOfRange(firmware, offset, end))) {
            inOta = false;
            callback.onError(device == null
                    ? new a.a.a.c.j.a_2(ERROR_NO_DEVICE, "device lost at byte " + offset)
                    : new a.a.a.c.j.a_2(ERROR_SEND_FAILED, "block at byte " + offset + " not sent"));
            return;
        }
        callback.onProgress(0, end * 100f / firmware.length);
        if (end < firmware.length) {
            handler.post(() -> sendBlock(firmware, end, callback));
        } else {
            inOta = false;
            callback.onStopOTA();
        }
    }
}
