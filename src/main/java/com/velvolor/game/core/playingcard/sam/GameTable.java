package com.velvolor.game.core.playingcard.sam;

import com.velvolor.game.place.Place;

/**
 * Sam table. Sam is played as tien len is, with the tien len table's seats, hand sorting,
 * suggestion and pot.
 */
public class GameTable extends com.velvolor.game.core.playingcard.tienlen.GameTable {
    public GameTable(String id, boolean replaying, Place place) {
        super(id, replaying, place);
    }
}
