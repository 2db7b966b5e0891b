/*
 * Immutable: the name is fixed at construction, so a 33-byte reply yields its first 32 bytes as
 * text and a 31-byte reply yields an empty name.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 0xd4: the name read from its first 32 bytes, or empty.
 */
public class FileInfoResponse extends CommonResponse {
    private final String name;

    public FileInfoResponse(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
