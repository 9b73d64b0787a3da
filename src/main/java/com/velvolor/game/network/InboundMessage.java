/*
 * Decodes one received frame. The constructor consumes the header (the command code turned into a
 * name by the translator, then seq and the reply flag) and, for a reply, the status byte and, on
 * failure, the error text. That leaves the buffer at the first field. Every read method advances
 * the same buffer position, so callers must read fields in exactly the order the sender wrote
 * them.
 */
package com.velvolor.game.network;

import com.velvolor.game.CommandTranslator;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A received frame (format: see OutboundMessage). The header, and a reply's status and error, are
 * read on construction; the fields are then read in order. Reading past the end throws
 * BufferUnderflowException.
 */
public class InboundMessage {
    private final ByteBuffer buf;
    private final String command;
    private final int seq;
    private final boolean reply;
    private boolean success = true;
    private String error;

    public InboundMessage(byte[] frame, CommandTranslator translator) {
        buf = ByteBuffer.wrap(frame);
        command = translator.getName(buf.getShort());
        seq = buf.getInt();
        // Only a flags byte of exactly 1 marks a reply; any other value leaves success true and
        // error null.
        reply = buf.get() == 1;
        if (reply) {
            // A status of 0 means success; any other value is followed by an int-length UTF-8
            // error text.
            success = buf.get() == 0;
            error = success ? null : readString();
        }
    }

    public String getCommand() {
        return command;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isReply() {
        return reply;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public byte readByte() {
        return buf.get();
    }

    public short readShort() {
        return buf.getShort();
    }

    public int readInt() {
        return buf.getInt();
    }

    public long readLong() {
        return buf.getLong();
    }

    public String readAscii() {
        // Masking with 0xFFFF makes the length unsigned, so a stored short of -1 gives 65535 bytes
        // rather than a negative array size.
        byte[] b = new byte[buf.getShort() & 0xFFFF];
        buf.get(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    public String readLongAscii() {
        return new String(readBytes(), StandardCharsets.US_ASCII);
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public byte[] readBytes() {
        // A negative int length makes the array allocation throw NegativeArraySizeException.
        byte[] b = new byte[buf.getInt()];
        buf.get(b);
        return b;
    }

    public String[] readAsciiArray() {
        // The count is unsigned for the same reason as in readAscii.
        String[] items = new String[buf.getShort() & 0xFFFF];
        for (int i = 0; i < items.length; i++) {
            items[i] = readAscii();
        }
        return items;
    }
}
