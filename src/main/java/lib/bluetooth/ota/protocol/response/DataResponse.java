package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 3: the raw bytes, with the xmOpCode that CommandCodec.parseResponse copies in.
 */
public class DataResponse extends CommonResponse {
}
