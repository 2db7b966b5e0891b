/*
 * Generic holder that pairs a command's parameter object P with the response R that is later
 * attached to it, along with its opCode, name, type, sequence number and status. opCode, name and
 * type are fixed at construction. sn, status, param and response are set afterwards through
 * chaining setters, which the parsers use to copy values from a received packet. The subclasses
 * differ only in the type they pass: 1 for ParamCommand, 2 for TypedParamCommand and 3 for
 * ResponseCommand, while this two-argument constructor uses 0.
 */
package a.a.a.protocol.base;

/**
 * 基础 命令
 * OpCodeSN ：命令编号
 * OpCode：命令操作码
 * OpCodeName：命令编号名称
 * Type：命令 类型
 * status：命令状态
 * param：参数命令对象
 * response：响应命令对象，设备响应命令回复的命令对象
 *
 */
public class CommandBase<P extends BaseParameter, R extends CommonResponse> {
    /**
     * 命令编号
     */
    private int sn;
    /**
     * 命令操作码
     */
    private final int opCode;
    /**
     * 命令编号名称
     */
    private final String name;
    /**
     * 命令 类型
     */
    private final int type;
    /**
     * 命令状态
     */
    private int status;
    /**
     * 参数命令对象
     */
    private P param;
    /**
     * 响应命令对象，设备响应命令回复的命令对象
     */
    private R response;

    public CommandBase(int opCode, String name) {
        this(opCode, name, 0);
    }

    public CommandBase(int opCode, String name, int type) {
        this.opCode = opCode;
        this.name = name;
        this.type = type;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getType() {
        return type;
    }

    public int getSn() {
        return sn;
    }

    /**
     * The setters return the raw CommandBase type, which is why parsers can chain setSn and assign
     * the result to a plain CommandBase variable.
     */
    public CommandBase setSn(int sn) {
        this.sn = sn;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public CommandBase setStatus(int status) {
        this.status = status;
        return this;
    }

    public P getParam() {
        return param;
    }

    public CommandBase setParam(P param) {
        this.param = param;
        return this;
    }

    public R getResponse() {
        return response;
    }

    /**
     * The response is replaced, not merged, so attaching a second response discards the first.
     */
    public CommandBase setResponse(R response) {
        this.response = response;
        return this;
    }

    @Override
    public String toString() {
        // param and response are printed through their own toString, so their output depends on
        // those classes.
        return "CommandBase{" +
                "OpCodeSn=" + sn +
                ", opCode=" + opCode +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", param=" + param +
                ", response=" + response +
                '}';
    }
}
