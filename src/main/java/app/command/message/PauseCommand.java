/*
 * Command with opcode 0xe7 that sends a SingleValueData parameter and types its reply as a
 * VersionResponse.
 */
package app.command.message;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.SingleValueData;
import lib.bluetooth.ota.protocol.response.VersionResponse;

public class PauseCommand extends TypedParamCommand<SingleValueData, VersionResponse> {
    public PauseCommand(SingleValueData data) {
        super(0xe7, PauseCommand.class.getSimpleName(), data);
    }
}
