/*
 * Keeps commands in one map, keyed by device, opcode and sequence number, so that a later packet
 * can find or drop the matching command. Keys are text built from those three values. put stores
 * only commands of type 2 or 3, and a second put with the same key replaces the first.
 */
package app.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;

import com.jieli.jl_bt_ota.util.d;

import java.util.HashMap;

public final class DeviceCommandCache {
    private final HashMap<String, CommandBase> cache = new HashMap<>();

    public static String buildKey(BluetoothDevice device, int opCode, int sn) {
        // Without a device a fixed placeholder address is used, so commands from null devices all
        // share one key space.
        String address = null != device ? device.getAddress() : "00:00:00:00:00:00";
        return buildKey(address, opCode, sn);
    }

    public static String buildKey(String address, int opCode, int sn) {
        return d.a("%s-%s-%s", new Object[]{address, opCode, sn});
    }

    public void put(BluetoothDevice device, CommandBase command) {
        if (null == command) return;
        if (command.getType() != 2 && command.getType() != 3) return;
        String key = buildKey(device, command.getOpCode(), command.getSn());
        cache.put(key, command);
    }

    public CommandBase get(BluetoothDevice device, int opCode, int sn) {
        return cache.get(buildKey(device, opCode, sn));
    }

    public void removeStatus(BluetoothDevice device, BasePacket packet) {
        if (null == packet) return;
        remove(device, packet.getOpCode(), packet.getOpCodeSn());
    }

    public void remove(BluetoothDevice device, int opCode, int sn) {
        cache.remove(buildKey(device, opCode, sn));
    }

    public void clear() {
        cache.clear();
    }
}
