/*
 * Command with opcode 0x06 built on ResponseCommand, with a CommonResponse reply and no parameter.
 */
package app.command.message;

import a.a.a.protocol.base.CommonResponse;
import a.a.a.protocol.base.ResponseCommand;

public class ListCommand extends ResponseCommand<CommonResponse> {
    public ListCommand() {
        super(0x06, ListCommand.class.getSimpleName());
    }
}
