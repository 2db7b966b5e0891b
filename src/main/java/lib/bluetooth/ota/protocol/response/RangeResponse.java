/*
 * Two big-endian fields of the 0xe1 reply: bytes 0, 0, 1, 2, 0, 3 give result 0x0102 and timeout
 * 3, while a five-byte reply leaves the result at 0.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 0xe1: result from bytes 0 to 3 and timeout from bytes 4 and 5.
 */
public class RangeResponse extends CommonResponse {
    private int result;
    private int timeout;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
