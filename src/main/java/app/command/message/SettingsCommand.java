/*
 * Command with opcode 0x03 that sends ModeParamData as its parameter and types the reply as a
 * DataResponse.
 */
package app.command.message;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.ModeParamData;
import lib.bluetooth.ota.protocol.response.DataResponse;

public class SettingsCommand extends TypedParamCommand<ModeParamData, DataResponse> {
    public SettingsCommand(ModeParamData data) {
        super(0x03, SettingsCommand.class.getSimpleName(), data);
    }

}
