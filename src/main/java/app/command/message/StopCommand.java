/*
 * Command with opcode 0xe8 that sends a ValueData parameter, with a plain CommonResponse as its
 * reply.
 */
package app.command.message;

import a.a.a.protocol.base.CommonResponse;
import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.ValueData;

public class StopCommand extends TypedParamCommand<ValueData, CommonResponse> {
    public StopCommand(ValueData data) {
        super(0xe8, StopCommand.class.getSimpleName(), data);
    }
}
