package com.velvolor.game.core;

/**
 * A command a table state offers ("FIRE_CARD", "PASS_TURN", "RAISE"...). Its state button fires
 * it through AbstractGameTable.fireStateCommand.
 */
public class StateCommand {
    public final String code;
    /** Whether the command carries the board's state (fillBoardState writes it: raised cards, a raise). */
    public boolean boardState = true;

    public StateCommand(String code) {
        this.code = code;
    }
}
