/*
 * Makes the dice game's tables: the zone holding this builder passes each new table's id and
 * parent place to createTable, which returns a GameTable.
 */
package com.velvolor.game.core.klaklouk;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

/**
 * Builds the dice tables.
 */
public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    public AbstractGameTable createTable(String id, Place parent) {
        // Each call builds a new table; nothing is cached or reused.
        return new GameTable(id, false, parent);
    }
}
