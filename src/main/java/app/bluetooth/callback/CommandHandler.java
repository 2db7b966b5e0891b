/*
 * Turns a command reply into either a parsed result or an error for a ResultCallback. handleResult
 * first checks the reply's status and then asks the ResultHandler to validate the reply. Only when
 * both are 0 does it ask the handler to parse the value; any nonzero code becomes a BaseError
 * through onError instead.
 */
package app.bluetooth.callback;

import app.bluetooth.interfaces.CommandListener;
import app.bluetooth.interfaces.ResultCallback;
import app.bluetooth.interfaces.handler.ResultHandler;
import app.bluetooth.protocol.ErrorFactory;
import a.a.a.protocol.base.BaseError;
import a.a.a.protocol.base.CommandBase;

public class CommandHandler<T> implements CommandListener {

    protected final String name;
    protected final ResultCallback<T> callback;
    protected final ResultHandler<T> handler;

    public CommandHandler(String name, ResultCallback<T> callback, ResultHandler<T> handler) {
        // The handler is required because handleResult calls it without a check; the callback may
        // be null, in which case results and errors are dropped.
        if (null == handler) {
            throw new NullPointerException("IHandleResult is null.");
        }
        this.name = name;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void handleResult(CommandBase command) {
        if (command.getStatus() == 0) {
                        int result = handler.checkResult(command);
            if (result == 0) {
                T t = handler.parseResult(command);
                if (null != callback) {
                    callback.onResult(t);
                }
            } else {
                onError(ErrorFactory.buildError(12298, result, "result = " + result));
            }
        } else {
            onError(ErrorFactory.buildError(12296, command.getStatus(), "status = " + command.getStatus()));
        }
    }

    @Override
    public void onError(BaseError error) {
        if (null != callback) {
            callback.onError(error);
        }
    }
}
