/*
 * Immutable: the status is settled before construction, and a null payload also gets the -1, not
 * only an empty one.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Value read from byte 0 of a 0xe3 reply, or -1 when it has no byte.
 */
public class StatusResponse extends CommonResponse {
    private final int status;

    public StatusResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
