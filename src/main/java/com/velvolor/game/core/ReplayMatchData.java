/*
 * Holds replay data for a match: the player id seated in each slot, a turn index that starts at
 * -1, and a continuity flag.
 */
package com.velvolor.game.core;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ReplayMatchData {

	/**
	 * Map <slot id, player id>.
	 */
	public Map<Byte, Long> playerIdBySlotId = new LinkedHashMap<>();

	public int turn = -1;

	public boolean continuous = false;

	public abstract int getNumberOfMove();

}
