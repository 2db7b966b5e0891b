/*
 * Turns opCode 6 packets into ListCommand objects and returns null for a null packet or any other
 * opCode. For type 1, the payload is ignored and only the sequence number is kept. Any other type
 * stores the payload undecoded in a CommonResponse.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import app.command.message.ListCommand;

/**
 * opCode 6 命令解析
 */
public class ModeParser implements CommandHandler {

    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 6) return null;
        CommandBase command;
        byte[] param = basePacket.getParamData();
        if (basePacket.getType() == 1) {
            command = new ListCommand().setSn(basePacket.getOpCodeSn());
        } else {
            CommonResponse response = new CommonResponse();
            response.setData(param);
            // A ListCommand passed in is reused and its sn, status and response are overwritten;
            // any other command is replaced by a new ListCommand.
            command = commandBase instanceof ListCommand ? commandBase : new ListCommand();
            command.setSn(basePacket.getOpCodeSn());
            command.setStatus(basePacket.getStatus());
            command.setResponse(response);
        }
        return command;
    }
}
