/*
 * Wraps a byte array unchanged, so its length and layout are whatever the caller built.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

/**
 * Parameter whose bytes are the given array as is.
 */
public class ByteArrayData extends BaseParameter {
    public ByteArrayData(byte[] data) {
        setData(data);
    }
}
