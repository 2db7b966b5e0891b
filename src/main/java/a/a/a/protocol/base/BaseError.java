/*
 * Holds one protocol error: a code, a sub-code and a message fixed at construction, plus an
 * operation id that can be attached later through a chaining setter.
 */
package a.a.a.protocol.base;

/**
 * 基础 错误
 *  code : 错误码
 *  message : 错误信息
 *
 */
public class BaseError {
    /**
     * 操作id
     */
    private int opCode;
    /**
     * 错误码
     */
    private final int code;
    /**
     * 子错误码
     */
    private final int subCode;
    /**
     * 错误信息
     */
    private final String message;

    /**
     * The sub-code copies the code here, so new BaseError(5, "x") reports code 5 and subCode 5.
     */
    public BaseError(int code, String message) {
        this(code, code, message);
    }

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The operation id is the only mutable field; it stays 0 until set, and the setter returns
     * this so it can be chained onto the constructor.
     */
    public BaseError setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + '\'' +
                '}';
    }
}
