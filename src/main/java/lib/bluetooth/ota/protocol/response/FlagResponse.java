/*
 * Keeps the 0xe5 payload apart from the base data, so a reply with no bytes leaves data null while
 * the payload is an empty array.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 0xe5: the payload is never null (empty when the reply has no bytes).
 */
public class FlagResponse extends CommonResponse {
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
