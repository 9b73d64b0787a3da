package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.UI;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.SelectBoxItem;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base of the game table builders. Besides making tables, a builder names the attributes a new
 * table of its game is created with (sent by Zone.createTable) and makes their form inputs. No
 * attribute is common to every game: each builder adds its own.
 */
public abstract class AbstractTableBuilder implements ITableBuilder {
    protected final Zone zone;

    public AbstractTableBuilder(Zone zone) {
        this.zone = zone;
    }

    @Override
    public abstract AbstractGameTable createTable(String id, Place parent);

    /**
     * The table attribute names, in form order.
     */
    protected LinkedList<String> getAttrNames() {
        return new LinkedList<>();
    }

    /**
     * How an attribute value reads in a list or a form: the value itself unless a builder
     * describes it.
     */
    public String getAttrDesc(String attr, String value) {
        return value;
    }

    /**
     * The form inputs by attribute name. params holds the values of an existing table, null for a
     * new one; creator says whether the current player is making the table.
     */
    public Map<String, Actor> fillFormElements(Map<String, String> params, boolean creator) {
        return new LinkedHashMap<>();
    }

    /**
     * A select box over the choices, described by getAttrDesc, showing the table's value or else
     * the default.
     */
    public Actor createSelectBox(int[] choices, String attr, Map<String, String> params, int defaultValue) {
        final Array<SelectBoxItem> items = new Array<>();
        for (int choice : choices) {
            items.add(new SelectBoxItem(getAttrDesc(attr, String.valueOf(choice)), String.valueOf(choice)));
        }
        final String value = params != null && params.containsKey(attr) ? params.get(attr) : String.valueOf(defaultValue);
        return UI.createSelectBox(items, value);
    }

    public void disableElement(Map<String, Actor> elements, String attr) {
        final Actor element = elements.get(attr);
        if (element instanceof Disableable) {
            ((Disableable) element).setDisabled(true);
        }
    }

    /**
     * Lays out the common attributes' inputs. There are none, so each builder lays out its own
     * after this.
     */
    public void layoutFormElements(Table form, Map<String, Actor> elements) {
    }
}
