/*
 * Mutable holder for one decoded packet: header fields plus the raw parameter bytes. The parsers
 * in this program read its type, hasResponse, opCode, opCodeSn, status, xmOpCode and paramData to
 * decide which command object to build and what to put in it. Every setter returns this, so a
 * packet can be filled in one chained expression. Nothing here checks that the fields agree with
 * each other.
 */
package a.a.a.protocol.base;

/**
 * 基础协议包
 */
public class BasePacket {
    /**
     * 数据包类型
     */
    private int type;
    /**
     * 是否有响应
     */
    private int hasResponse;
    /**
     * 保留
     */
    private int reserved;
    /**
     * opcode
     */
    private int opCode;
    /**
     * 参数长度
     */
    private int paramLen;
    /**
     * status
     */
    private int status;
    /**
     * opcode_sn
     */
    private int opCodeSn = -1;
    /**
     * xm_command
     */
    private int xmOpCode;
    /**
     * 参数
     */
    private byte[] paramData;

    public int getType() {
        return type;
    }

    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public int getOpCode() {
        return opCode;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    /**
     * paramLen is stored separately and never derived from paramData, so a caller that changes the
     * bytes must also set the length if it relies on it.
     */
    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public int getParamLen() {
        return paramLen;
    }

    public int getStatus() {
        return status;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    /**
     * opCodeSn starts at -1, so a packet never given a sequence number reports -1; the parsers
     * copy this value straight into the command's sn.
     */
    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    public byte[] getParamData() {
        return paramData;
    }

    /**
     * The array reference is stored as given, so later writes to the caller's array show through
     * this packet and through any response that takes it.
     */
    public BasePacket setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }

    @Override
    public String toString() {
        // reserved is printed under the label "unused", and paramData is rendered by passing it to
        // the helper b.a.
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", unused=" + reserved +
                ", opCode=" + opCode +
                ", paramLen=" + paramLen +
                ", status=" + status +
                ", opCodeSn=" + opCodeSn +
                ", xmOpCode=" + xmOpCode +
                ", paramData=" + com.jieli.jl_bt_ota.util.b.a(paramData) +
                '}';
    }
}
