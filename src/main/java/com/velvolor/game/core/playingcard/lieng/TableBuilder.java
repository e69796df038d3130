/*
 * Extends the table creation form with two bet attributes, maxBet and firstBet, appended after the
 * superclass's attributes. It gives each a select box and a readable description, and creates the
 * table as this package's GameTable.
 */
package com.velvolor.game.core.playingcard.lieng;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {

	public TableBuilder(Zone config) {
		super(config);
	}

	@Override
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> fields = super.getAttrNames();
		fields.add("maxBet");
		fields.add("firstBet");
		return fields;
	}

	@Override
	public String getAttrDesc(String name, String value) {
		// The description is the value followed by the localised attribute label.
		if (name.equals("maxBet")) {
			return value + " " + GU.getString("ATTR_MAX_BET");
		}
		if (name.equals("firstBet")) {
			return value + " " + GU.getString("ATTR_FIRST_BET");
		}
		return super.getAttrDesc(name, value);
	}

	@Override
	public Map<String, Actor> fillFormElements(Map<String, String> data, boolean creating) {
		Map<String, Actor> form = super.fillFormElements(data, creating);
		// maxBet defaults to 500 and firstBet to 1 when data has no value.
		int[] maxBetOptions = {20, 50, 100, 200, 500, 1000};
		form.put("maxBet", createSelectBox(maxBetOptions, "maxBet", data, 500));
		int[] firstBetOptions = {1, 2, 5, 10, 20, 50};
		form.put("firstBet", createSelectBox(firstBetOptions, "firstBet", data, 1));
		// Whenever data is passed, both selects are disabled, whatever the value of creating.
		if (data != null) {
			disableElement(form, "maxBet");
			disableElement(form, "firstBet");
		}
		return form;
	}

	@Override
	public void layoutFormElements(Table body, Map<String, Actor> form) {
		super.layoutFormElements(body, form);
		// Both controls are added with an empty label string and take a full row each.
		String d = "";
		addInputControl(body, d, form.get("maxBet")).grow().row();
		addInputControl(body, d, form.get("firstBet")).grow().row();
	}

	@Override
	public AbstractGameTable createTable(String boardId, Place waitingPlace) {
		return new GameTable(boardId, false, waitingPlace);
	}

}
