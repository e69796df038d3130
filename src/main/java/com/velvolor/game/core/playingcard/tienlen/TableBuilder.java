/*
 * Extends the shared table builder with one extra attribute, maxNumberOfSlot, and carries it
 * through the attribute list, its display text, the creation form and the form layout, then builds
 * this package's GameTable.
 */
package com.velvolor.game.core.playingcard.tienlen;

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
	public TableBuilder(Zone mZone) {
		super(mZone);
	}
	
	@Override
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> attrNames = super.getAttrNames();
		// Appending to the list the parent returns keeps the base attributes first.
		attrNames.add("maxNumberOfSlot");
		
		return attrNames;
	}
	
	@Override
	public String getAttrDesc(String attrName, String value) {
		// For example, the value "3" becomes "3" plus a space and the localized ATTR_SLOT text;
		// any other name falls through to the parent.
		if (attrName.equals("maxNumberOfSlot")) return value + " " + GU.getString("ATTR_SLOT");
		return super.getAttrDesc(attrName, value);
	}
	
	@Override
	public Map<String, Actor> fillFormElements(Map<String, String> attr, boolean isNew) {
		Map<String, Actor> elements = super.fillFormElements(attr, isNew);
		// The slot count can only be 2, 3 or 4.
		elements.put("maxNumberOfSlot", createSelectBox(new int[] { 2, 3, 4 }, "maxNumberOfSlot", attr, 4));
		// The lock depends only on whether attr is null; isNew is not consulted.
		if (attr != null) {
			disableElement(elements, "maxNumberOfSlot");
		}
		return elements;
	}
	
	@Override
	public void layoutFormElements(Table table, Map<String, Actor> elements) {
		super.layoutFormElements(table, elements);
		
		// Added after the parent's rows, so the slot selector comes last in the form.
		addInputControl(table, "MAX_NUMBER_OF_SLOT", elements.get("maxNumberOfSlot")).grow().row();
	}
	
	@Override
	public AbstractGameTable createTable(String tableName, Place mPlace) {
		return new GameTable(tableName, false, mPlace);
	}
}
