/*
 * A single-method interface, so an implementation can be a lambda or a method reference; handle
 * must accept a null reqCmd.
 */
package lib.bluetooth.ota.interfaces.handler;

import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;

/**
 * Turns a received RCSP packet into a command. reqCmd is the pending request the packet may
 * answer, or null. A handler returns null for a packet it does not handle, so the next one can try.
 */
public interface CommandHandler {
    CommandBase handle(BasePacket packet, CommandBase reqCmd);
}
