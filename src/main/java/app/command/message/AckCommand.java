/*
 * Command with opcode 0x02 built on ResponseCommand, typed with a ConfigResponse and taking no
 * parameter.
 */
package app.command.message;

import a.a.a.protocol.base.ResponseCommand;
import lib.bluetooth.ota.protocol.response.ConfigResponse;

public class AckCommand extends ResponseCommand<ConfigResponse> {
    public AckCommand() {
        super(0x02, AckCommand.class.getSimpleName());
    }
}
