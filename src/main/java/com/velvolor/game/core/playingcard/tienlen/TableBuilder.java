/*
 * Configures tien len table creation. It appends a maxNumberOfSlot attribute to the inherited list
 * and describes a value as the value plus the localized ATTR_SLOT text. It offers the attribute as
 * a select box of 2, 3 or 4, defaulting to 4, and adds that box as the last row of the form. It
 * builds tien len game tables that are not replays.
 */
package com.velvolor.game.core.playingcard.tienlen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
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
        attrs.add("maxNumberOfSlot");
        return attrs;
    }

    @Override
    public String getAttrDesc(String attr, String value) {
        if (attr.equals("maxNumberOfSlot")) {
            return value + " " + GU.getString("ATTR_SLOT");
        }
        return super.getAttrDesc(attr, value);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> params, boolean creator) {
        Map<String, Actor> elements = super.fillFormElements(params, creator);
        // When params are supplied the choice is shown but disabled, so the existing slot count
        // cannot be changed.
        elements.put("maxNumberOfSlot", createSelectBox(new int[]{2, 3, 4}, "maxNumberOfSlot", params, 4));
        if (params != null) disableElement(elements, "maxNumberOfSlot");
        return elements;
    }

    @Override
    public void layoutFormElements(Table form, Map<String, Actor> elements) {
        super.layoutFormElements(form, elements);
        // Added after the inherited layout so it forms the final row, under the MAX_NUMBER_OF_SLOT
        // text key.
        UI.addInputControl(form, "MAX_NUMBER_OF_SLOT", elements.get("maxNumberOfSlot")).row();
    }

    @Override
    public AbstractGameTable createTable(String id, Place place) {
        return new GameTable(id, false, place);
    }
}
