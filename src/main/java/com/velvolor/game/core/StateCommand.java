package com.velvolor.game.core;

/**
 * A command a table state offers ("FIRE_CARD", "PASS_TURN", "RAISE"...). Its state button fires
 * it through AbstractGameTable.fireStateCommand.
 */
public class StateCommand {
    public final String code;

    public StateCommand(String code) {
        this.code = code;
    }
}
