/*
 * Tests DeviceCommandCache, which keeps sent commands keyed by device, opcode and sequence number
 * so a reply can be matched to its request. Four command kinds are put under the same sn to show
 * which are kept. The test also checks that other devices and other sns miss, that removeStatus
 * deletes by a reply packet's opcode and opCodeSn, and what key a null device gets.
 */
package app.bluetooth.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.AckCommand;
import app.command.message.DeviceCommand;
import app.command.message.reply.ModeReply;
import lib.bluetooth.ota.protocol.param.PairData;
import lib.bluetooth.ota.protocol.param.reply.ModeStatusData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandCacheTest {

    /**
     * Robolectric's adapter returns a device for any well-formed address string.
     */
    private static BluetoothDevice device(String address) {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice(address);
    }

    @Test
    public void keepsTypesTwoAndThreeByDeviceOpcodeAndSn() {
        DeviceCommandCache cache = new DeviceCommandCache();
        BluetoothDevice device = device("AA:BB:CC:DD:EE:01");
        CommandBase typed = new DeviceCommand(new PairData(1, 2)).setSn(5);
        CommandBase response = new AckCommand().setSn(5);
        // DeviceCommand and AckCommand are kept under their opcodes, 0x0b and 0x02. The ModeReply
        // under 0xc2 and the bare CommandBase are not stored.
        cache.put(device, typed);
        cache.put(device, response);
        cache.put(device, new ModeReply(new ModeStatusData()).setSn(5));
        cache.put(device, new CommandBase(0x40, "bare").setSn(5));
        assertSame(typed, cache.get(device, 0x0b, 5));
        assertSame(response, cache.get(device, 0x02, 5));
        assertNull(cache.get(device, 0xc2, 5));
        assertNull(cache.get(device, 0x40, 5));
        assertNull(cache.get(device, 0x0b, 6));
        assertNull(cache.get(device("AA:BB:CC:DD:EE:02"), 0x0b, 5));
        // A null device has a key of its own, and nothing is stored under it yet.
        assertNull(cache.get(null, 0x0b, 5));
        // A reply packet removes the command stored under its opcode and opCodeSn.
        cache.removeStatus(device, new BasePacket().setOpCode(0x0b).setOpCodeSn(5));
        assertNull(cache.get(device, 0x0b, 5));
        CommandBase replacement = new AckCommand().setSn(5);
        // Once the slot is removed, the same opcode and sn can be filled again by a new command.
        cache.put(device, replacement);
        assertSame(replacement, cache.get(device, 0x02, 5));
        cache.put(null, typed);
        assertSame(typed, cache.get(null, 0x0b, 5));
        // A null device gets a fixed placeholder address. The key joins the address, the opcode in
        // decimal and the sn with hyphens, so opcode 11 and sn 5 end in "-11-5".
        assertEquals("00:00:00:00:00:00-11-5", DeviceCommandCache.buildKey((BluetoothDevice) null, 11, 5));
    }
}
