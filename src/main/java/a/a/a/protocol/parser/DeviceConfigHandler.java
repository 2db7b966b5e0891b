/*
 * Turns a received packet with opcode 0xd1 into a DeviceInfoCommand, and returns null for a null
 * packet or any other opcode. A type-1 packet becomes a new command whose value comes from the
 * first two payload bytes. Any other packet type is treated as an answer: an IntResponse is
 * attached to the caller's request when that request is a DeviceInfoCommand, or to a fresh command
 * otherwise, and the packet's status is copied onto it.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.DeviceInfoCommand;
import lib.bluetooth.ota.protocol.param.IntData;
import lib.bluetooth.ota.protocol.response.IntResponse;

public class DeviceConfigHandler implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket packet, CommandBase reqCmd) {
        if (packet == null) return null;
        if (packet.getOpCode() != 0xd1) return null;
        CommandBase validCmd = null;
        byte[] params = packet.getParamData();
        if (packet.getType() == 1) {
            // The default 0x212 is kept when the payload is null or shorter than two bytes, for
            // example a one-byte payload.
            int deviceId = 0x212;
            if (params != null && params.length >= 2) {
                deviceId = com.jieli.jl_bt_ota.util.b.a(params[0], params[1]);
            }
            validCmd = new DeviceInfoCommand(new IntData(deviceId)).setSn(packet.getOpCodeSn());
        } else {
            // The response always keeps the raw payload, but its value is overwritten only when at
            // least two bytes are present.
            IntResponse response = new IntResponse(0x0212);
            response.setData(params);
            if (params != null && params.length >= 2) {
                response.setValue(com.jieli.jl_bt_ota.util.b.a(params[0], params[1]));
            }
            DeviceInfoCommand command;
            // Reusing the request object means the caller's pending command is the one that
            // receives the sequence number, status and response.
            if (reqCmd instanceof DeviceInfoCommand) {
                command = (DeviceInfoCommand) reqCmd;
            } else {
                command = new DeviceInfoCommand(new IntData(0x212));
            }
            command.setSn(packet.getOpCodeSn());
            command.setStatus(packet.getStatus());
            command.setResponse(response);
            validCmd = command;
        }
        return validCmd;
    }
}
