package app.command.message;

import lib.bluetooth.ota.protocol.param.ParamData;

/**
 * Same opcode 0x01 as DataCommand, but always of command type 2.
 */
public class ExtendedDataCommand extends DataCommand {
    public ExtendedDataCommand(ParamData data) {
        super(2, data);
    }
}
