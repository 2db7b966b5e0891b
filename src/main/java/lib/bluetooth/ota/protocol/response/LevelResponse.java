/*
 * Immutable: the level is settled before construction, including the -1 for an empty reply, and
 * cannot change afterwards.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Progress read from byte 0 of a 0xe6 reply, or -1 when it has no byte.
 */
public class LevelResponse extends CommonResponse {
    private final int level;

    public LevelResponse(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
