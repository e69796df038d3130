/*
 * Round-trips every field type through OutboundMessage and InboundMessage, once with a command the
 * translator knows by number and once with one it does not. It also checks that reads a short
 * message cannot satisfy throw IOException. The translator is built from a temporary command file
 * served through a proxied Gdx.files.
 */
package com.velvolor.game.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.velvolor.game.CommandTranslator;
import com.velvolor.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;

import org.junit.Test;

public class MessageCodecTest {

	/** Reads a frame the way AbstractWebSocketClient.processMessage splits it. */
	private static InboundMessage receive(byte[] frame, CommandTranslator translator) {
		// A negative first byte is minus the length of the command name that follows. For
		// HL_BET.BET it is -10: the name fills bytes 1 to 10 and the payload starts at 11.
		if (frame[0] < 0)
			return new InboundMessage(new String(frame, 1, -frame[0]), frame, 1 - frame[0]);
		// Otherwise the first two bytes are the code, big-endian. Masking the second byte keeps
		// its sign from spreading, so 300 arrives as 1, 44 and is rebuilt as 256 + 44.
		return new InboundMessage(translator.getCommandCode((frame[0] << 8) + (frame[1] & 0xFF)), frame, 2);
	}

	@Test
	public void everyFieldTypeRoundTrips() throws IOException {
		File commands = File.createTempFile("commands", ".txt");
		commands.deleteOnExit();
		Files.write(commands.toPath(), "300==PLAYER_PROFILE\n".getBytes(StandardCharsets.UTF_8));
		com.badlogic.gdx.Files files = Gdx.files;
		// Every Files method returns the temp file, whatever path is asked for. The finally block
		// restores the real Gdx.files even if building the translator throws.
		Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {com.badlogic.gdx.Files.class}, (proxy, method, args) -> new FileHandle(commands));
		CommandTranslator translator;
		try {
			translator = new CommandTranslator("CommandCode.txt");
		} finally {
			Gdx.files = files;
		}
		StringUtil.setTextNormalizer(raw -> Normalizer.normalize(raw, Normalizer.Form.NFC));

		for (String code : new String[] {"PLAYER_PROFILE", "HL_BET.BET"}) {
			OutboundMessage out = new OutboundMessage(code);
			out.writeByte((byte) -5);
			out.writeShort((short) -2);
			out.writeInt(0x80000001);
			out.writeLong(-1234567890123L);
			out.write(new byte[] {1, -1, 0});
			out.writeString("Tie\u0302\u0301n le\u0302n");
			out.writeAscii(null);
			out.writeAscii("x".repeat(200));
			out.writeLongAscii("code=9");
			out.writeStringArray(new String[] {"a", "\u0111"});
			out.writeAsciiArray(new String[] {"b", ""});

			byte[] frame = out.toByteArray(translator);
			// The header is 2 bytes for a numbered code, or 1 plus the name length for any other,
			// e.g. 11 for HL_BET.BET.
			assertEquals(code.equals("PLAYER_PROFILE") ? 2 : 1 + code.length(), frame.length - out.getData().length);
			InboundMessage in = receive(frame, translator);
			assertEquals(code, in.getCommandCode());
			assertEquals(-5, in.readByte());
			assertEquals(-2, in.readShort());
			assertEquals(0x80000001, in.readInt());
			assertEquals(-1234567890123L, in.readLong());
			assertArrayEquals(new byte[] {1, -1, 0}, in.readBytes());
			// readString must return the NFC form, so base letters followed by combining marks
			// come back as single composed characters.
			assertEquals("Ti\u1ebfn l\u00ean", in.readString());
			assertEquals("", in.readAscii());
			assertEquals("x".repeat(200), in.readAscii());
			assertEquals("code=9", in.readLongAscii());
			assertArrayEquals(new String[] {"a", "\u0111"}, in.readStringArray());
			assertArrayEquals(new String[] {"b", ""}, in.readAsciiArray());
			// No bytes are left over, so each read consumed exactly what its write produced.
			assertEquals(0, in.available());
		}
	}

	@Test
	public void shortMessagesFail() throws IOException {
		OutboundMessage out = new OutboundMessage("X");
		out.writeShort((short) 5);
		out.writeShort((short) 'a');
		for (int field = 0; field < 3; field++) {
			// A fresh message on each pass, so every read starts from the beginning of the same
			// four bytes.
			InboundMessage in = new InboundMessage(out);
			try {
				if (field == 0)
					in.readLong();
				else if (field == 1)
					in.readString();
				else
					in.readBytes();
				// Reached only if the read returned instead of throwing IOException.
				fail("field " + field);
			} catch (IOException expected) {
			}
		}
	}
}
