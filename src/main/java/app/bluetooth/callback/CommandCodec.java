/*
 * Copies fields between a BasePacket and the objects built from it, and flattens a packet into
 * bytes. decode fills a ModeStatusData with opcode and payload, parseResponse adds only the opcode
 * to a DataResponse that already has its bytes, and encode writes the header fields and payload in
 * a fixed order. The methods hold no state and can be called in any order.
 */
package app.bluetooth.callback;

import a.a.a.protocol.base.BasePacket;
import lib.bluetooth.ota.protocol.param.reply.ModeStatusData;
import lib.bluetooth.ota.protocol.response.DataResponse;

import java.io.ByteArrayOutputStream;

/**
 * Moves packet fields into parameters and responses, and packets into bytes.
 */
public final class CommandCodec {
    /**
     * Static helpers only; nothing creates an instance.
     */
    private CommandCodec() {
    }

    /**
     * The packet's xmOpCode and payload go into the parameter, so its toByteArray gives them back.
     */
    public static void decode(ModeStatusData data, BasePacket packet) {
        data.setXmOpCode(packet.getXmOpCode());
        data.setData(packet.getParamData());
    }

    /**
     * The response already holds the raw bytes; this adds the packet's xmOpCode.
     */
    public static void parseResponse(DataResponse response, BasePacket packet) {
        response.setXmOpCode(packet.getXmOpCode());
    }

    /**
     * One byte each for type, hasResponse and opCode, paramLen as two big-endian bytes, one byte
     * each for status, opCodeSn and xmOpCode, then the payload. reserved has no getter and is not
     * written. paramLen is written as set, not recounted from the payload.
     */
    public static byte[] encode(BasePacket packet) {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so each single-byte
        // field is cut to 0..255 and the shift below splits paramLen into two bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(packet.getType());
        out.write(packet.getHasResponse());
        out.write(packet.getOpCode());
        // Example: paramLen 300 is 0x012C, written as 0x01 then 0x2C; values above 65535 lose
        // their top bits.
        out.write(packet.getParamLen() >> 8);
        out.write(packet.getParamLen());
        out.write(packet.getStatus());
        out.write(packet.getOpCodeSn());
        out.write(packet.getXmOpCode());
        // Eight header bytes are written by now; a packet with a 3-byte payload encodes to 11
        // bytes.
        byte[] param = packet.getParamData();
        // A null payload writes nothing, leaving only the eight header bytes.
        if (param != null) {
            out.write(param, 0, param.length);
        }
        return out.toByteArray();
    }
}
