/*
 * Immutable mode set once at construction; an empty reply gives 0, not -1, so 0 cannot be told
 * apart from a real mode 0.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Mode read from byte 0 of a 0xe4 reply, or 0 when it has no byte.
 */
public class ModeResponse extends CommonResponse {
    private final int mode;

    public ModeResponse(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
