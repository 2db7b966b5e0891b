/*
 * Only the low 16 bits survive: 0x1234 gives {0x12, 0x34}, and 65536 gives {0, 0}.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

/**
 * A 16-bit value, written as two big-endian bytes (the layout DeviceConfigHandler reads).
 */
public class IntData extends BaseParameter {
    public IntData(int value) {
        setData(new byte[]{(byte) (value >> 8), (byte) value});
    }
}
