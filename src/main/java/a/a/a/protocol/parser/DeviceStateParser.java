/*
 * Turns opCode 3 packets into SettingsCommand objects and returns null for a null packet or any
 * other opCode. For type 1, the payload is decoded into a ModeParamData carrying an int and a flag
 * byte. Any other type wraps the payload in a DataResponse, hands it to CommandCodec.parseResponse
 * together with the packet, and attaches it to a SettingsCommand.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.SettingsCommand;
import lib.bluetooth.ota.protocol.param.ModeParamData;
import lib.bluetooth.ota.protocol.response.DataResponse;
import app.bluetooth.callback.CommandCodec;
import com.jieli.jl_bt_ota.util.b;

/**
 * opCode 3 命令解析
 */
public class DeviceStateParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 3) return null;
        CommandBase command;
        byte[] param = basePacket.getParamData();
        if (basePacket.getType() == 1) {
            int paramInt = 0;
            byte paramByte = 0;
            // The first four bytes are passed to b.b to get paramInt, and a fifth byte, if
            // present, becomes the flag. A 4-byte payload yields flag 0, and a null or 3-byte
            // payload leaves both values at 0.
            if (param != null && param.length >= 4) {
                byte[] temp = new byte[4];
                System.arraycopy(param, 0, temp, 0, temp.length);
                paramInt = b.b(temp);
                if (param.length >= 5) {
                    paramByte = param[4];
                }
            }
            command = new SettingsCommand(new ModeParamData(paramInt).setFlag(paramByte)).setSn(basePacket.getOpCodeSn());
        } else {
            DataResponse dataResponse = new DataResponse();
            dataResponse.setData(param);
            // The raw bytes are set before this call, so parseResponse receives a response that
            // already holds the payload.
            CommandCodec.parseResponse(dataResponse, basePacket);
            // A SettingsCommand passed in is reused. Otherwise a placeholder with mode 0 and flag
            // 0 is made to carry the response.
            command = commandBase instanceof SettingsCommand ? commandBase :
                    new SettingsCommand(new ModeParamData(0).setFlag((byte) 0));
            command.setSn(basePacket.getOpCodeSn());
            command.setStatus(basePacket.getStatus());
            command.setResponse(dataResponse);
        }
        return command;
    }
}
