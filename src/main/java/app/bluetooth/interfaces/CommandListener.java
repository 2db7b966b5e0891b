/*
 * Paired with one sent command: handleResult takes the reply, onError the failure instead.
 */
package app.bluetooth.interfaces;

import a.a.a.protocol.base.BaseError;
import a.a.a.protocol.base.CommandBase;

/**
 * Receives the reply to a sent command, or the error that ended it.
 */
public interface CommandListener {
    void handleResult(CommandBase command);

    void onError(BaseError error);
}
