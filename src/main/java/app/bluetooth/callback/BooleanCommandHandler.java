/*
 * Adapts CommandHandler for commands whose only outcome is success or failure, so the callback
 * gets true once the reply's status is 0.
 */
package app.bluetooth.callback;

import app.bluetooth.interfaces.ResultCallback;
import app.bluetooth.interfaces.handler.ResultHandler;
import a.a.a.protocol.base.CommandBase;

public class BooleanCommandHandler extends CommandHandler<Boolean> {

    public BooleanCommandHandler(String tag, ResultCallback<Boolean> callback) {
        super(tag, callback, new ResultHandler<Boolean>() {
                        @Override
                    public int checkResult(CommandBase command) {
                // Zero means accepted, so any reply with a good status reaches parseResult.
                return 0;
            }

            @Override
            public Boolean parseResult(CommandBase command) {
                                return true;
            }
        });
    }
}
