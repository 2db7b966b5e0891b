/*
 * Drives all ten CommandHandler implementations with built packets and checks four things: exactly
 * one handler claims each opcode, requests become the expected command class, replies fill the
 * pending request, and short payloads are padded, cut or defaulted. OPCODES and COMMANDS are
 * parallel arrays, so entry i of one must match entry i of the other.
 */
package a.a.a.protocol.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import a.a.a.protocol.base.BasePacket;
import a.a.a.protocol.base.CommandBase;
import app.command.message.*;
import app.command.message.reply.*;
import lib.bluetooth.ota.interfaces.handler.CommandHandler;
import lib.bluetooth.ota.protocol.response.*;

import org.junit.Test;

import java.util.Arrays;

public class ParsersTest {
    /**
     * Every handler is tried on every packet, so adding one here also brings it under the
     * one-owner check in parse.
     */
    private static final CommandHandler[] HANDLERS = {new ConfigParser(), new DeviceStateParser(),
            new FileInfoParser(), new ModeParser(), new MultiCommandParser(), new PairParser(),
            new StatusParser(), new SystemInfoParser(), new DeviceConfigHandler(), new ParamCmdHandler()};
    /**
     * OPCODES[i] must produce COMMANDS[i]; reordering one array without the other breaks the first
     * test.
     */
    private static final int[] OPCODES = {2, 3, 0xd4, 6, 0xe1, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8,
            11, 0xff, 1, 0xd1, 0xc2, 0xc3, 0xc4};
    private static final Class<?>[] COMMANDS = {AckCommand.class, SettingsCommand.class,
            VersionCommand.class, ListCommand.class, ResultCommand.class, OtaCommand.class,
            InfoCommand.class, StatusCommand.class, ConfigCommand.class, ProgressCommand.class,
            PauseCommand.class, StopCommand.class, DeviceCommand.class, ControlReply.class,
            ExtendedDataCommand.class, DeviceInfoCommand.class, ModeReply.class, ParamReply.class,
            StatusReply.class};

    /**
     * In these tests type 1 marks a request and type 0 a reply; sn 7, status 3 and xmOpCode 5 are
     * fixed so the assertions can tell which values were copied from the packet.
     */
    private static BasePacket packet(int type, int opCode, byte... param) {
        return new BasePacket().setType(type).setHasResponse(1).setOpCode(opCode).setOpCodeSn(7)
                .setStatus(3).setXmOpCode(5).setParamData(param);
    }

    /** Parses with the one handler that owns the opcode; every other handler must pass. */
    private static CommandBase parse(BasePacket packet, CommandBase request) {
        // Stays null when no handler claims the packet, which lets the tests check opcodes that
        // nobody owns.
        CommandBase found = null;
        for (CommandHandler handler : HANDLERS) {
            CommandBase command = handler.handle(packet, request);
            if (command != null) {
                // Fails as soon as a second handler returns a command, and names the opcode.
                assertNull("two handlers took opcode " + packet.getOpCode(), found);
                found = command;
            }
        }
        return found;
    }

    private static byte[] paramOf(int opCode, byte... param) {
        // A request comes from a type 1 packet with no pending command; the returned bytes are the
        // layout the handler built.
        return parse(packet(1, opCode, param), null).getParam().toByteArray();
    }

    private static <T> T replyOf(int opCode, byte... param) {
        // Unchecked cast: a wrong expected type shows up only as a ClassCastException where the
        // caller casts or assigns.
        return (T) parse(packet(0, opCode, param), null).getResponse();
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // The cast keeps the low eight bits, so 0x80 and 0xff can be written as ints.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void requestBuildsCommandReplyFillsPendingOtherOpcodeIsLeft() {
        for (int i = 0; i < OPCODES.length; i++) {
            CommandBase request = parse(packet(1, OPCODES[i], bytes(1, 2)), null);
            assertSame(COMMANDS[i], request.getClass());
            assertEquals(OPCODES[i], request.getOpCode());
            assertEquals(7, request.getSn());
            if (OPCODES[i] == 0xc2) continue; // a mode reply gets no answer
            // Setting the pending command's sn to 1 shows that the reply overwrites it with the
            // packet's 7 instead of leaving it.
            request.setSn(1);
            CommandBase reply = parse(packet(0, OPCODES[i], bytes(1, 2)), request);
            assertSame(request, reply);
            assertEquals(7, reply.getSn());
            assertEquals(3, reply.getStatus());
            assertNotNull(reply.getResponse());
            // A pending command of another kind is not reused.
            CommandBase other = parse(packet(0, OPCODES[i]), new CommandBase(OPCODES[i], "other", 2));
            assertNotSame(request, other);
            assertSame(COMMANDS[i], other.getClass());
        }
        // A 0xc2 reply, the unknown opcode 0x55 and a null packet are all left unclaimed.
        assertNull(parse(packet(0, 0xc2), null));
        assertNull(parse(packet(1, 0x55), null));
        assertNull(parse(null, null));
    }

