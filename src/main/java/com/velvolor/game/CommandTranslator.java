/*
 * Builds a two-way lookup between numeric command ids and command code strings, read from a Dic
 * file in the internal assets when constructed. Each child node's name, parsed as an int, is the
 * id, and its value is the code. Both lookups return null for unknown keys.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.util.StreamUtil;
import com.velvolor.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CommandTranslator {
	private final HashMap<Integer, String> commandCodeById = new HashMap<Integer, String>();
	private final HashMap<String, Integer> commandIdByCode = new HashMap<String, Integer>();
	public CommandTranslator(String commandsPath) throws IOException {
		InputStream in = null;
		try {
			in = Gdx.files.internal(commandsPath).read();
			Dic dic = new Dic(in);
			for (DicNode node : dic.getChildList()) {
				// With duplicate ids or codes, later nodes overwrite earlier entries, so the two
				// maps can disagree.
				int id = StringUtil.parseInt(node.getNodeName());
				String code = node.getValue();
				commandCodeById.put(id, code);
				commandIdByCode.put(code, id);
			}
		} finally {
			// Runs even when parsing throws, so the stream is always closed.
			StreamUtil.safeClose(in);
		}
	}
	public Integer getCommandId(String code) {
		// Each map is guarded by its own lock.
		synchronized(commandIdByCode) {
			return commandIdByCode.get(code);
		}
	}
	public String getCommandCode(int id) {
		synchronized(commandCodeById) {
			return commandCodeById.get(id);
		}
	}
}
