package com.velvolor.device;

import com.velvolor.server.GameServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): starts the stand-in game server on localhost, launches AndroidLauncher on
 * the device stand-in, plays frames and prints what the screen shows each time it changes, then ends
 * after -Dstart.seconds (default 20).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("game.server", "localhost:" + server.getPort());
        System.setProperty("game.server.ssl", "false");
        try {
            Phone.launch();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
            String shown = "";
            while (System.currentTimeMillis() < end) {
                Phone.play(250);
                String now = Phone.screen();
                if (!now.equals(shown)) {
                    System.out.println("---- screen ----\n" + now);
                    shown = now;
                }
            }
        } finally {
            server.stop();
        }
    }
}
