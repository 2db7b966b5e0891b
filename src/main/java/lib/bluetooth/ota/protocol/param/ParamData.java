/*
 * Wraps a byte array unchanged; the caller supplies the whole layout.
 */
package lib.bluetooth.ota.protocol.param;

import a.a.a.protocol.base.BaseParameter;

/**
 * Parameter whose bytes are the given array as is.
 */
public class ParamData extends BaseParameter {
    public ParamData(byte[] data) {
        setData(data);
    }
}
