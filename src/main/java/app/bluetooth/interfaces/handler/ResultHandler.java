/*
 * Two steps per reply, both reading the raw CommandBase, typed by the result a command yields.
 */
package app.bluetooth.interfaces.handler;

import a.a.a.protocol.base.CommandBase;

/**
 * checkResult gives 0 for a reply that succeeded, or the failing value; parseResult then turns
 * the reply into the result.
 */
public interface ResultHandler<T> {
    int checkResult(CommandBase command);

    T parseResult(CommandBase command);
}
