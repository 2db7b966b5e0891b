/*
 * Command with opcode 0xd4 built on ResponseCommand, typed with a FileInfoResponse and taking no
 * parameter.
 */
package app.command.message;

import a.a.a.protocol.base.ResponseCommand;
import lib.bluetooth.ota.protocol.response.FileInfoResponse;

public class VersionCommand extends ResponseCommand<FileInfoResponse> {
    public VersionCommand() {
        super(0xd4, VersionCommand.class.getSimpleName());
    }
}