    @Test
    public void requestLayoutsAndShortPayloads() {
        // A full six-byte 0xe5 request passes through unchanged.
        assertArrayEquals(bytes(0, 1, 0, 2, 1, 3), paramOf(0xe5, bytes(0, 1, 0, 2, 1, 3)));
        // With five bytes, the whole 0xe5 param comes back as six zeros, not a partial copy.
        assertArrayEquals(new byte[6], paramOf(0xe5, bytes(0, 1, 0, 2, 1)));
        assertArrayEquals(bytes(0, 0, 0, 9, 1, 2, 3, 4), paramOf(0xe8, bytes(0, 0, 0, 9, 1, 2, 3, 4)));
        // For 0xe8 the first four bytes survive a short payload while the last four become zero.
        assertArrayEquals(bytes(0, 0, 0, 9, 0, 0, 0, 0), paramOf(0xe8, bytes(0, 0, 0, 9, 1)));
        assertArrayEquals(bytes(1, 0, 0, 5, 8), paramOf(3, bytes(1, 0, 0, 5, 8)));
        // For opcode 3 only the missing fifth byte is zero-filled; a null payload gives five
        // zeros.
        assertArrayEquals(bytes(1, 0, 0, 5, 0), paramOf(3, bytes(1, 0, 0, 5)));
        assertArrayEquals(new byte[5], paramOf(3, (byte[]) null));
        // 0xe7 keeps only the first byte.
        assertArrayEquals(bytes(0x80), paramOf(0xe7, bytes(0x80, 1)));
        // Opcode 11 pads a single byte with a trailing zero.
        assertArrayEquals(bytes(7, 0), paramOf(11, bytes(7)));
        assertArrayEquals(bytes(0x12, 0x34), paramOf(0xd1, bytes(0x12, 0x34)));
        // 0xd1 with one byte puts 0x02 before it, matching the 0x0212 reply value checked later.
        assertArrayEquals(bytes(0x02, 0x12), paramOf(0xd1, bytes(0x12)));
        // A null 0xe2 payload gives an empty param, while an empty 0xc3 payload gives one zero
        // byte.
        assertArrayEquals(new byte[0], paramOf(0xe2, (byte[]) null));
        assertArrayEquals(bytes(0), paramOf(0xc3, new byte[0]));
        // Payloads that carry the packet's xmOpCode ahead of the bytes.
        assertArrayEquals(bytes(5, 1, 2), paramOf(0xff, bytes(1, 2)));
        assertArrayEquals(bytes(5, 4), paramOf(0xc2, bytes(4)));
        assertArrayEquals(bytes(5, 1), paramOf(1, bytes(1)));
        // With hasResponse 0, 0xff still parses as a type 1 command, and opcode 1 becomes a
        // DataCommand instead of an ExtendedDataCommand.
        BasePacket noResponse = packet(1, 0xff, bytes(1)).setHasResponse(0);
        assertEquals(1, new StatusParser().handle(noResponse, null).getType());
        CommandBase data = new SystemInfoParser().handle(noResponse.setOpCode(1), null);
        assertSame(DataCommand.class, data.getClass());
    }

    @Test
    public void replyLayoutsAndShortPayloads() {
        // Bytes 0, 0, 1, 0 read big-endian as 0x0100; the fifth byte, 9, is ignored.
        assertEquals(0x0100, ((ConfigResponse) replyOf(2, bytes(0, 0, 1, 0, 9))).getValue());
        // Three bytes are too few for the value, which stays 0, but the raw data is still kept.
        ConfigResponse shortConfig = replyOf(2, bytes(1, 2, 3));
        assertEquals(0, shortConfig.getValue());
        assertArrayEquals(bytes(1, 2, 3), shortConfig.getData());
        RangeResponse range = replyOf(0xe1, bytes(0, 0, 1, 2, 0, 3));
        assertEquals(0x0102, range.getResult());
        assertEquals(3, range.getTimeout());
        assertEquals(0, ((RangeResponse) replyOf(0xe1, bytes(0, 0, 1, 2, 0))).getResult());
        // 0xff reads as 255, so byte 0 is taken unsigned.
        assertEquals(255, ((SingleIntResponse) replyOf(0xe2, bytes(0xff))).getValue());
        assertEquals(-1, ((SingleIntResponse) replyOf(0xe2)).getValue());
        assertEquals(-1, ((StatusResponse) replyOf(0xe3, (byte[]) null)).getStatus());
        assertEquals(0, ((ModeResponse) replyOf(0xe4)).getMode());
        assertEquals(-1, ((LevelResponse) replyOf(0xe6)).getLevel());
        assertEquals(-1, ((VersionResponse) replyOf(0xe7)).getVersion());
        assertEquals(-1, ((ValueResponse) replyOf(0xc3)).getValue());
        FlagResponse flag = replyOf(0xe5, (byte[]) null);
        // Data stays null while the payload is an empty array, so callers of getPayload need no
        // null check.
        assertNull(flag.getData());
        assertArrayEquals(new byte[0], flag.getPayload());
        assertEquals(0x1234, ((IntResponse) replyOf(0xd1, bytes(0x12, 0x34))).getValue());
        assertEquals(0x0212, ((IntResponse) replyOf(0xd1, bytes(0x12))).getValue());
        assertEquals(4, ((PairResponse) replyOf(11, bytes(4, 9))).getState());
        // The reply carries the packet's xmOpCode, 5.
        assertEquals(5, ((DataResponse) replyOf(3, bytes(1))).getXmOpCode());
        // A 33-byte reply whose first 32 bytes hold the name and zero padding; the expected text
        // keeps those zero characters, because new String copies all 32 bytes.
        byte[] name = Arrays.copyOf("fw.bin".getBytes(), 33);
        assertEquals(new String(name, 0, 32), ((FileInfoResponse) replyOf(0xd4, name)).getName());
        // 31 bytes are one short of the name field, which gives an empty name.
        assertEquals("", ((FileInfoResponse) replyOf(0xd4, new byte[31])).getName());
        RawResponse raw = replyOf(0xff, bytes(1, 2));
        assertArrayEquals(bytes(5, 1, 2), raw.getData());
        assertArrayEquals(bytes(1, 2), raw.getParamData());
        // Even with no payload, the data still starts with the xmOpCode.
        assertArrayEquals(bytes(5), ((RawResponse) replyOf(0xff, (byte[]) null)).getData());
    }
}
