/*
 * Tests how RcspCmdHandler turns a BasePacket into a command object whose class depends on the
 * packet or, for a reply, on the request it answers. packet() gives every packet the same opcode,
 * sequence number, status and xmOpCode, so the assertions can check that these fields carry over.
 * paramOf reads back the bytes a command's parameter serialises to. Requests (type 1) are handled
 * with no request object, and replies (type 0) are handled with the request they answer.
 */
package a.a.a.protocol.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import a.a.a.protocol.base.CommonResponse;
import a.a.a.protocol.base.ParamCommand;
import a.a.a.protocol.base.ResponseCommand;
import a.a.a.protocol.base.TypedParamCommand;
import app.command.message.AckCommand;
import app.command.message.DeviceCommand;
import lib.bluetooth.ota.protocol.param.PairData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RcspCmdHandlerTest {
    private final RcspCmdHandler handler = new RcspCmdHandler();

    /**
     * Only the type, the response flag and the param bytes vary between cases; opCode 0x30,
     * opCodeSn 4, status 1 and xmOpCode 9 stay fixed so they can be checked on the result.
     */
    private static BasePacket packet(int type, int hasResponse, byte... param) {
        return new BasePacket().setType(type).setHasResponse(hasResponse).setOpCode(0x30)
                .setOpCodeSn(4).setStatus(1).setXmOpCode(9).setParamData(param);
    }

    private static byte[] paramOf(CommandBase command) {
        return command.getParam().toByteArray();
    }

    @Test
    public void kindComesFromTheRequestPacket() {
        // A request with no param bytes and no response flag gives a plain CommandBase that takes
        // its opcode, sn and status from the packet.
        CommandBase bare = handler.handle(packet(1, 0), null);
        assertSame(CommandBase.class, bare.getClass());
        assertEquals(0x30, bare.getOpCode());
        assertEquals(4, bare.getSn());
        assertEquals(1, bare.getStatus());
        // With param bytes present, the xmOpCode is put ahead of them: param 2 serialises as {9,
        // 2}.
        CommandBase param = handler.handle(packet(1, 0, (byte) 2), null);
        assertSame(ParamCommand.class, param.getClass());
        assertArrayEquals(new byte[]{9, 2}, paramOf(param));
        // The response flag with param data gives TypedParamCommand, and the flag alone gives
        // ResponseCommand with no response attached yet.
        CommandBase typed = handler.handle(packet(1, 1, (byte) 2), null);
        assertSame(TypedParamCommand.class, typed.getClass());
        assertArrayEquals(new byte[]{9, 2}, paramOf(typed));
        CommandBase response = handler.handle(packet(1, 1), null);
        assertSame(ResponseCommand.class, response.getClass());
        assertNull(response.getResponse());
    }

    @Test
    public void kindOfAReplyComesFromItsRequest() {
        // For a reply, the packet's flags no longer decide the class. A DeviceCommand request
        // gives a TypedParamCommand that keeps the request's param {9, 1, 2}, and the packet's
        // byte becomes the CommonResponse data with xmOpCode 9.
        CommandBase typed = handler.handle(packet(0, 0, (byte) 7), new DeviceCommand(new PairData(1, 2)));
        assertSame(TypedParamCommand.class, typed.getClass());
        assertArrayEquals(new byte[]{9, 1, 2}, paramOf(typed));
        CommonResponse reply = (CommonResponse) typed.getResponse();
        assertArrayEquals(new byte[]{7}, reply.getData());
        assertEquals(9, reply.getXmOpCode());
        // An AckCommand request gives a ResponseCommand, and sn 4 still comes from the packet.
        CommandBase response = handler.handle(packet(0, 0, (byte) 7), new AckCommand());
        assertSame(ResponseCommand.class, response.getClass());
        assertArrayEquals(new byte[]{7}, ((CommonResponse) response.getResponse()).getData());
        assertEquals(4, response.getSn());
        // A bare CommandBase request gives a bare CommandBase even though this packet sets
        // hasResponse.
        assertSame(CommandBase.class, handler.handle(packet(0, 1), new CommandBase(0x30, "x")).getClass());
        // With no request to take the kind from, the packet is logged and dropped.
        assertNull(handler.handle(packet(0, 1, (byte) 7).setParamData(null), null));
    }
}
