/*
 * Builds a one-byte parameter payload from an int; the cast keeps only the low eight bits, so 256
 * becomes 0.
 */
package lib.bluetooth.ota.protocol.param.reply;

import a.a.a.protocol.base.BaseParameter;

/**
 * A one-byte value (the layout ParamCmdHandler reads for opcode 0xc3).
 */
public class ModeValueData extends BaseParameter {
    public ModeValueData(int value) {
        setData(new byte[]{(byte) value});
    }
}
