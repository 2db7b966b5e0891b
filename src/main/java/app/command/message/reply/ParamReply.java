/*
 * Command for opcode 0xc3 carrying a ModeValueData parameter; ParamCmdHandler creates it from
 * type-1 packets or attaches a ValueResponse to it.
 */
package app.command.message.reply;

import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.reply.ModeValueData;
import lib.bluetooth.ota.protocol.response.ValueResponse;

public class ParamReply extends TypedParamCommand<ModeValueData, ValueResponse> {
    public ParamReply(ModeValueData data) {
        super(0xc3, ParamReply.class.getSimpleName(), data);
    }

}
