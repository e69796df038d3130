/*
 * Builds the table-creation form for Chuong, adding a maxBet attribute on top of the base fields,
 * and creates GameTable instances. The attribute is registered in getAttrNames, described with a
 * localized bet suffix, offered as a select box of 5, 10, 20, 50 or 100, and laid out as the last
 * row under the MAX_BET label.
 */
package com.velvolor.game.core.playingcard.chuong;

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

	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> r = super.getAttrNames();		
		r.add("maxBet");
		
		return r;
	}
	
    @Override
	public String getAttrDesc(String k, String v) {
		switch (k) {
		case "maxBet":
			v += " " + GU.getString("ATTR_BET");
			break;
			
		default:
			v = super.getAttrDesc(k, v);
			break;
		}
		
		return v;
	}
    
    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> values, boolean fillDefault) {
    	Map<String, Actor> r = super.fillFormElements(values, fillDefault); 

    	r.put("maxBet", createSelectBox(new int[]{5, 10, 20, 50, 100}, "maxBet", values, 10));
    	
    	// When existing values are supplied, the choice is shown but locked.
    	if (values != null) {
    		disableElement(r, "maxBet");
    	}

    	return r;
    }
    
    @Override
    public void layoutFormElements(Table t, Map<String, Actor> r) {
    	super.layoutFormElements(t, r);

    	addInputControl(t, "MAX_BET", r.get("maxBet")).grow().row();
    }
    
	@Override
	public AbstractGameTable createTable(String id, Place p) {
		return new GameTable(id, false, p);
	}

}
