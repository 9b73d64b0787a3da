/*
 * Round-trips messages through the wire format. Each test builds an OutboundMessage, turns it into
 * bytes with toByteArray and a CommandTranslator built from a two-entry command table, then parses
 * those bytes with an InboundMessage that uses the same translator. The first test checks that the
 * command name, the sequence number and every field type come back in the order they were written.
 * The second test builds replies from a received request. A reply keeps the request's command and
 * seq, its first byte is read as the status, and on failure the string after it is read as the
 * error.
 */
package com.velvolor.game.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvolor.game.CommandTranslator;
import java.io.IOException;
import java.io.StringReader;
import java.nio.BufferUnderflowException;
import org.junit.Test;

/** The wire format: what OutboundMessage writes, InboundMessage reads back. */
public class OutboundMessageTest {

    private final CommandTranslator translator;

    public OutboundMessageTest() throws IOException {
        // The translator reads key=value lines, so PING maps to 1 and LOGIN_EX to 300. Writing and
        // reading share this one table, so a command missing from it could not be encoded or
        // decoded the same way on both sides.
        translator = new CommandTranslator(new StringReader("PING=1\nLOGIN_EX=300\n"));
    }

    @Test
    public void everyFieldTypeReadsBackInOrder() {
        // At 70,000 characters the text is longer than an unsigned 16-bit count can hold (65,535),
        // so writeLongAscii is checked beyond that range.
        String longText = "x".repeat(70000);
        OutboundMessage out = new OutboundMessage("LOGIN_EX");
        out.setSeq(77);
        out.writeByte((byte) -3);
        out.writeShort((short) -2);
        out.writeInt(-123456789);
        out.writeLong(-1234567890123L);
        out.writeAscii("guest");
        // Non-ASCII text, which takes several bytes per character in UTF-8, must come back
        // unchanged through writeString and readString.
        out.writeString("សួស្តី é");
        out.writeString(null);
        out.writeLongAscii(longText);
        out.writeBytes(new byte[] {1, -1, 0});
        // The empty element in the middle checks that an empty entry keeps its place and does not
        // shift the entries after it.
        out.writeAsciiArray(new String[] {"klaklouk", "", "sam"});
        // This fixed-size field comes after several variable-length ones, so reading it correctly
        // proves that the reader stayed aligned.
        out.writeInt(Integer.MAX_VALUE);

        InboundMessage in = new InboundMessage(out.toByteArray(translator), translator);
        assertEquals("LOGIN_EX", in.getCommand());
        assertEquals(77, in.getSeq());
        // A message built from a command name with setSeq is a request and not a reply.
        assertFalse(in.isReply());
        assertEquals(-3, in.readByte());
        assertEquals(-2, in.readShort());
        assertEquals(-123456789, in.readInt());
        assertEquals(-1234567890123L, in.readLong());
        assertEquals("guest", in.readAscii());
        assertEquals("សួស្តី é", in.readString());
        assertEquals("", in.readString());
        assertEquals(longText, in.readLongAscii());
        assertArrayEquals(new byte[] {1, -1, 0}, in.readBytes());
        assertArrayEquals(new String[] {"klaklouk", "", "sam"}, in.readAsciiArray());
        assertEquals(Integer.MAX_VALUE, in.readInt());
        // Every written field has been consumed, so one more read must throw
        // BufferUnderflowException. The AssertionError is thrown inside the try, but the catch
        // only handles BufferUnderflowException, so the AssertionError still fails the test.
        try {
            in.readByte();
            throw new AssertionError("read past the end");
        } catch (BufferUnderflowException expected) {
        }
    }

    @Test
    public void replyKeepsTheRequestsSeqAndCarriesStatusAndError() {
        OutboundMessage request = new OutboundMessage("LOGIN_EX");
        request.setSeq(5);
        InboundMessage received = new InboundMessage(request.toByteArray(translator), translator);

        // Building from the received message makes this a reply, which is why the command and seq
        // are not set again here.
        OutboundMessage ok = new OutboundMessage(received);
        // Status byte 0 is read as success: isSuccess is true, getError is null, and the long
        // after it is the payload.
        ok.writeByte((byte) 0);
        ok.writeLong(42);
        InboundMessage okIn = new InboundMessage(ok.toByteArray(translator), translator);
        assertTrue(okIn.isReply());
        assertEquals("LOGIN_EX", okIn.getCommand());
        assertEquals(5, okIn.getSeq());
        assertTrue(okIn.isSuccess());
        assertNull(okIn.getError());
        assertEquals(42, okIn.readLong());

        OutboundMessage failed = new OutboundMessage(received);
        // Status 1 is read as failure, and the string written next becomes the text that getError
        // returns.
        failed.writeByte((byte) 1);
        failed.writeString("Wrong password.");
        InboundMessage failedIn = new InboundMessage(failed.toByteArray(translator), translator);
        assertEquals(5, failedIn.getSeq());
        assertFalse(failedIn.isSuccess());
        assertEquals("Wrong password.", failedIn.getError());
    }
}
