/*
 * Fans out each Bluetooth event to every registered BtListener, passing the arguments unchanged.
 * Each method wraps the call in a lambda and hands it to dispatch. dispatch runs the lambda at
 * once if the caller is already on the main thread and otherwise posts it there. Listeners are
 * therefore always called on the main thread.
 */
package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.interfaces.BtListener;
import app.bluetooth.protocol.ScanResult;
import a.a.a.protocol.base.BaseError;
import a.a.a.protocol.base.CommandBase;

/**
 * Because the relay is itself a BtListener, one relay can be registered wherever a single listener
 * is accepted and then spread the events to many.
 */
public class BtEventRelay extends MainThreadListeners<BtListener> implements BtListener{
    @Override
    public void onAdapterStatus(boolean bEnabled, boolean isBle) {
        dispatch(item -> item.onAdapterStatus(bEnabled, isBle));
    }

    @Override
    public void onDiscoveryStatus(boolean bStart, boolean isBLE) {
        dispatch(item -> item.onDiscoveryStatus(bStart, isBLE));
    }

    @Override
    public void onDiscovery(BluetoothDevice device, ScanResult scanResult) {
        dispatch(item -> item.onDiscovery(device, scanResult));
    }

    @Override
    public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {
        dispatch(item -> item.onBleDataBlockChanged(device, block, status));
    }

    @Override
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        dispatch(item -> item.onBtDeviceConnection(device, status));
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        dispatch(item -> item.onConnection(device ,status));
    }

    @Override
    public void onReceiveCommand(BluetoothDevice device, CommandBase command) {
        dispatch(item -> item.onReceiveCommand(device , command));
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        dispatch(item -> item.onA2dpStatus(device, status));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        dispatch(item -> item.onHfpStatus(device ,status));
    }

    @Override
    public void onMandatoryUpgrade(BluetoothDevice device) {
        dispatch(item -> item.onMandatoryUpgrade(device));
    }

    @Override
    public void onError(BaseError error) {
        // Errors take the same path as events, so they also reach listeners only on the main
        // thread, possibly after this method has returned.
        dispatch(item -> item.onError(error));
    }
}
