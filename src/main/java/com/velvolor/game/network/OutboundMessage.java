/*
 * Builds the binary body of one outgoing command and then frames it for sending. Callers create a
 * message from a command code, or from the request it answers, and append fields with the write
 * methods in the exact order the receiver reads them. They then call toByteArray, which puts a
 * command header chosen through a CommandTranslator in front of the body. Multi-byte numbers are
 * written big-endian, and every string or array carries a length prefix ahead of its contents.
 */
package com.velvolor.game.network;

import com.velvolor.game.CommandTranslator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OutboundMessage {
    private final String commandCode;
    private final ByteArrayOutputStream outputStream;

    /**
     * Reuses the command code of the inbound request, so the reply is framed under the same
     * command.
     */
    public OutboundMessage(InboundMessage request) {
        commandCode = request.getCommandCode();
        outputStream = new ByteArrayOutputStream();
    }

    public OutboundMessage(String commandCode) {
        this.commandCode = commandCode;
        outputStream = new ByteArrayOutputStream();
    }

    public String getCommandCode() {
        return commandCode;
    }

    public byte[] getData() {
        return outputStream.toByteArray();
    }

    /**
     * Writes the high byte first, so 0x1234 goes out as 0x12 then 0x34.
     */
    public void writeShort(short v) throws IOException {
        final byte[] bytes = {(byte) (v >> 8), (byte) v};
        outputStream.write(bytes);
    }

    public void writeInt(int v) throws IOException {
        final byte[] bytes = {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        outputStream.write(bytes);
    }

    public void writeLong(long v) throws IOException {
        final byte[] bytes = {
                (byte) (v >> 56),
                (byte) (v >> 48),
                (byte) (v >> 40),
                (byte) (v >> 32),
                (byte) (v >> 24),
                (byte) (v >> 16),
                (byte) (v >> 8),
                (byte) v};
        outputStream.write(bytes);
    }

    public void writeByte(byte v) throws IOException {
        final byte[] bytes = {v};
        outputStream.write(bytes);
    }

    /**
     * Prefixes the slice with a two-byte length, and only the low 16 bits of len are kept.
     */
    public void write(byte array[], int offset, int len) throws IOException {
        writeShort((short) len);
        outputStream.write(array, offset, len);
    }

    public void write(byte array[]) throws IOException {
        write(array, 0, array.length);
    }

    /**
     * Each character goes out as a two-byte UTF-16 code unit after a two-byte count, so "Hi" takes
     * six bytes; null is sent as an empty string.
     */
    public void writeString(String value) throws IOException {
        if (value == null) {
            value = "";
        }
        final int len = value.length();
        writeShort((short) len);
        for (int i = 0; i < len; i++) {
            writeShort((short) value.charAt(i));
        }
    }

    /**
     * Keeps only the low byte of the length and of each character, giving one byte per character
     * after a one-byte count.
     */
    public void writeAscii(String value) throws IOException {
        if (value == null) {
            value = "";
        }
        final int len = value.length();
        writeByte((byte) len);
        for (int i = 0; i < len; i++) {
            writeByte((byte) value.charAt(i));
        }
    }

    /**
     * Writes the same one-byte characters as writeAscii, but after a four-byte count.
     */
    public void writeLongAscii(String value) throws IOException {
        if (value == null) {
            value = "";
        }
        final int len = value.length();
        writeInt(len);
        for (int i = 0; i < len; i++) {
            writeByte((byte) value.charAt(i));
        }
    }

    public void writeStringArray(String[] list) throws IOException {
        writeShort((short) list.length);
        for (String item : list) {
            writeString(item);
        }
    }

    public void writeAsciiArray(String[] list) throws IOException {
        writeShort((short) list.length);
        for (String item : list) {
            writeAscii(item);
        }
    }

    @Override
    public String toString() {
        return getCommandCode();
    }

    /**
     * The header is a two-byte numeric id when the translator knows the code. Otherwise it is one
     * byte holding the negated code length, followed by the code's bytes; for an unknown "ABC"
     * that is 0xFD and then the three letters. The body from getData follows either header.
     */
    public byte[] toByteArray(CommandTranslator commandTranslator) throws IOException {
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        final byte[] data = getData();

        final String commandCode = getCommandCode();
        final Integer commandId = commandTranslator.getCommandId(commandCode);
        if (commandId == null) {
            outStream.write(-commandCode.length());
            outStream.write(commandCode.getBytes());
        } else {
            int id = commandId;
            final byte[] bytes = {(byte) (id >> 8), (byte) id};
            outStream.write(bytes);
        }
        outStream.write(data);

        outStream.close();
        return outStream.toByteArray();
    }
}
