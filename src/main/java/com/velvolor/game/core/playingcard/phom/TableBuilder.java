/*
 * Hands the zone phom tables, each built live rather than as a replay.
 */
package com.velvolor.game.core.playingcard.phom;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

/**
 * Builds phom tables.
 */
public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    public AbstractGameTable createTable(String id, Place place) {
        // false is the replaying flag; place becomes the table's parent.
        return new GameTable(id, false, place);
    }
}
