/*
 * Builds the bytes of a command parameter: an optional one-byte sub-opcode followed by the data
 * bytes, joined in toByteArray.
 */
package a.a.a.protocol.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 基础 参数
 */
public class BaseParameter {
    /**
     * 子命令 opCode
     */
    private int xmOpCode = -1;
    /**
     * 参数命令数据
     */
    private byte[] data;

    public BaseParameter setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    /**
     * xmOpCode -1 means no sub-opcode byte is written. write(int) keeps only the low 8 bits. For
     * example, xmOpCode 5 with data {1, 2} gives {5, 1, 2}, and xmOpCode -1 with null data gives
     * an empty array.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (xmOpCode != -1) {
            outputStream.write(xmOpCode);
        }
        if (data != null && data.length > 0) {
            // ByteArrayOutputStream.write(byte[]) is declared to throw IOException even though it
            // writes to memory, so the catch is needed for the code to compile.
            try {
                outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputStream.toByteArray();
    }

    public BaseParameter setData(byte[] data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "BaseParameter{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
