/*
 * Puts a fixed tag before each message and hands the parts to Logger at error or debug level.
 */
package com.dravanex.scale.ota.jieli;

import qn.sdk.core.util.Logger;

/**
 * Logger of one OTA component: writes through Logger under the tag it was made with. Without a
 * tag, the first of several parts is the tag, as Logger takes it.
 */
public class QNOtaLogger {
    private final String tag;

    public QNOtaLogger(String tag) {
        this.tag = tag;
    }

    public void e(String... msgs) {
        Logger.error(withTag(msgs));
    }

    public void d(String... msgs) {
        Logger.debug(withTag(msgs));
    }

    private String[] withTag(String... msgs) {
        if (tag == null) {
            return msgs;
        }
        // Builds a new array one longer than the input. For tag "OTA" and parts "a", "b" it passes
        // "OTA", "a", "b"; with no parts, the tag alone is passed. The caller's array is left
        // unchanged.
        String[] parts = new String[msgs.length + 1];
        parts[0] = tag;
        System.arraycopy(msgs, 0, parts, 1, msgs.length);
        return parts;
    }
}
