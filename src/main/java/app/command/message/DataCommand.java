/*
 * Command with opcode 0x01 carrying ParamData and a CommonResponse, whose command type can be
 * chosen by the caller.
 */
package app.command.message;

import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import lib.bluetooth.ota.protocol.param.ParamData;

public class DataCommand extends CommandBase<ParamData, CommonResponse> {
    /**
     * Defaults the command type to 1.
     */
    public DataCommand(ParamData data) {
        this(1, data);
    }

    public DataCommand(int type, ParamData data) {
        // Opcode 0x01 is fixed here, so subclasses share it and can only vary the type.
        super(0x01, DataCommand.class.getSimpleName(), type);
        setParam(data);
    }
}
