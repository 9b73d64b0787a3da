/*
 * Configures poker table creation. It adds a maxBet attribute to the inherited list and describes
 * a value as the value plus the localized ATTR_BET text. It offers maxBet as a select box of 20,
 * 50, 100 or 200, defaulting to 50, and builds poker game tables that are not replays.
 */
package com.velvolor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Actor;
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
        attrs.add("maxBet");
        return attrs;
    }

    @Override
    public String getAttrDesc(String attr, String value) {
        if (attr.equals("maxBet")) {
            return value + " " + GU.getString("ATTR_BET");
        }
        return super.getAttrDesc(attr, value);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> params, boolean creator) {
        Map<String, Actor> elements = super.fillFormElements(params, creator);
        // When params are supplied the box is disabled, so the user can pick a value only on a
        // fresh form.
        elements.put("maxBet", createSelectBox(new int[]{20, 50, 100, 200}, "maxBet", params, 50));
        if (params != null) disableElement(elements, "maxBet");
        return elements;
    }

    @Override
    public AbstractGameTable createTable(String id, Place place) {
        return new GameTable(id, false, place);
    }
}
