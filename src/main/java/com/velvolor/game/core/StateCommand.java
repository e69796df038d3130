/*
 * Describes one command in a state: its position, code and name, three behaviour flags, and a
 * callback kept as its action.
 */
package com.velvolor.game.core;

import com.velvolor.game.callback.Callback;

public class StateCommand {

	public byte position;
	public String code;
	public String name;
	public boolean takeConfirmation;
	public boolean fillBoardState;
	public boolean waitResult;
	public Callback action;

	/**
	 * Only position, code and name are set here; the three flags stay false and action stays null
	 * until assigned.
	 */
	public StateCommand(byte position, String code, String name) {
		this.position = position;
		this.code = code;
		this.name = name;
	}
}
