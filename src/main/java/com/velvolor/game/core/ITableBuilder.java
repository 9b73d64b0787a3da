package com.velvolor.game.core;

import com.velvolor.game.place.Place;

/**
 * Makes the table places of one game; a zone holds the builder of its game.
 */
public interface ITableBuilder {
    AbstractGameTable createTable(String id, Place parent);
}
