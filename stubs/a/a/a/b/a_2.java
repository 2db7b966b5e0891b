// Stand-in for the OTA library's Bluetooth callback (the library can't be had here). Only the
// member this project calls: the connection notice that the manager's onBtDeviceConnection hands
// to every registered callback.
package a.a.a.b;

import android.bluetooth.BluetoothDevice;

public abstract class a_2 {

    /**
     * A device's connection state changed; status is the value the manager was given.
     */
    public void onConnection(BluetoothDevice device, int status) {
    }
}
