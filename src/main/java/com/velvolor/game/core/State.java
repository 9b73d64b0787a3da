package com.velvolor.game.core;

import java.util.List;

/**
 * A table state as the server announces it: its code ("bet", "turn", "prepare", "viewTable"...),
 * the status text shown under the exit button, and the commands this client may fire in it.
 */
public class State {
    public final String code;
    public final String text;
    public final List<StateCommand> commands;

    public State(String code, String text, List<StateCommand> commands) {
        this.code = code;
        this.text = text;
        this.commands = commands;
    }

    /**
     * The command with this code, or null when the state does not offer it.
     */
    public StateCommand getCommand(String code) {
        for (StateCommand command : commands) {
            if (command.code.equals(code)) {
                return command;
            }
        }
        return null;
    }
}
