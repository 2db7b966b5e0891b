/*
 * Holds the 0xd1 reply's value read big-endian, so bytes 0x12, 0x34 give 0x1234, while a lone byte
 * 0x12 comes back as 0x0212.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 0xd1: starts with a default value that a 2-byte reply replaces.
 */
public class IntResponse extends CommonResponse {
    private int value;

    public IntResponse(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
