/*
 * Maps a packet to a generic command whose shape depends on a kind number from 0 to 3. For type-1
 * packets the kind comes from two flags: whether a response is expected and whether a payload is
 * present. For other packets the kind is copied from the request command; without a request, the
 * packet is re-encoded, logged and dropped with null. Kinds 1, 2 and 3 build parameter,
 * typed-parameter and response commands, and any other kind builds a bare CommandBase. Every
 * result takes the packet's sequence number and status.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BaseParameter;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import a.a.a.protocol.base.ParamCommand;
import a.a.a.protocol.base.ResponseCommand;
import a.a.a.protocol.base.TypedParamCommand;
import app.bluetooth.callback.CommandCodec;

/**
 * Builds RCSP commands from received packets.
 */
public class RcspCmdHandler implements CommandHandler {

    /**
     * Log tag used when a packet arrives with no request to match.
     */
    private final static String TAG = "RcspCmdHandler";

    @Override
    public CommandBase handle(BasePacket packet, CommandBase reqCmd) {
        // Worked example: a type-1 packet with hasResponse 1 and a non-empty payload gives kind 2
        // (parameter and response), and with an empty payload kind 3 (response only). A type-1
        // packet with hasResponse 0 and an empty payload gives kind 0, which reaches the default
        // branch.
        int packetType = (packet.getType() == 1) ? 1 : 0;
        // Any flag value other than 1 counts as 0, just as any packet type other than 1 is treated
        // as an answer.
        int hasResponse = (packet.getHasResponse() == 1) ? 1 : 0;
        // A null payload and a zero-length payload both count as having no parameter.
        int hasParam = (packet.getParamData() != null && packet.getParamData().length > 0) ? 1 : 0;
        int cmdType;
        if (packetType == 1) {
            // Without the response flag the kind equals hasParam, so a type-1 packet with a
            // payload and no response flag gives kind 1.
            cmdType = hasParam;
            if (hasResponse == 1) {
                cmdType = 3;
                if (hasParam == 1)
                    cmdType = 2;
            }
        } else {
            // otherwise the command kind is taken from the request this packet answers
            if (reqCmd == null) {
                // The packet is encoded back to bytes only to build this log line.
                String data = com.jieli.jl_bt_ota.util.b.a(CommandCodec.encode(packet));
                com.jieli.jl_bt_ota.util.f.d(TAG, " unknown data ::::::: " + data);
                return null;
            }
            // Request kinds other than 1, 2 or 3 fall through to the default branch.
            cmdType = reqCmd.getType();
        }
        CommandBase validCommand;
        switch (cmdType) {
            case 1: {
                BaseParameter parameter = new BaseParameter();
                // The packet's xm opcode is kept on the parameter, whatever its payload.
                parameter.setXmOpCode(packet.getXmOpCode());
                parameter.setData(packet.getParamData());
                validCommand = new ParamCommand<>(packet.getOpCode(), ParamCommand.class.getSimpleName(), parameter);
                validCommand.setSn(packet.getOpCodeSn())
                        .setStatus(packet.getStatus());
                break;
            }
            case 2: {
                BaseParameter parameter = new BaseParameter();
                parameter.setXmOpCode(packet.getXmOpCode());
                // For a type-1 packet the payload is the command's own parameter.
                if (packetType == 1) {
                    parameter.setData(packet.getParamData());
                    validCommand = new TypedParamCommand<>(packet.getOpCode(), TypedParamCommand.class.getSimpleName(), parameter);
                } else {
                    // For an answer, reqCmd is non-null because the null case has already
                    // returned; the parameter is rebuilt from the request's bytes and the packet
                    // payload becomes the response.
                    if (reqCmd.getParam() != null) {
                        parameter.setData(reqCmd.getParam().toByteArray());
                    }
                    validCommand = new TypedParamCommand<>(packet.getOpCode(), TypedParamCommand.class.getSimpleName(), parameter);
                    CommonResponse response = new CommonResponse();
                    response.setData(packet.getParamData());
                    response.setXmOpCode(packet.getXmOpCode());
                    validCommand.setResponse(response);
                }
                validCommand.setSn(packet.getOpCodeSn())
                        .setStatus(packet.getStatus());
                break;
            }
            case 3: {
                validCommand = new ResponseCommand<>(packet.getOpCode(), ResponseCommand.class.getSimpleName());
                // Only answers get a CommonResponse; a type-1 packet of this kind carries no
                // response object.
                if (packetType == 0) {
                    CommonResponse response = new CommonResponse();
                    response.setData(packet.getParamData());
                    response.setXmOpCode(packet.getXmOpCode());
                    validCommand.setResponse(response);
                }
                validCommand.setSn(packet.getOpCodeSn())
                        .setStatus(packet.getStatus());
                break;
            }

            default:
                // Covers kind 0 from type-1 packets and any unmatched kind taken from a request.
                validCommand = new CommandBase(packet.getOpCode(), CommandBase.class.getSimpleName())
                        .setSn(packet.getOpCodeSn())
                        .setStatus(packet.getStatus());
                break;
        }
        return validCommand;
    }

}
