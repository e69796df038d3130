package com.velvolor.standin;

import java.nio.charset.StandardCharsets;

import okio.Buffer;

/** Stands in for the game server's frame writer: a frame in the protocol's string form, [-length][code][fields]. */
public final class Msg {
	final Buffer out = new Buffer();

	public Msg(String code) {
		out.writeByte(-code.length()).writeString(code, StandardCharsets.ISO_8859_1);
	}

	public Msg b(int v) {
		out.writeByte(v);
		return this;
	}

	public Msg s(int v) {
		out.writeShort(v);
		return this;
	}

	public Msg i(int v) {
		out.writeInt(v);
		return this;
	}

	public Msg l(long v) {
		out.writeLong(v);
		return this;
	}

	public Msg asc(String v) {
		out.writeByte(v.length()).writeString(v, StandardCharsets.ISO_8859_1);
		return this;
	}

	public Msg lasc(String v) {
		out.writeInt(v.length()).writeString(v, StandardCharsets.ISO_8859_1);
		return this;
	}

	public Msg str(String v) {
		out.writeShort(v.length()).writeString(v, StandardCharsets.UTF_16BE);
		return this;
	}

	/** bytes: an i16 length, then the bytes. */
	public Msg bytes(byte[] v) {
		out.writeShort(v.length).write(v);
		return this;
	}

	public Msg ascs(String... values) {
		out.writeShort(values.length);
		for (String v : values)
			asc(v);
		return this;
	}
}
