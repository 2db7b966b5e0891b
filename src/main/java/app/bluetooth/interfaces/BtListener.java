/*
 * Callbacks only, with no behaviour: an implementer gets adapter and discovery state, each device
 * found, per-device connection and profile status, received commands and errors. Every method must
 * be implemented, since none has a default.
 */
package app.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.protocol.ScanResult;
import a.a.a.protocol.base.BaseError;
import a.a.a.protocol.base.CommandBase;

/**
 * Bluetooth events of the OTA stack; BtEventRelay forwards each one to its listeners.
 */
public interface BtListener {
    void onAdapterStatus(boolean bEnabled, boolean isBle);

    void onDiscoveryStatus(boolean bStart, boolean isBLE);

    /**
     * scanResult is this module's ScanResult from app.bluetooth.protocol, not the scanner's class
     * of the same name.
     */
    void onDiscovery(BluetoothDevice device, ScanResult scanResult);

    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);

    void onBtDeviceConnection(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    void onReceiveCommand(BluetoothDevice device, CommandBase command);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onMandatoryUpgrade(BluetoothDevice device);

    void onError(BaseError error);
}
