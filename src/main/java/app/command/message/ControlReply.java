package app.command.message;

import a.a.a.protocol.base.CommandBase;
import lib.bluetooth.ota.protocol.param.PayloadData;
import lib.bluetooth.ota.protocol.response.RawResponse;

/**
 * Opcode 0xff; the command type must be supplied by the caller.
 */
public class ControlReply extends CommandBase<PayloadData, RawResponse> {
    public ControlReply(int type,PayloadData data) {
        super(0xff, ControlReply.class.getSimpleName(), type);
        setParam(data);
    }
}
