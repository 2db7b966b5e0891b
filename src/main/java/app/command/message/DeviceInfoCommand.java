/*
 * Command with opcode 0xd1 carrying an IntData parameter and an IntResponse reply;
 * DeviceConfigHandler builds it from incoming packets.
 */
package app.command.message;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.IntData;
import lib.bluetooth.ota.protocol.response.IntResponse;

public class DeviceInfoCommand extends TypedParamCommand<IntData, IntResponse> {
    public DeviceInfoCommand(IntData data) {
        super(0xd1, DeviceInfoCommand.class.getSimpleName(), data);
    }
}
