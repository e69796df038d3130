/*
 * Reads a binary message body in sequence: each read consumes bytes from an in-memory stream over
 * the data array, decoding big-endian integers and length-prefixed strings and arrays. An instance
 * reads either all the data of an outbound message or a raw buffer from a given index; reset
 * rewinds to the start of the whole array, including any bytes before that index. Fields must be
 * read in the same order the sender wrote them.
 */
package com.velvolor.game.network;

import com.velvolor.util.StreamUtil;
import com.velvolor.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class InboundMessage {

	private final String commandCode;
	private final byte[] data;
	private ByteArrayInputStream inputStream;

	public InboundMessage(OutboundMessage outboundMsg) {
		commandCode = outboundMsg.getCommandCode();
		data = outboundMsg.getData();
		inputStream = new ByteArrayInputStream(data);
	}

	public InboundMessage(String commandCode, byte[] data, int index) {
		this.commandCode = commandCode;
		this.data = data;
		// Reading starts at index, so any header bytes before it are skipped.
		inputStream = new ByteArrayInputStream(data, index, data.length - index);
	}

	public int available() {
		return inputStream.available();
	}

	public void reset() {
		inputStream = new ByteArrayInputStream(data);
	}

	public String getCommandCode() {
		return commandCode;
	}

	public byte[] getData() {
		return data;
	}

	public short readShort() throws IOException {
		byte[] bytes = StreamUtil.getFixedSizeBuffer(inputStream, 2);
		short value = 0;
		// Big-endian: each byte pushes the earlier ones up 8 bits, and masking with 0xFF stops
		// sign extension, so bytes 0x01 0x02 give 258.
		for (int byteIndex = 0, byteSize = bytes.length; byteIndex < byteSize; byteIndex++) {
			value <<= 8;
			value |= (((int) bytes[byteIndex]) & 0xFF);
		}
		return value;
	}

	public int readInt() throws IOException {
		byte[] bytes = StreamUtil.getFixedSizeBuffer(inputStream, 4);
		int value = 0;
		for (int byteIndex = 0, byteSize = bytes.length; byteIndex < byteSize; byteIndex++) {
			value <<= 8;
			value |= (((int) bytes[byteIndex]) & 0xFF);
		}
		return value;
	}

	public long readLong() throws IOException {
		byte[] bytes = StreamUtil.getFixedSizeBuffer(inputStream, 8);
		long value = 0;
		for (int byteIndex = 0, byteSize = bytes.length; byteIndex < byteSize; byteIndex++) {
			value <<= 8;
			value |= (((int) bytes[byteIndex]) & 0xFF);
		}
		return value;
	}

	public byte readByte() throws IOException {
		return StreamUtil.getFixedSizeBuffer(inputStream, 1)[0];
	}

	public byte[] readBytes() throws IOException {
		// The length prefix is a signed two-byte value.
		short size = readShort();
		return StreamUtil.getFixedSizeBuffer(inputStream, size);
	}

	public String readString() throws IOException {
		short size = readShort();

		StringBuilder strBuff = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			// Each character is one two-byte code unit, so a string of n characters takes 2 + 2n
			// bytes.
			char c = (char) readShort();
			strBuff.append(c);
		}
		return StringUtil.normalize(strBuff.toString());
	}

	public String readAscii() throws IOException {
		int size = readByte();
		// Bytes are signed; adding 256 maps the one-byte length to 0–255, so 0xC8 reads as 200
		// rather than -56.
		if (size < 0) {
			size += 256;
		}

		StringBuilder strBuff = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			char c = (char) readByte();
			strBuff.append(c);
		}
		return strBuff.toString();
	}

	public String readLongAscii() throws IOException {
		int size = readInt();

		// Negative lengths and lengths above 0x100000 (1,048,576) throw before the builder is
		// sized.
		if (size < 0 || size > 0x100000)
			throw new IOException("Content too long");

		StringBuilder strBuff = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			char c = (char) readByte();
			strBuff.append(c);
		}

		return strBuff.toString();
	}

	public String[] readStringArray() throws IOException {
		short len = readShort();

		// The count is a signed short; a negative count makes this allocation throw
		// NegativeArraySizeException.
		String[] values = new String[len];
		for (int i = 0; i < len; i++) {
			values[i] = readString();
		}

		return values;
	}

	public String[] readAsciiArray() throws IOException {
		short len = readShort();

		String[] values = new String[len];
		for (int i = 0; i < len; i++) {
			values[i] = readAscii();
		}

		return values;
	}

	@Override
	public String toString() {
		// The command code alone identifies the message in logs and debug output.
		return getCommandCode();
	}

}
