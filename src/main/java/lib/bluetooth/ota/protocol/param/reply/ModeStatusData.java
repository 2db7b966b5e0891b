package lib.bluetooth.ota.protocol.param.reply;

import a.a.a.protocol.base.BaseParameter;

/**
 * Starts empty; CommandCodec.decode fills it from a received packet.
 */
public class ModeStatusData extends BaseParameter {
}
