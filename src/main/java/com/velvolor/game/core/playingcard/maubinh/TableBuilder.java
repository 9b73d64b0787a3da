/*
 * Builds maubinh tables for a zone; everything except table creation comes from
 * AbstractTableBuilder.
 */
package com.velvolor.game.core.playingcard.maubinh;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

public class TableBuilder extends AbstractTableBuilder {

    public TableBuilder(Zone zone) {
        super(zone);
    }

    /**
     * Tables are always created with replaying false.
     */
    @Override
    public AbstractGameTable createTable(String id, Place place) {
        return new GameTable(id, false, place);
    }
}
