/*
 * Handles the eight opCodes 225 through 232 in one place and returns null for a null packet or any
 * other opCode. For a type 1 packet, each opCode maps to its own new command class, and fixed byte
 * positions in the payload are decoded into that command's parameter object. For any other type,
 * the payload is decoded into a response object specific to the opCode and attached to the
 * matching command. That command is the one passed in if it has the expected class, or a new one
 * built with zeroed or empty parameters. Multi-byte values go through b.b and b.a, and every
 * branch keeps the packet's sequence number.
 */
package a.a.a.protocol.parser;

import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import app.command.message.ConfigCommand;
import app.command.message.InfoCommand;
import app.command.message.OtaCommand;
import app.command.message.PauseCommand;
import app.command.message.ProgressCommand;
import app.command.message.ResultCommand;
import app.command.message.StatusCommand;
import app.command.message.StopCommand;
import lib.bluetooth.ota.protocol.param.ByteArrayData;
import lib.bluetooth.ota.protocol.param.RangeData;
import lib.bluetooth.ota.protocol.param.SingleValueData;
import lib.bluetooth.ota.protocol.param.ValueData;
import lib.bluetooth.ota.protocol.response.FlagResponse;
import lib.bluetooth.ota.protocol.response.LevelResponse;
import lib.bluetooth.ota.protocol.response.ModeResponse;
import lib.bluetooth.ota.protocol.response.RangeResponse;
import lib.bluetooth.ota.protocol.response.SingleIntResponse;
import lib.bluetooth.ota.protocol.response.StatusResponse;
import lib.bluetooth.ota.protocol.response.VersionResponse;
import com.jieli.jl_bt_ota.util.b;

/**
 * opCode 225~232 多命令 命令解析
 */
