package com.velvolor.game;

import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.IM;
import com.velvolor.game.place.Lobby;
import com.velvolor.server.GameServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the stand-in server and the client as the start does, and waits for the lobby the automatic login opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class LobbyTestBase {

    protected GameServer server;

    @Before
    public void openLobby() throws Exception {
        server = GameServer.start(0);
        System.setProperty("game.server", "localhost:" + server.getPort());
        System.setProperty("game.server.ssl", "false");
        // Dialogs that keep their open instance in a static field: one left by an earlier test in this JVM
        // is not on the new stage (a new process would start without it).
        CPlayerProfileTabbedDialog.instance = null;
        IM.instance = null;
        Object before = GU.currentPlace;
        Phone.launch();
        assertTrue("no lobby", Phone.until(() -> GU.currentPlace instanceof Lobby && GU.currentPlace != before
                && Phone.screen().contains("KLAKLOUK"), 30000));
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
