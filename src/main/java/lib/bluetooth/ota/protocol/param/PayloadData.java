/*
 * Wraps a byte array unchanged; its length and layout are the caller's.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

/**
 * Parameter whose bytes are the given array as is.
 */
public class PayloadData extends BaseParameter {
    public PayloadData(byte[] data) {
        setData(data);
    }
}
