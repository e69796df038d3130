/*
 * Builds phom game tables by passing the zone to the base builder and creating tables on request.
 */
package com.velvolor.game.core.playingcard.phom;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

public class TableBuilder extends AbstractTableBuilder {

	public TableBuilder(Zone z) {
		super(z);
	}

	@Override
	public AbstractGameTable createTable(String selfName, Place place) {
		// Each call returns a new table, always with the second argument set to false.
		return new GameTable(selfName, false, place);
	}

}
