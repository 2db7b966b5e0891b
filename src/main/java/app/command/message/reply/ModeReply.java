/*
 * Parameter command for opcode 0xc2, which ParamCmdHandler builds from type-1 packets holding
 * decoded mode status data.
 */
package app.command.message.reply;

import a.a.a.protocol.base.ParamCommand;
import lib.bluetooth.ota.protocol.param.reply.ModeStatusData;

public class ModeReply extends ParamCommand<ModeStatusData> {

    public ModeReply(ModeStatusData paramData) {
        super(0xc2, ModeReply.class.getSimpleName(), paramData);
    }
}
