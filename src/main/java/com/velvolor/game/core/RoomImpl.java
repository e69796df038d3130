/*
 * RoomImpl is a Room with no UI: hasUI returns false, both card factories return null, and
 * layoutUI and updateBodyWidth do nothing.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.game.place.Place;

public class RoomImpl extends Room {

	public RoomImpl(String templateId, Place parent) {
		super(templateId, parent);
	}

	@Override
	public Place createChildPlace(String templateId) {
		return findZone().tb.createTable(templateId, this);
	}

	@Override
	protected Group createTableCard(String tableName, int playerCount) {
		return null;
	}

	@Override
	protected Group createTableCard(String tableName, int playerCount, byte maxPlayerCount, byte state, boolean playing, boolean passwordMustBeFilled) {
		return null;
	}

	@Override
	public byte getChatChannel() {
		return 2;
	}

	@Override
	protected int getCurrentFilter() {
		// A fixed FILTER_ALL means loadData sends filter byte 0, and pushed changes delete only
		// tables whose state is 0.
		return Room.FILTER_ALL;
	}

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	protected void layoutUI(boolean loading) throws Exception {

	}

	@Override
	protected void updateBodyWidth() {

	}

}
