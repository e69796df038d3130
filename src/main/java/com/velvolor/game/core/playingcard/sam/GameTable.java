/*
 * Sam table that reuses the whole Tien Len table and changes only the advisor, so suggestions and
 * sorting come from a SamAdvisor.
 */
package com.velvolor.game.core.playingcard.sam;

import com.velvolor.game.core.pc.PCAdvisor;
import com.velvolor.game.core.playingcard.sam.ai.SamAdvisor;
import com.velvolor.game.place.Place;

public class GameTable extends com.velvolor.game.core.playingcard.tienlen.GameTable {
	public GameTable(String tableId, boolean replaying, Place place) {
		super(tableId, replaying, place);
	}
	
	@Override
	public PCAdvisor getAdvisor() {
		if (advisor == null) advisor = new SamAdvisor();
		return advisor;
	}
}
