/*
 * Keeps both views of the 0xff reply: with xmOpCode 5 and payload 1, 2, data is 5, 1, 2 and
 * paramData is 1, 2; with no payload, data is just 5.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 0xff: data is the xmOpCode byte then the payload; paramData is the payload.
 */
public class RawResponse extends CommonResponse {
    private byte[] paramData;

    public byte[] getParamData() {
        return paramData;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }
}
