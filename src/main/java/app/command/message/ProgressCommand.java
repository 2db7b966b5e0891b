/*
 * Command with opcode 0xe6 built on ResponseCommand, taking no parameter and typed with a
 * LevelResponse reply.
 */
package app.command.message;

import a.a.a.protocol.base.ResponseCommand;
import lib.bluetooth.ota.protocol.response.LevelResponse;

public class ProgressCommand extends ResponseCommand<LevelResponse> {
    public ProgressCommand() {
        super(0xe6, ProgressCommand.class.getSimpleName());
    }
}
