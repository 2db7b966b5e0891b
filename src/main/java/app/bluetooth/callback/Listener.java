/*
 * A single-method callback, so a lambda can serve as a listener.
 */
package app.bluetooth.callback;

/**
 * One notification, applied to each registered listener in turn.
 */
public interface Listener<T> {
    void accept(T item);
}
