/*
 * Command with opcode 0x0b that sends PairData as its parameter and types its reply as a
 * PairResponse.
 */
package app.command.message;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.PairData;
import lib.bluetooth.ota.protocol.response.PairResponse;

public class DeviceCommand extends TypedParamCommand<PairData, PairResponse> {
    public DeviceCommand(PairData data) {
        super(0x0b, DeviceCommand.class.getSimpleName(), data);
    }
}
