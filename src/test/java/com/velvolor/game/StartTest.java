package com.velvolor.game;

import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.place.Gate;
import org.junit.Test;

/** The start: the automatic anonymous login opens the lobby; a lost server leads to the Gate. */
public class StartTest extends LobbyTestBase {

    @Test
    public void lobbyShowsTheServersGamesAndTheLoginHeader() {
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("KLAKLOUK") && screen.contains("CHUONG"));
        assertTrue(screen, screen.contains("[" + GU.getString("LOGIN") + "]"));
    }

    @Test
    public void lostServerOpensTheGate() {
        server.stop();
        assertTrue(Phone.until(() -> GU.currentPlace instanceof Gate && Phone.screen().contains("[" + GU.getString("RECONNECT") + "]"), 20000));
    }
}
