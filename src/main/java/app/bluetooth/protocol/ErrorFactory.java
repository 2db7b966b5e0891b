/*
 * Builds BaseError objects in one place; holds no state and cannot be instantiated.
 */
package app.bluetooth.protocol;

import a.a.a.protocol.base.BaseError;

public final class ErrorFactory {
    private ErrorFactory() {
    }

    /**
     * The arguments reach BaseError's constructor unchanged and in the same order.
     */
    public static BaseError buildError(int code, int subCode, String message) {
        return new BaseError(code, subCode, message);
    }
}