public class MultiCommandParser implements CommandHandler {
    @Override
    public CommandBase handle(BasePacket basePacket, CommandBase commandBase) {
        if (basePacket == null) return null;
        int opCode = basePacket.getOpCode();
        // The guard admits exactly 225 through 232; since both switches below have a case for each
        // of these, every accepted packet yields a non-null command.
        if (!(opCode == 226 || opCode == 227 || opCode == 228
                || opCode == 229 || opCode == 230 || opCode == 231
                || opCode == 232 || opCode == 225)) return null;
        // The null start only satisfies definite assignment, because the switches have no default
        // case.
        CommandBase command = null;
        byte[] param = basePacket.getParamData();
        if (basePacket.getType() == 1) {
            switch (opCode) {
                case 225 ->
                        command = new ResultCommand().setSn(basePacket.getOpCodeSn());

                // A null or empty payload becomes an empty array, so OtaCommand never receives
                // null. A non-empty payload is passed by reference, not copied.
                case 226 -> {
                    byte[] data = new byte[0];
                    if (param != null && param.length > 0) {
                        data = param;
                    }
                    command = new OtaCommand(new ByteArrayData(data)).setSn(basePacket.getOpCodeSn());
                }
                case 227 ->
                        command = new InfoCommand().setSn(basePacket.getOpCodeSn());

                case 228 ->
                        command = new StatusCommand().setSn(basePacket.getOpCodeSn());

                case 229 -> {
                    int configHandleTimeout = 0;
                    int approximateTime = 0;
                    // Both values need at least six bytes: bytes 0 to 3 go to b.b and bytes 4 and
                    // 5 go to b.a. With a 5-byte payload, both stay 0 instead of filling only the
                    // first.
                    if (param != null && param.length >= 6) {
                        byte[] temp = new byte[4];
                        System.arraycopy(param, 0, temp, 0, temp.length);
                        configHandleTimeout = b.b(temp);
                        approximateTime = b.a(param[4], param[5]);
                    }
                    command = new ConfigCommand(new RangeData(configHandleTimeout, approximateTime)).setSn(basePacket.getOpCodeSn());
                }
                case 230 ->
                        command = new ProgressCommand().setSn(basePacket.getOpCodeSn());

                case 231 -> {
                    int pauseTo = 0;
                    if (param != null && param.length > 0) {
                        // Only the first byte is read, through b.b; further bytes are ignored, and
                        // an empty payload gives 0.
                        pauseTo = b.b(param[0]);
                    }
                    command = new PauseCommand(new SingleValueData(pauseTo)).setSn(basePacket.getOpCodeSn());
                }
                case 232 -> {
                    int stopExt = 0;
                    int stopReason = 0;
                    // Bytes 0 to 3 give stopExt, and bytes 4 to 7 give stopReason only when at
                    // least eight bytes exist. A 6-byte payload therefore yields stopReason 0.
                    // Reusing temp is harmless because stopExt is already computed.
                    if (param != null && param.length >= 4) {
                        byte[] temp = new byte[4];
                        System.arraycopy(param, 0, temp, 0, temp.length);
                        stopExt = b.b(temp);
                        if (param.length >= 8) {
                            // The same 4-byte buffer is overwritten with the second word.
                            System.arraycopy(param, 4, temp, 0, temp.length);
                            stopReason = b.b(temp);
                        }
                    }
                    command = new StopCommand(new ValueData(stopExt).setReason(stopReason)).setSn(basePacket.getOpCodeSn());
                }
            }
        } else {
            switch (opCode) {
                case 225 -> {
                    int result = 0;
                    int timeout = 0;
                    // Uses the same layout as the type 1 form of 229: a 4-byte result then a
                    // 2-byte timeout, both left at 0 unless the payload has six or more bytes.
                    if (param != null && param.length >= 6) {
                        byte[] temp = new byte[4];
                        System.arraycopy(param, 0, temp, 0, temp.length);
                        result = b.b(temp);
                        timeout = b.a(param[4], param[5]);
                    }
                    RangeResponse rangeResponse = new RangeResponse();
                    rangeResponse.setData(param);
                    rangeResponse.setResult(result);
                    rangeResponse.setTimeout(timeout);
                    command = commandBase instanceof ResultCommand ? commandBase : new ResultCommand();
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(rangeResponse);
                }
                case 226 -> {
                    // Defaults to -1 when the payload is empty, so a caller can tell a missing
                    // state from a zero state byte.
                    int state = -1;
                    if (param != null && param.length > 0) {
                        state = b.b(param[0]);
                    }
                    SingleIntResponse singleIntResponse = new SingleIntResponse(state);
                    singleIntResponse.setData(param);
                    // The fallback OtaCommand has an empty byte-array parameter, since the
                    // original request bytes are not known here.
                    command = commandBase instanceof OtaCommand ? commandBase : new OtaCommand(new ByteArrayData(new byte[0]));
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(singleIntResponse);
                }
                case 227 -> {
                    // A first byte of the payload is decoded into a StatusResponse, which is
                    // attached to an InfoCommand.
                    int handleTimeout = -1;
                    if (param != null && param.length > 0) {
                        handleTimeout = b.b(param[0]);
                    }
                    StatusResponse statusResponse = new StatusResponse(handleTimeout);
                    statusResponse.setData(param);
                    command = commandBase instanceof InfoCommand ? commandBase : new InfoCommand();
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(statusResponse);
                }
                case 228 -> {
                    // Unlike the neighbouring cases, an empty payload gives mode 0 here, not -1.
                    int mode = 0;
                    if (param != null && param.length > 0) {
                        mode = b.b(param[0]);
                    }
                    ModeResponse modeResponse = new ModeResponse(mode);
                    modeResponse.setData(param);
                    command = commandBase instanceof StatusCommand ? commandBase : new StatusCommand();
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(modeResponse);
                }
                // The payload falls back to an empty array, while setData keeps the original
                // value. For a null payload, getData returns null but the payload is empty.
                case 229 -> {
                    byte[] data = new byte[0];
                    if (param != null && param.length > 0) {
                        data = param;
                    }
                    FlagResponse flagResponse = new FlagResponse();
                    flagResponse.setData(param);
                    flagResponse.setPayload(data);
                    // The fallback ConfigCommand uses RangeData(0, 0) as its parameter.
                    command = commandBase instanceof ConfigCommand ? commandBase : new ConfigCommand(new RangeData(0, 0));
                    command.setSn(basePacket.getOpCodeSn());
                    command.setResponse(flagResponse);
                    command.setStatus(basePacket.getStatus());
                }
                case 230 -> {
                    // An empty payload leaves the value at -1; otherwise the first byte goes
                    // through b.b into a LevelResponse.
                    int process = -1;
                    if (param != null && param.length > 0) {
                        process = b.b(param[0]);
                    }
                    LevelResponse levelResponse = new LevelResponse(process);
                    levelResponse.setData(param);
                    command = commandBase instanceof ProgressCommand ? commandBase : new ProgressCommand();
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(levelResponse);
                }
                case 231 -> {
                    // A first byte of the payload is decoded into a VersionResponse, which is
                    // attached to a PauseCommand; an empty payload gives -1.
                    int version = -1;
                    if (param != null && param.length > 0) {
                        version = b.b(param[0]);
                    }
                    VersionResponse versionResponse = new VersionResponse(version);
                    versionResponse.setData(param);
                    command = commandBase instanceof PauseCommand ? commandBase : new PauseCommand(new SingleValueData(0));
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(versionResponse);
                }
                case 232 -> {
                    // No decoding is done for this opCode; the raw payload is attached as a
                    // CommonResponse.
                    CommonResponse response = new CommonResponse();
                    response.setData(param);
                    command = commandBase instanceof StopCommand ? commandBase : new StopCommand(new ValueData(0));
                    command.setSn(basePacket.getOpCodeSn());
                    command.setStatus(basePacket.getStatus());
                    command.setResponse(response);
                }
            }
        }
        return command;
    }
}
