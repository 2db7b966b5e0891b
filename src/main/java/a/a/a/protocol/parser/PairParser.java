/*
 * Turns opCode 11 packets into DeviceCommand objects and returns null for a null packet or any
 * other opCode. For type 1, up to two leading payload bytes become the two values of a PairData.
 * Any other type stores the first byte as a state in a PairResponse and attaches it.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.DeviceCommand;
import lib.bluetooth.ota.protocol.param.PairData;
import lib.bluetooth.ota.protocol.response.PairResponse;
import com.jieli.jl_bt_ota.util.b;

/**
 * opCode 11 命令解析
 */
public class PairParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        if (basePacket.getOpCode() != 11) return null;
        CommandBase command;
        byte[] param = basePacket.getParamData();
        if (basePacket.getType() == 1) {
            int paramIntOne = 0, paramIntTwo = 0;
            // Each byte goes through b.b separately. A one-byte payload sets only the first value
            // and leaves the second at 0, and extra bytes beyond two are ignored.
            if (param != null && param.length > 0) {
                paramIntOne = b.b(param[0]);
                if (param.length > 1) {
                    paramIntTwo = b.b(param[1]);
                }
            }
            command = new DeviceCommand(new PairData(paramIntOne, paramIntTwo)).setSn(basePacket.getOpCodeSn());
        } else {
            PairResponse pairResponse = new PairResponse();
            pairResponse.setData(param);
            // With an empty or null payload, setState is not called, so the state keeps whatever
            // PairResponse starts with, while the raw data is still stored.
            if (param != null && param.length >= 1) {
                pairResponse.setState(b.b(param[0]));
            }
            // A DeviceCommand passed in is reused. Otherwise a placeholder with PairData(0, 0)
            // carries the response.
            command = commandBase instanceof DeviceCommand ? commandBase :
                    new DeviceCommand(new PairData(0, 0));
            command.setSn(basePacket.getOpCodeSn());
            command.setStatus(basePacket.getStatus());
            command.setResponse(pairResponse);
        }
        return command;
    }
}
