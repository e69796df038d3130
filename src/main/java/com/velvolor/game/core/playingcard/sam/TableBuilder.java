/*
 * Reuses the Tien Len builder's attribute list, form fields and layout unchanged, and only swaps
 * in this package's own game table.
 */
package com.velvolor.game.core.playingcard.sam;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

public class TableBuilder extends com.velvolor.game.core.playingcard.tienlen.TableBuilder {
	public TableBuilder(Zone mZone) {
		super(mZone);
	}
	
	@Override
	public AbstractGameTable createTable(String tableName, Place mPlace) {
		// GameTable has no import, so it resolves to the class in this package rather than the
		// parent's.
		return new GameTable(tableName, false, mPlace);
	}
}
