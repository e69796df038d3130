/*
 * Gives the zone's table builder a factory for this game's tables and a form layout of three
 * stacked inputs.
 */
package com.velvolor.game.core.playingcard.maubinh;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.UI;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    public AbstractGameTable createTable(String id, Place place)
    {
        // Every table gets false as its second argument, whatever the id or place.
        return new GameTable(id, false, place);
    }

    @Override
    public void layoutFormElements(Table formContainer, Map<String, Actor> components)
    {
        // Calling row() after each control puts table name, password and bet amount on separate
        // rows in that order.
        UI.addInputControl(formContainer, "TABLE_NAME", components.get("formattedName"))
          .row();

        UI.addInputControl(formContainer, "PASSWORD", components.get("password"))
          .row();

        UI.addInputControl(formContainer, "BET_AMT", components.get("betAmt"))
          .row();
    }
}
