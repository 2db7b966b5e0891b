/*
 * Immutable value fixed at construction; byte 0 is read unsigned, so 0xff gives 255, and that
 * keeps real data apart from the -1 for an empty reply.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Value read from byte 0 of a 0xe2 reply, or -1 when it has no byte.
 */
public class SingleIntResponse extends CommonResponse {
    private final int value;

    public SingleIntResponse(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
