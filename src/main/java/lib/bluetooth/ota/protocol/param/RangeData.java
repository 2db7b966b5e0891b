/*
 * Six bytes: the first value in full, then the second cut to 16 bits, so (1, 2) gives
 * {0,0,0,1,0,2}.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

import java.nio.ByteBuffer;

/**
 * A 4-byte value then a 2-byte value, both big-endian (the layout MultiCommandParser reads for
 * opcode 229).
 */
public class RangeData extends BaseParameter {
    public RangeData(int first, int second) {
        setData(ByteBuffer.allocate(6).putInt(first).putShort((short) second).array());
    }
}
