/*
 * Command with opcode 0xe5 that sends RangeData as its parameter and types its reply as a
 * FlagResponse.
 */
package app.command.message;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.RangeData;
import lib.bluetooth.ota.protocol.response.FlagResponse;

public class ConfigCommand extends TypedParamCommand<RangeData, FlagResponse> {
    public ConfigCommand(RangeData data) {
        super(0xe5, ConfigCommand.class.getSimpleName(), data);
    }
}
