/*
 * Supplies the table factory for this game: each call builds a new GameTable for the given place
 * id and place, with false as its second argument.
 */
package com.velvolor.game.core.klaklouk;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    public AbstractGameTable createTable(String placeId, Place place) {
        return new GameTable(placeId, false, place);
    }
}
