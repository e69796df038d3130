package com.velvolor.standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the game server's frame reader: reads a command's fields and keeps each value read, so that a test
 * can see what the server received.
 */
public final class Req {
	public final String code;
	final List<Object> fields = new ArrayList<>();
	private final DataInputStream in;

	Req(String code, byte[] data, int start) {
		this.code = code;
		in = new DataInputStream(new ByteArrayInputStream(data, start, data.length - start));
	}

	private <T> T keep(T value) {
		fields.add(value);
		return value;
	}

	public byte b() throws IOException {
		return keep(in.readByte());
	}

	public short s() throws IOException {
		return keep(in.readShort());
	}

	public int i() throws IOException {
		return keep(in.readInt());
	}

	public long l() throws IOException {
		return keep(in.readLong());
	}

	public String asc() throws IOException {
		byte[] text = new byte[in.readUnsignedByte()];
		in.readFully(text);
		return keep(new String(text, StandardCharsets.ISO_8859_1));
	}

	public String lasc() throws IOException {
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return keep(new String(text, StandardCharsets.ISO_8859_1));
	}

	public String str() throws IOException {
		StringBuilder text = new StringBuilder();
		for (int n = in.readShort(); n > 0; n--)
			text.append(in.readChar());
		return keep(text.toString());
	}

	/** bytes: an i16 length, then the bytes. */
	public byte[] bytes() throws IOException {
		byte[] data = new byte[in.readShort()];
		in.readFully(data);
		return keep(data);
	}
}
