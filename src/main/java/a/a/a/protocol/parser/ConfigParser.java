/*
 * Turns opCode 2 packets into command objects and returns null for a null packet or any other
 * opCode. A type 1 packet becomes a new AckCommand that carries only the packet's sequence number.
 * Any other type wraps the payload in a ConfigResponse and attaches it to an AckCommand.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.AckCommand;
import lib.bluetooth.ota.protocol.response.ConfigResponse;
import com.jieli.jl_bt_ota.util.b;

/**
 * opCode 2 命令解析
 */
public class ConfigParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 2) return null;
        CommandBase command;
        byte[] param = basePacket.getParamData();
        if (basePacket.getType() == 1) {
            command = new AckCommand().setSn(basePacket.getOpCodeSn());
        } else {
            ConfigResponse configResponse = new ConfigResponse();
            configResponse.setData(param);
            // Only the first four bytes are decoded, through b.b. A payload shorter than four
            // bytes leaves the value unset, while the raw data is still kept.
            if (param != null && param.length >= 4) {
                byte[] temp = new byte[4];
                System.arraycopy(param, 0, temp, 0, temp.length);
                configResponse.setValue(b.b(temp));
            }
            // The command passed in is reused only when it is an AckCommand. Otherwise a new one
            // is made; in both cases the packet's sn, status and response overwrite the command's
            // own.
            command = commandBase instanceof AckCommand ? commandBase : new AckCommand();
            command.setSn(basePacket.getOpCodeSn());
            command.setStatus(basePacket.getStatus());
            command.setResponse(configResponse);
        }
        return command;
    }
}
