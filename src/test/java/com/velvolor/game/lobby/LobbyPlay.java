package com.velvolor.game.lobby;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.network.OutboundMessage;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.junit.Before;

/** What a player does in the lobby (taps captions and icons, presses Back) and what the server pushes to it. */
abstract class LobbyPlay extends LobbyTestBase {

    /** The first start opens the settings menu for choosing a language; the player closes it. */
    @Before
    public void closeTheFirstMenu() {
        assertTrue(Phone.screen(), shows("[" + GU.getString("SETTING") + "]"));
        back();
        assertTrue(Phone.screen(), hides("[" + GU.getString("SETTING") + "]"));
    }

    void push(String command, Consumer<OutboundMessage> fields) {
        OutboundMessage m = new OutboundMessage(command);
        fields.accept(m);
        server.push(m);
    }

    void navigate(String uri) {
        push("NAVIGATE", m -> m.writeAscii(uri));
    }

    static boolean shows(String text) {
        return Phone.until(() -> Phone.screen().contains(text), 10000);
    }

    static boolean hides(String text) {
        return Phone.until(() -> !Phone.screen().contains(text), 10000);
    }

    /** Taps the visible image button showing the skin's icon (or background) of this name, once it shows and a finger reaches it. */
    static void tapIcon(String icon) {
        Predicate<VisImageButton> shown = x -> x.getStyle().imageUp == GU.getDrawable(icon) || x.getStyle().up == GU.getDrawable(icon);
        Phone.until(() -> first(GU.getStage().getRoot(), VisImageButton.class, shown) != null, 10000);
        VisImageButton b = first(GU.getStage().getRoot(), VisImageButton.class, shown);
        assertNotNull("no icon " + icon + " on the screen:\n" + Phone.screen(), b);
        tapWhenReachable(b);
    }

    /** Taps the visible button whose first text reads caption (a button may show more, a countdown say). */
    static void tapFirst(String caption) {
        Button b = first(GU.getStage().getRoot(), Button.class, x -> {
            Label l = first(x, Label.class);
            return l != null && caption.equals(l.getText().toString());
        });
        assertNotNull("no button " + caption + " on the screen:\n" + Phone.screen(), b);
        Phone.tap(b);
    }

    /** Taps the visible text (a zone's name, a bet level's amount) once the place has settled and a finger reaches it. */
    static void tapText(String text) {
        settle();
        Label l = first(GU.getStage().getRoot(), Label.class, x -> text.equals(x.getText().toString()));
        assertNotNull("no text " + text + " on the screen:\n" + Phone.screen(), l);
        tapWhenReachable(l);
    }

    /** The Back key: waits until the top window has closed, or a window has opened (the quit question on the lobby). */
    static void back() {
        int windows = windows();
        GU.getStage().keyDown(Input.Keys.BACK);
        GU.getStage().keyUp(Input.Keys.BACK);
        assertTrue(Phone.screen(), Phone.until(() -> windows() != windows, 5000));
    }

    /** The player picks English in the menu: the app loads its locale and the server's app data again. */
    void switchToEnglish() {
        tapIcon("ic_menu");
        Phone.tap(GU.getString("LANGUAGE.en"));
        assertTrue(Phone.until(() -> server.httpRequests.stream().filter(u -> u.startsWith("/get_app_data.jsp")).count() == 2, 10000));
        Phone.play(500);
        back();
    }

    /** The first visible actor of this type under a (the stage's root) in drawing order, or null. */
    static <T> T first(Actor a, Class<T> type) {
        return first(a, type, t -> true);
    }

    static <T> T first(Actor a, Class<T> type, Predicate<T> test) {
        if (!a.isVisible()) return null;
        if (type.isInstance(a) && test.test(type.cast(a))) return type.cast(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
            T found = first(c, type, test);
            if (found != null) return found;
        }
        return null;
    }
}
