/*
 * Command with opcode 0xe2 that sends a ByteArrayData parameter and types its reply as a
 * SingleIntResponse.
 */
package app.command.message;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.ByteArrayData;
import lib.bluetooth.ota.protocol.response.SingleIntResponse;

public class OtaCommand extends TypedParamCommand<ByteArrayData, SingleIntResponse> {
    public OtaCommand(ByteArrayData paramData) {
        super(0xe2, OtaCommand.class.getSimpleName(), paramData);
    }
}
