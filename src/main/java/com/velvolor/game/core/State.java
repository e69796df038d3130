/*
 * Describes a state by id, code and mode, keeping its commands in a list and, separately, a map of
 * command lists keyed by position.
 */
package com.velvolor.game.core;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class State {

	public byte id;
	public String code;
	public byte mode;

	public List<StateCommand> commands = new LinkedList<>();
	/**
	 * Not initialized here, so it stays null until assigned, unlike commands, which starts as an
	 * empty list.
	 */
	public Map<Byte, List<StateCommand>> commandsByPosition;

	public State(byte id, String code, byte mode) {
		this.id = id;
		this.code = code;
		this.mode = mode;
	}

}
