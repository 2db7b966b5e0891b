/*
 * Singleton that forwards each log line to at most one listener. Logger calls onLog, while the app
 * may swap or clear the listener from another thread, which is why the field is volatile.
 */
package com.dravanex.qnble.utils;

/**
 * Hands the SDK's log lines to the app: Logger passes every line here, and the listener set by
 * QNBleApi.setLogListener receives it on the logging thread.
 */
public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();

    private volatile QNExternalLogListener listener;

    public interface QNExternalLogListener {
        void onLog(String log);
    }

    private QNExternalLogManager() {
    }

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param listener receives each line from now on; null stops the lines
     */
    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.listener = listener;
    }

    public void onLog(String line) {
        // The field is read once into a local, so the listener cannot be set to null between the
        // check and the call, and no NullPointerException can come from that.
        QNExternalLogListener current = listener;
        if (current != null) {
            current.onLog(line);
        }
    }
}
