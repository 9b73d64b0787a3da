/*
 * Builds a turn state holding two commands and a prepare state holding none, then checks that
 * getCommand returns the very same command object for each listed name and null for any name the
 * state lacks.
 */
package com.velvolor.game.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import org.junit.Test;

/** A table state offers its commands, and only those get a state button. */
public class StateTest {

    @Test
    public void offersOnlyItsOwnCommands() {
        StateCommand fire = new StateCommand("FIRE_CARD");
        StateCommand pass = new StateCommand("PASS_TURN");
        State turn = new State("turn", "Your turn", List.of(fire, pass));
        State prepare = new State("prepare", "Waiting", List.of());
        assertSame(fire, turn.getCommand("FIRE_CARD"));
        assertSame(pass, turn.getCommand("PASS_TURN"));
        // GRAB is not in the turn state's list, so the lookup gives null rather than failing.
        assertNull(turn.getCommand("GRAB"));
        assertNull(prepare.getCommand("FIRE_CARD"));
    }
}
