/*
 * Adds a maxBet attribute to the base table builder and creates this game's GameTable.
 * getAttrNames appends maxBet, and getAttrDesc shows it as the value, a space and the ATTR_BET
 * string. fillFormElements adds a select box of 20, 50, 100 or 200, defaulting to 50, that is
 * disabled whenever p_data is non-null.
 */
package com.velvolor.game.core.playingcard.xito;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {

    public TableBuilder(Zone p_parent) {
        super(p_parent);
    }

    @Override
    protected LinkedList<String> getAttrNames() {
        LinkedList<String> attrNames = super.getAttrNames();
        attrNames.add("maxBet");
        return attrNames;
    }

    @Override
    public String getAttrDesc(String p_name, String p_value) {
        if (p_name.equals("maxBet")) {
            return p_value + " " + GU.getString("ATTR_BET");
        }
        return super.getAttrDesc(p_name, p_value);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> p_data, boolean p_forNew) {
        Map<String, Actor> fields = super.fillFormElements(p_data, p_forNew);
        fields.put("maxBet", createSelectBox(new int[]{20, 50, 100, 200}, "maxBet", p_data, 50));

        if (p_data != null) disableElement(fields, "maxBet");

        return fields;
    }

    @Override
    public AbstractGameTable createTable(String p_code, Place p_place) {
        // Every table built here gets false as its replay flag.
        return new GameTable(p_code, false, p_place);
    }



}
