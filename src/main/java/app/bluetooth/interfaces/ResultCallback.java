/*
 * Generic over the parsed result type, so each command declares what it yields.
 */
package app.bluetooth.interfaces;

import a.a.a.protocol.base.BaseError;

/**
 * The outcome of a command: its parsed result, or an error.
 */
public interface ResultCallback<T> {
    void onResult(T result);

    void onError(BaseError error);
}
