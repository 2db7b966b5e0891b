/*
 * Turns opCode 1 packets into data commands and returns null for a null packet or any other
 * opCode. For type 1 packets, the hasResponse flag chooses the class: 0 gives a DataCommand, and
 * any other value gives an ExtendedDataCommand. Both wrap the payload and sub-opcode in a
 * ParamData. Any other type stores the payload and sub-opcode in a CommonResponse attached to an
 * ExtendedDataCommand.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import app.command.message.DataCommand;
import app.command.message.ExtendedDataCommand;
import lib.bluetooth.ota.protocol.param.ParamData;

/**
 * opCode 1 命令解析
 */
public class SystemInfoParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 1) return null;
        CommandBase command;
        if (basePacket.getType() == 1) {
            if (basePacket.getHasResponse() == 0) {
                // The payload is passed to ParamData as it is, including null, unlike parsers that
                // substitute an empty array.
                ParamData paramData = (ParamData) new ParamData(basePacket.getParamData()).setXmOpCode(basePacket.getXmOpCode());
                command = new DataCommand(paramData).setSn(basePacket.getOpCodeSn());
            } else {
                ParamData paramData = (ParamData) new ParamData(basePacket.getParamData()).setXmOpCode(basePacket.getXmOpCode());
                command = new ExtendedDataCommand(paramData).setSn(basePacket.getOpCodeSn());
            }
        } else {
            CommonResponse response = new CommonResponse();
            response.setData(basePacket.getParamData());
            response.setXmOpCode(basePacket.getXmOpCode());
            // Only an ExtendedDataCommand is reused. A DataCommand passed in is replaced by a new
            // ExtendedDataCommand whose parameter is an empty ParamData.
            command = commandBase instanceof ExtendedDataCommand ? commandBase :
                    new ExtendedDataCommand(new ParamData(new byte[0]));
            command.setSn(basePacket.getOpCodeSn());
            command.setStatus(basePacket.getStatus());
            command.setResponse(response);
        }
        return command;
    }
}
