/*
 * Turns opCode 255 packets, which carry a sub-opcode in xmOpCode, into ControlReply objects and
 * returns null for a null packet or any other opCode. The packet's hasResponse flag chooses the
 * command type passed to ControlReply. A type 1 packet becomes a new ControlReply holding the
 * payload and sub-opcode in a PayloadData. Any other type builds a RawResponse whose data is the
 * sub-opcode byte followed by the payload.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.ControlReply;
import lib.bluetooth.ota.protocol.param.PayloadData;
import lib.bluetooth.ota.protocol.response.RawResponse;
import java.io.ByteArrayOutputStream;

/**
 * opCode 255 命令解析
 */
public class StatusParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 255) return null;
        CommandBase command = null;
        byte[] paramData = basePacket.getParamData();
        int commandType;
        // hasResponse 1 gives commandType 2, and any other value gives 1. This only matters when a
        // new ControlReply is constructed.
        if (basePacket.getHasResponse() == 1) {
            commandType = 2;
        } else {
            commandType = 1;
        }
        if (basePacket.getType() != 1) {//响应命令
            RawResponse response = new RawResponse();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The sub-opcode byte is always written first, and write(int) keeps its low 8 bits.
            // For example, xmOpCode 7 with payload {1, 2} gives data {7, 1, 2}.
            outputStream.write(basePacket.getXmOpCode());
            // If paramData is null, the write throws a NullPointerException. The catch swallows
            // it, so data then holds only the single sub-opcode byte, while setParamData stores
            // null.
            try {
                outputStream.write(paramData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            response.setData(outputStream.toByteArray());
            response.setParamData(paramData);
            response.setXmOpCode(basePacket.getXmOpCode());
            // A ControlReply passed in is reused with its own command type; only a newly created
            // one gets the commandType computed above.
            command = commandBase instanceof ControlReply ? commandBase :
                    new ControlReply(commandType, new PayloadData(new byte[0]));
            command.setSn(basePacket.getOpCodeSn());
            command.setStatus(basePacket.getStatus());
            command.setResponse(response);
        } else {
            // A null or empty payload is replaced with an empty array, so PayloadData never
            // receives null.
            byte[] data = new byte[0];
            if (paramData != null && paramData.length > 0) {
                data = paramData;
            }
            PayloadData payloadData = new PayloadData(data);
            payloadData.setXmOpCode(basePacket.getXmOpCode());
            command = new ControlReply(commandType, payloadData);
            command.setSn(basePacket.getOpCodeSn());
        }
        return command;
    }
}
