/*
 * Describes Lieng tables. It adds maxBet and firstBet to the inherited attribute list, renders
 * their descriptions with localized labels, puts select boxes for them on the table form and
 * creates GameTables with replaying false.
 */
package com.velvolor.game.core.playingcard.lieng;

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
        // Appends to the parent's list, so the two bet attributes come after every inherited one.
        LinkedList<String> list = super.getAttrNames();
        list.add("maxBet");
        list.add("firstBet");
        return list;
    }

    @Override
    public String getAttrDesc(String key, String value) {
        // Example: key maxBet with value 200 gives "200 " followed by the ATTR_MAX_BET string. Any
        // other key falls through to the parent.
        if (key.equals("maxBet")) {
            return value + " " + GU.getString("ATTR_MAX_BET");
        }
        if (key.equals("firstBet")) {
            return value + " " + GU.getString("ATTR_FIRST_BET");
        }
        return super.getAttrDesc(key, value);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> data, boolean useWallet) {
        Map<String, Actor> m = super.fillFormElements(data, useWallet);
        // Each select box gets a fixed option list and a last argument of 500 for maxBet and 1 for
        // firstBet.
        m.put("maxBet", createSelectBox(new int[]{20, 50, 100, 200, 500, 1000}, "maxBet", data, 500));
        m.put("firstBet", createSelectBox(new int[]{1, 2, 5, 10, 20, 50}, "firstBet", data, 1));
        // Non-null data locks both bet choices; with null data they stay editable.
        if (data != null) {
            disableElement(m, "maxBet");
            disableElement(m, "firstBet");
        }
        return m;
    }

    @Override
    public AbstractGameTable createTable(final String name, final Place place) {
        return new GameTable(name, false, place);
    }
}
