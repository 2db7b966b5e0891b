/*
 * setFlag rebuilds all five bytes from the final value and the new flag, so it can be called
 * again; value 1 with flag 2 gives {0,0,0,1,2}.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

import java.nio.ByteBuffer;

/**
 * A 4-byte big-endian value then a flag byte (the layout DeviceStateParser reads).
 */
public class ModeParamData extends BaseParameter {
    private final int value;

    public ModeParamData(int value) {
        this.value = value;
        setFlag((byte) 0);
    }

    public ModeParamData setFlag(byte flag) {
        setData(ByteBuffer.allocate(5).putInt(value).put(flag).array());
        return this;
    }
}
