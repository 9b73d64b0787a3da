/*
 * Creates this game's GameTable for a zone, using the caption as table id; built tables never
 * start in replay mode.
 */
package com.velvolor.game.core.playingcard.catte;

import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone zone) {
        super(zone);
    }

    @Override
    public AbstractGameTable createTable(String caption, Place place) {
        return new GameTable(caption, false, place);
    }
}
