/*
 * Command for opcode 0xc4 with a StatusData parameter and a CommonResponse; ParamCmdHandler
 * creates it or attaches the raw answer to it.
 */
package app.command.message.reply;

import a.a.a.protocol.base.CommonResponse;
import a.a.a.protocol.base.TypedParamCommand;
import lib.bluetooth.ota.protocol.param.reply.StatusData;

public class StatusReply extends TypedParamCommand<StatusData, CommonResponse> {
    public StatusReply(StatusData paramData) {
        super(0xc4, StatusReply.class.getSimpleName(), paramData);
    }
}
