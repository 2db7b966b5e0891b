/*
 * Decodes packets with opcodes 0xc2, 0xc3 or 0xc4 into reply commands, and returns null for a null
 * packet or any other opcode. For type-1 packets each opcode yields a new reply object: 0xc2 is
 * decoded through CommandCodec into mode status data, while 0xc3 and 0xc4 take a value from the
 * first payload byte. Other packet types are handled only for 0xc3 and 0xc4, where a response is
 * attached to the matching request command or to a new one. Every command produced carries the
 * packet's sequence number.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import app.command.message.reply.ModeReply;
import app.command.message.reply.ParamReply;
import app.command.message.reply.StatusReply;
import lib.bluetooth.ota.protocol.param.reply.ModeStatusData;
import lib.bluetooth.ota.protocol.param.reply.ModeValueData;
import lib.bluetooth.ota.protocol.param.reply.StatusData;
import lib.bluetooth.ota.protocol.response.ValueResponse;
import app.bluetooth.callback.CommandCodec;

public class ParamCmdHandler implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket packet, CommandBase reqCmd) {
        if (packet == null) return null;
        int opc = packet.getOpCode();
        // Packets for other opcodes are left for other handlers by returning null.
        if (opc != 0xc2 && opc != 0xc3 && opc != 0xc4)
            return null;
        CommandBase validCmd = null;
        byte[] params = packet.getParamData();
        if (packet.getType() == 1) {
            switch (opc) {
                case 0xc2: {
                    ModeStatusData data = new ModeStatusData();
                    // The mode status fields are decoded from the whole packet by CommandCodec
                    // rather than read from params here.
                    CommandCodec.decode(data, packet);
                    ModeReply modeReply = new ModeReply(data);
                    modeReply.setSn(packet.getOpCodeSn());
                    validCmd = modeReply;
                    break;
                }
                case 0xc3: {
                    // The value stays 0 when the payload is null or empty.
                    int value = 0;
                    if (params != null && params.length > 0) {
                        // Only the first payload byte is used; any further bytes are ignored.
                        value = com.jieli.jl_bt_ota.util.b.b(params[0]);
                    }
                    ParamReply paramReply = new ParamReply(new ModeValueData(value));
                    paramReply.setSn(packet.getOpCodeSn());
                    validCmd = paramReply;
                    break;
                }
                case 0xc4: {
                    int value = 0;
                    if (params != null && params.length > 0) {
                        value = com.jieli.jl_bt_ota.util.b.b(params[0]);
                    }
                    StatusReply statusReply = new StatusReply(new StatusData(value));
                    statusReply.setSn(packet.getOpCodeSn());
                    validCmd = statusReply;
                    break;
                }
            }
        } else {
            if (opc == 0xc3) {
                // An answer with no payload gives mode -1, unlike the 0 default used for type-1
                // packets.
                int mode = -1;
                if (params != null && params.length > 0) {
                    mode = com.jieli.jl_bt_ota.util.b.b(params[0]);
                }
                ValueResponse response = new ValueResponse(mode);
                // The raw payload is kept alongside the decoded mode.
                response.setData(params);
                ParamReply command;
                // Reusing the request object lets the caller's pending ParamReply receive the
                // answer.
                if (reqCmd instanceof ParamReply) {
                    command = (ParamReply) reqCmd;
                } else {
                    // When the request is missing or of another class, a fresh ParamReply with
                    // value 0 takes the response instead.
                    command = new ParamReply(new ModeValueData(0));
                }
                command.setSn(packet.getOpCodeSn());
                command.setStatus(packet.getStatus());
                command.setResponse(response);
                validCmd = command;
            } else if (opc == 0xc4) {
                // Answers to 0xc4 carry only the raw bytes; no value is decoded from them.
                CommonResponse response = new CommonResponse();
                response.setData(params);
                StatusReply command;
                if (reqCmd instanceof StatusReply) {
                    command = (StatusReply) reqCmd;
                } else {
                    command = new StatusReply(new StatusData(0));
                }
                command.setSn(packet.getOpCodeSn());
                command.setStatus(packet.getStatus());
                command.setResponse(response);
                validCmd = command;
            }
        }
        // A 0xc2 packet that is not type-1 matches no branch and yields null here.
        return validCmd;
    }
}
