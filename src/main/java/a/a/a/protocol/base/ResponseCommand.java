/*
 * Command with no typed parameter, created with type 3; its param stays null unless setParam is
 * called.
 */
package a.a.a.protocol.base;

/**
 * 响应 命令
 */
public class ResponseCommand<R extends CommonResponse> extends CommandBase<BaseParameter, R> {
    public ResponseCommand(int opCode, String name) {
        super(opCode, name, 3);
    }
}
