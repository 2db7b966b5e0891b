/*
 * Turns opCode 212 packets into VersionCommand objects and returns null for a null packet or any
 * other opCode. For type 1, a bare VersionCommand carrying the sequence number is made. Any other
 * type reads a fixed 32-byte name from the payload into a FileInfoResponse and attaches it.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.VersionCommand;
import lib.bluetooth.ota.protocol.response.FileInfoResponse;

/**
 * opCode 212 命令解析
 */
public class FileInfoParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 212) return null;
        CommandBase command;
        byte[] param = basePacket.getParamData();
        if (basePacket.getType() == 1) {
            command = new VersionCommand().setSn(basePacket.getOpCodeSn());
        } else {
            String mediaName = "";
            // Payloads shorter than 32 bytes leave mediaName empty. With 32 or more bytes, exactly
            // the first 32 are decoded with the platform default charset and are not trimmed, so
            // any padding bytes stay in the string.
            if (param != null && param.length >= 32) {
                try {
                    mediaName = new String(param, 0, 32);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileInfoResponse infoResponse = new FileInfoResponse(mediaName);
            // The whole payload is kept as raw data, not just the 32-byte name.
            infoResponse.setData(param);
            // A pending VersionCommand is reused; otherwise a new one is made.
            command = commandBase instanceof VersionCommand ? commandBase : new VersionCommand();
            command.setSn(basePacket.getOpCodeSn());
            command.setResponse(infoResponse);
            command.setStatus(basePacket.getStatus());
        }
        return command;
    }
}
