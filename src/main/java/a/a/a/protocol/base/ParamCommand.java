/*
 * Command whose response type is fixed to CommonResponse; it is created with type 1, and its
 * parameter is set at construction.
 */
package a.a.a.protocol.base;

/**
 * 参数 命令
 */
public class ParamCommand<P extends BaseParameter> extends CommandBase<P, CommonResponse> {
    public ParamCommand(int opCode, String name, P param) {
        super(opCode, name, 1);
        setParam(param);
    }
}
