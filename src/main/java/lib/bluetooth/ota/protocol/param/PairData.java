/*
 * Each value is cut to its low byte, so (300, 5) gives {44, 5}.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

/**
 * Two one-byte values, first then second (the layout PairParser reads).
 */
public class PairData extends BaseParameter {
    public PairData(int first, int second) {
        setData(new byte[]{(byte) first, (byte) second});
    }
}
