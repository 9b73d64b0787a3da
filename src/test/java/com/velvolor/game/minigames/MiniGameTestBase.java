package com.velvolor.game.minigames;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.place.Lobby;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Request;
import com.velvolor.server.MiniGames;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;

/** The lobby after the automatic login, with its first-start settings menu closed; finds what the screen shows. */
abstract class MiniGameTestBase extends LobbyTestBase {

    MiniGames games;

    @Before
    public void closeMenu() {
        games = MiniGames.of(server);
        // The first start opens the settings menu; a touch outside closes it.
        Phone.until(() -> Phone.screen().contains("[Settings]"), 5000);
        GU.getStage().touchDown(2, 2, 0, 0);
        GU.getStage().touchUp(2, 2, 0, 0);
        assertTrue(Phone.until(() -> !Phone.screen().contains("[Settings]"), 5000));
    }

    /** The account the client is logged in as. */
    Account me() {
        for (Connection c : server.connections) {
            if (c.player != null && c.player.id == GU.getCPlayer().getId()) return c.player;
        }
        throw new AssertionError("not logged in");
    }

    /** Logs in through the lobby header's fields as this password account (password "secret"), made if new. */
    Account login(String name) {
        Account a = server.accounts.containsKey("nick:" + name) ? server.accounts.get("nick:" + name) : server.addAccount(name, "secret");
        type(GU.getString("LOGIN_NAME"), name);
        type(GU.getString("PASSWORD"), "secret");
        Object before = GU.currentPlace;
        Phone.tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof Lobby && GU.currentPlace != before
                && Phone.screen().contains("ID " + a.id + " " + name) && !Phone.screen().contains("[Log in]"), 15000));
        settle();
        return a;
    }

    static void type(String hint, String text) {
        GU.getStage().setKeyboardFocus(find(VisTextField.class, f -> hint.equals(f.getMessageText())));
        for (char c : text.toCharArray()) GU.getStage().keyTyped(c);
        Phone.frames(1);
    }

    /** The Back key: closes the top window. */
    static void back() {
        int windows = windows();
        GU.getStage().keyDown(Input.Keys.BACK);
        GU.getStage().keyUp(Input.Keys.BACK);
        assertTrue(Phone.until(() -> windows() < windows, 5000));
    }

    /** Opens a vh:// link the way the app opens one it is given. */
    static void open(String uri) {
        Gdx.app.postRunnable(() -> {
            try {
                GU.openCustomizedURI(uri);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Phone.frames(2);
    }

    /** Waits for the screen to show the text (and for what shows it to be laid out). */
    static boolean shows(String text, long millis) {
        if (Phone.until(() -> Phone.screen().contains(text), millis)) {
            Phone.frames(2);
            return true;
        }
        System.out.println("NOT SHOWN: " + text + "\n" + Phone.screen());
        return false;
    }

    /** Opens a mini-game from its zone in the lobby's mini-game tab. */
    static void tapZone(String name) {
        tapZone("Mini games", name);
    }

    static void tapZone(String tab, String name) {
        Phone.tap(tab);
        tapLabel(name);
    }

    /** Taps where the label with this text shows (a lobby zone). */
    static void tapLabel(String text) {
        Phone.tap(find(Label.class, l -> text.contentEquals(l.getText())));
    }

    /** The visible button drawn with this skin drawable. */
    static Button button(String drawable) {
        return find(Button.class, b -> b.getStyle().up == GU.getDrawable(drawable)
                || b instanceof VisImageButton && ((VisImageButton) b).getStyle().imageUp == GU.getDrawable(drawable));
    }

    static Actor named(String name) {
        return find(Actor.class, a -> name.equals(a.getName()));
    }

    /** The topmost visible actor of this type that passes the test, once the screen shows one. */
    static <T extends Actor> T find(Class<T> type, Predicate<T> test) {
        Phone.until(() -> find(GU.getStage().getRoot(), type, test) != null, 5000);
        T found = find(GU.getStage().getRoot(), type, test);
        assertNotNull("not on the screen:\n" + Phone.screen(), found);
        return found;
    }

    /** The fields of the last request of this command the server got. */
    List<Object> last(String command) {
        List<Request> list = server.received(command);
        assertTrue("no " + command, !list.isEmpty());
        return list.get(list.size() - 1).fields;
    }
}
