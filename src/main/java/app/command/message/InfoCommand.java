/*
 * Command with opcode 0xe3 built on ResponseCommand, typed with a StatusResponse and taking no
 * parameter.
 */
package app.command.message;

import a.a.a.protocol.base.ResponseCommand;
import lib.bluetooth.ota.protocol.response.StatusResponse;

public class InfoCommand extends ResponseCommand<StatusResponse> {
    public InfoCommand() {
        super(0xe3, InfoCommand.class.getSimpleName());
    }
}
