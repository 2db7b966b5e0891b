/*
 * Carries the opcode 2 integer beside the raw bytes the base response keeps, read big-endian, so
 * 0, 0, 1, 0 gives 256.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 2: value read from bytes 0 to 3; 0 when the reply is shorter.
 */
public class ConfigResponse extends CommonResponse {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
