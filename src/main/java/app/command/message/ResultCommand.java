/*
 * Command with opcode 0xe1 built on ResponseCommand, typed with a RangeResponse and taking no
 * parameter.
 */
package app.command.message;

import a.a.a.protocol.base.ResponseCommand;
import lib.bluetooth.ota.protocol.response.RangeResponse;

public class ResultCommand extends ResponseCommand<RangeResponse> {
    public ResultCommand() {
        super(0xe1, ResultCommand.class.getSimpleName());
    }
}
