/*
 * Eight bytes from the final value and a reason that starts at 0. setReason rebuilds them all, so
 * value 3 with reason 1 gives {0,0,0,3,0,0,0,1}.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

import java.nio.ByteBuffer;

/**
 * A 4-byte value then a 4-byte reason, both big-endian (the layout MultiCommandParser reads for
 * opcode 232).
 */
public class ValueData extends BaseParameter {
    private final int value;

    public ValueData(int value) {
        this.value = value;
        setReason(0);
    }

    public ValueData setReason(int reason) {
        setData(ByteBuffer.allocate(8).putInt(value).putInt(reason).array());
        return this;
    }
}
