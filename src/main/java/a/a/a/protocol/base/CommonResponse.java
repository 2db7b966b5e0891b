/*
 * A response that keeps the raw payload inherited from RawData and adds a sub-opcode field, which
 * stays -1 until it is set.
 */
package a.a.a.protocol.base;

/**
 * 基础 响应
 */
public class CommonResponse extends RawData {

    /**
     * 子命令 opCode
     */
    private int xmOpCode = -1;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    /**
     * The inherited data bytes are not included in this string.
     */
    @Override
    public String toString() {
        return "CommonResponse{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
