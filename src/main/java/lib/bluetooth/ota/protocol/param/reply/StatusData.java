/*
 * Stores an int as a single-byte payload; the cast keeps only the low eight bits, so 0x1ff is sent
 * as 0xff.
 */
package lib.bluetooth.ota.protocol.param.reply;

import a.a.a.protocol.base.BaseParameter;

/**
 * A one-byte value (the layout ParamCmdHandler reads for opcode 0xc4).
 */
public class StatusData extends BaseParameter {
    public StatusData(int value) {
        setData(new byte[]{(byte) value});
    }
}
