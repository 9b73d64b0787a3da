package com.velvolor.game.profile;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The lobby of a player logged in with a password (the first start's language menu closed), and finders for the screen. */
public abstract class ProfileTestBase extends LobbyTestBase {

    /** Registers name with 10,000 chips, VIP3 with 1,500 points, and logs in as it. */
    protected Account login(String name) {
        Account a = server.addAccount(name, "secret1");
        a.vipPoint = 1500;
        a.vipLevelId = 3;
        a.vipLevelCode = "VIP3";
        return login(a);
    }

    /** Closes the first start's language menu and logs in with the account's name and password, as the header's form does. */
    protected Account login(Account a) {
        assertTrue(Phone.until(() -> window(GU.getString("SETTING")) != null, 10000));
        tapClose(GU.getString("SETTING"));
        Gdx.app.postRunnable(() -> {
            try {
                GU.getApp().loginByNickName(a.nickName, a.password, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(Phone.screen(), Phone.until(() -> GU.getCPlayer().getId() == a.id && Phone.screen().contains(" " + a.fullName + " ")
                && GU.getStage().getRoot().findActor("blocker") == null, 20000));
        return a;
    }

    protected static boolean shows(String... texts) {
        return Phone.until(() -> {
            String screen = Phone.screen();
            for (String t : texts) {
                if (!screen.contains(t)) return false;
            }
            return true;
        }, 10000);
    }

    /** What the dialog with this title shows (its line of Phone.screen()), or "". */
    protected static String dialogText(String title) {
        for (String line : Phone.screen().split("\n")) {
            if (line.startsWith("[" + title + "]")) return line;
        }
        return "";
    }

    protected static void assertShows(String... texts) {
        assertTrue(Phone.screen(), shows(texts));
    }

    /** Taps the close button in the title bar of the dialog with this title, if one shows. */
    protected static void tapClose(String title) {
        Window w = window(title);
        if (w == null) return;
        Phone.tap(all(w.getTitleTable(), a -> a instanceof Button && all(a, l -> l instanceof Label).isEmpty()).get(0));
    }

    /** Taps OK on the notice that shows and waits until it has gone. */
    protected static void dismissNotice() {
        Phone.tap(GU.getString("OK"));
        assertTrue(Phone.until(() -> window(GU.getString("ALERT")) == null, 5000));
    }

    protected static Window window(String title) {
        for (Actor a : GU.getStage().getActors()) {
            if (a instanceof Window && a.isVisible() && ((Window) a).getTitleLabel().getText().toString().equals(title)) return (Window) a;
        }
        return null;
    }

    /** The visible actors under root that match, in drawing order. */
    @SuppressWarnings("unchecked")
    protected static <T extends Actor> List<T> all(Actor root, Predicate<Actor> match) {
        List<T> found = new ArrayList<>();
        collect(root, match, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Actor> void collect(Actor a, Predicate<Actor> match, List<T> out) {
        if (!a.isVisible()) return;
        if (match.test(a)) out.add((T) a);
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) collect(c, match, out);
        }
    }

    /** The text field whose hint is the given text. */
    protected static VisTextField field(String hint) {
        List<VisTextField> f = all(GU.getStage().getRoot(), a -> a instanceof VisTextField && hint.equals(((VisTextField) a).getMessageText()));
        assertTrue("no field '" + hint + "':\n" + Phone.screen(), !f.isEmpty());
        return f.get(f.size() - 1);
    }

    /** Focuses the field, empties it and types the text into it, key by key. */
    protected static void type(VisTextField field, String text) {
        field.setText("");
        GU.getStage().setKeyboardFocus(field);
        for (char c : text.toCharArray()) GU.getStage().keyTyped(c);
        Phone.frames(1);
    }

    /** Taps the button one of whose labels reads text. */
    protected static void tapButtonWith(String text) {
        List<List<Button>> b = new ArrayList<>();
        assertTrue("no button with '" + text + "':\n" + Phone.screen(), Phone.until(() -> b.add(all(GU.getStage().getRoot(), a -> a instanceof Button
                && !all(a, l -> l instanceof Label && ((Label) l).getText().toString().equals(text)).isEmpty())) && !b.get(b.size() - 1).isEmpty(), 10000));
        Phone.tap(b.get(b.size() - 1).get(b.get(b.size() - 1).size() - 1));
    }

    /** A finger drag from the actor's centre by dy screen pixels (negative: up, which scrolls a list down). */
    protected static void drag(Actor actor, float dy) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        GU.getStage().stageToScreenCoordinates(p);
        GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
        for (int i = 1; i <= 10; i++) {
            GU.getStage().touchDragged((int) p.x, (int) (p.y + dy * i / 10), 0);
            Phone.frames(1);
        }
        GU.getStage().touchUp((int) p.x, (int) (p.y + dy), 0, 0);
        if (actor instanceof ScrollPane) {
            ScrollPane pane = (ScrollPane) actor;
            Phone.until(() -> !pane.isFlinging() && pane.getVisualScrollY() == pane.getScrollY() && pane.getScrollY() <= pane.getMaxY(), 5000);
        }
        Phone.frames(1);
    }

    /** The server's NAVIGATE push: the client opens the URI. */
    protected void navigate(String uri) {
        OutboundMessage m = new OutboundMessage("NAVIGATE");
        m.writeAscii(uri);
        server.push(m);
    }

    /** The server's invitation to a table where the player sits: the invitation lists its players, and each opens the player's profile. */
    protected void inviteTo(Account bob) {
        OutboundMessage m = new OutboundMessage("INVITE");
        m.writeString(bob.fullName);
        m.writeByte((byte) 1);
        m.writeShort((short) 3);
        m.writeString("");
        m.writeByte((byte) 0);
        m.writeByte((byte) 0);
        m.writeAscii("klaklouk");
        m.writeInt(1000);
        m.writeLong(0);
        m.writeByte((byte) 1);
        m.writeLong(bob.id);
        m.writeString(bob.fullName);
        m.writeAscii("");
        m.writeShort(bob.avatarId);
        m.writeLong(bob.chip);
        m.writeLong(bob.star);
        m.writeLong(0);
        m.writeByte((byte) 0);
        m.writeByte((byte) 0);
        m.writeByte((byte) 0);
        server.push(m);
    }
}
