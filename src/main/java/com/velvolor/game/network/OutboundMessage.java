package com.velvolor.game.network;

import com.velvolor.game.CommandTranslator;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A message being written for the game server: a request, a reply to a server request, or (on the
 * server's side) a push. This is the one definition of the wire format, shared by InboundMessage.
 * <p>
 * One message is one binary WebSocket frame, all numbers big-endian:
 * <table>
 * <tr><th>Part</th><th>Encoding</th></tr>
 * <tr><td>command</td><td>short: the name's code in CommandCode.txt (CommandTranslator)</td></tr>
 * <tr><td>seq</td><td>int: a request's number, echoed by its reply; 0 for a push, which gets no
 * reply (PING, PONG, ALERT...)</td></tr>
 * <tr><td>flags</td><td>byte: 1 for a reply, 0 for a request or push</td></tr>
 * <tr><td>status (replies only)</td><td>byte written first by the replier: 0 success, anything else
 * failure followed by the error text (string)</td></tr>
 * <tr><td>fields</td><td>in the order written; byte 1, short 2, int 4, long 8 bytes</td></tr>
 * <tr><td>ascii</td><td>unsigned short length, then one byte per character (US-ASCII)</td></tr>
 * <tr><td>long ascii</td><td>int length, then one byte per character</td></tr>
 * <tr><td>string</td><td>int length in bytes, then the UTF-8 bytes</td></tr>
 * <tr><td>bytes</td><td>int length, then the bytes</td></tr>
 * <tr><td>ascii array</td><td>unsigned short count, then each item as ascii</td></tr>
 * </table>
 * A null text is written as an empty one.
 */
public class OutboundMessage {
    private final String command;
    private final boolean reply;
    private int seq;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public OutboundMessage(String command) {
        this.command = command;
        this.reply = false;
    }

    /**
     * The reply to a server request: same command and seq. The caller writes the status byte.
     */
    public OutboundMessage(InboundMessage request) {
        this.command = request.getCommand();
        this.reply = true;
        this.seq = request.getSeq();
    }

    public String getCommand() {
        return command;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void writeByte(byte v) {
        out.write(v);
    }

    public void writeShort(short v) {
        out.write(v >> 8);
        out.write(v);
    }

    public void writeInt(int v) {
        writeShort((short) (v >> 16));
        writeShort((short) v);
    }

    public void writeLong(long v) {
        writeInt((int) (v >> 32));
        writeInt((int) v);
    }

    public void writeAscii(String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
        writeShort((short) b.length);
        out.write(b, 0, b.length);
    }

    public void writeLongAscii(String s) {
        writeBytes(s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII));
    }

    public void writeString(String s) {
        writeBytes(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(byte[] b) {
        writeInt(b.length);
        out.write(b, 0, b.length);
    }

    public void writeAsciiArray(String[] items) {
        writeShort((short) items.length);
        for (String s : items) {
            writeAscii(s);
        }
    }

    /**
     * The whole frame: header, then the fields written so far.
     */
    public byte[] toByteArray(CommandTranslator translator) {
        byte[] fields = out.toByteArray();
        return ByteBuffer.allocate(7 + fields.length).putShort(translator.getCode(command)).putInt(seq)
                .put((byte) (reply ? 1 : 0)).put(fields).array();
    }
}
