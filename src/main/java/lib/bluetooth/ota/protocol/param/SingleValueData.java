/*
 * One byte holding the value's low eight bits, so 256 is sent as 0.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

/**
 * A one-byte value (the layout MultiCommandParser reads for opcode 231).
 */
public class SingleValueData extends BaseParameter {
    public SingleValueData(int value) {
        setData(new byte[]{(byte) value});
    }
}
