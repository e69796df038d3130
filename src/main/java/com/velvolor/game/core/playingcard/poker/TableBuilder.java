/*
 * Adds a maximum-bet setting on top of the generic table builder for poker tables. The key
 * "maxBet" links the steps: it is appended to the attribute names, described with the localized
 * bet label, given a select box in the form and laid out under the MAX_BET caption. createTable
 * then builds the poker GameTable.
 */
package com.velvolor.game.core.playingcard.poker;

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
        LinkedList<String> attrs = super.getAttrNames();
        // Appended after the inherited names, so it comes last among the attributes.
        attrs.add("maxBet");
        return attrs;
    }

    @Override
    public String getAttrDesc(String name, String val) {
        if (name.equals("maxBet")) {
            // For example, name "maxBet" with val "100" yields "100 " followed by the ATTR_BET
            // string; any other name falls through to the base class.
            return val + " " + GU.getString("ATTR_BET");
        }
        return super.getAttrDesc(name, val);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> data, boolean incognito) {
        Map<String, Actor> formElements = super.fillFormElements(data, incognito);
        formElements.put("maxBet", createSelectBox(new int[]{20, 50, 100, 200}, "maxBet", data, 50));
        // A non-null data map means the form shows existing values, so the bet limit cannot be
        // changed there.
        if (data != null) this.disableElement(formElements, "maxBet");
        return formElements;
    }

    @Override
    public void layoutFormElements(Table form, Map<String, Actor> formElements) {
        super.layoutFormElements(form, formElements);
        addInputControl(form, "MAX_BET", formElements.get("maxBet")).grow().row();
    }

    @Override
    public AbstractGameTable createTable(String owner, Place place) {
        return new GameTable(owner, false, place);
    }

}
