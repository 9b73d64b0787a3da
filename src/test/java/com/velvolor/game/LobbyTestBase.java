package com.velvolor.game;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.device.Phone;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.IM;
import com.velvolor.game.place.Lobby;
import com.velvolor.server.GameServer;
import java.util.function.Predicate;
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

    /** The topmost visible actor of this type under a that passes the test, or null. */
    protected static <T> T find(Actor a, Class<T> type, Predicate<T> test) {
        if (!a.isVisible()) return null;
        if (a instanceof Group) {
            for (int i = ((Group) a).getChildren().size - 1; i >= 0; i--) {
                T found = find(((Group) a).getChildren().get(i), type, test);
                if (found != null) return found;
            }
        }
        return type.isInstance(a) && test.test(type.cast(a)) ? type.cast(a) : null;
    }

    protected static Actor find(Actor a, Predicate<Actor> match) {
        return find(a, Actor.class, match);
    }

    /** The first view of this type in v's tree (v itself included), or null. */
    protected static <T extends View> T view(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = view(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
