/*
 * Like ParamCommand, but the caller chooses the response type; it is created with type 2 and its
 * parameter is set at construction.
 */
package a.a.a.protocol.base;

/**
 * 特指 参数 命令
 *
 */
public class TypedParamCommand<P extends BaseParameter, R extends CommonResponse> extends CommandBase<P, R> {
    public TypedParamCommand(int opCode, String name, P param) {
        super(opCode, name, 2);
        setParam(param);
    }
}
