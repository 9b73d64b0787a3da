package com.velvolor.game;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.device.Phone;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.IM;
import com.velvolor.game.network.OutboundMessage;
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

    /** Whether a touch at the actor's centre reaches it: it is touchable there and nothing covers it. */
    protected static boolean reachable(Actor a) {
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        Actor hit = GU.getStage().hit(p.x, p.y, true);
        return hit != null && (hit == a || hit.isDescendantOf(a));
    }

    /** Taps the actor where a finger would, once a touch there reaches it (it has opened, slid in, been enabled). */
    protected static void tapWhenReachable(Actor a) {
        assertTrue("out of reach: " + a + "\n" + Phone.screen(), Phone.until(() -> reachable(a), 10000));
        Phone.tap(a);
    }

    /** Waits for the current place to finish sliding in and for nothing to block the screen. */
    protected static void settle() {
        Phone.until(() -> GU.getStage().getRoot().findActor("blocker") == null && (GU.currentPlace.ui == null
                || GU.currentPlace.ui.getX() == 0 && !GU.currentPlace.ui.getActions().toString().contains("MoveTo")), 10000);
    }

    /** Waits until the client has handled the replies to what it has sent: the reply to one more request comes after them. */
    protected static void repliesHandled() {
        boolean[] handled = { false };
        GU.send(new OutboundMessage("HL_BET.GET_REMAIN_DURATION"), (m, ok, error) -> handled[0] = true, false, false);
        assertTrue(Phone.until(() -> handled[0], 10000));
    }

    /** The windows (dialogs) on the stage, closing ones included. */
    protected static int windows() {
        int n = 0;
        for (Actor a : GU.getStage().getActors()) n += a instanceof Window ? 1 : 0;
        return n;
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
