/*
 * Immutable: the version is set once in the constructor, and an empty 0xe7 reply yields -1, not 0.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Version read from byte 0 of a 0xe7 reply, or -1 when it has no byte.
 */
public class VersionResponse extends CommonResponse {
    private final int version;

    public VersionResponse(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
