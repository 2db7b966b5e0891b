/*
 * Command with opcode 0xe4 built on ResponseCommand, typed with a ModeResponse and taking no
 * parameter.
 */
package app.command.message;

import a.a.a.protocol.base.ResponseCommand;
import lib.bluetooth.ota.protocol.response.ModeResponse;

public class StatusCommand extends ResponseCommand<ModeResponse>{

    public StatusCommand() {
        super(0xe4, StatusCommand.class.getSimpleName());
    }
}
