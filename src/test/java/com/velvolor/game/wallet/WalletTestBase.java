package com.velvolor.game.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.Wallet;
import com.velvolor.util.StringUtil;
import java.util.function.Predicate;

/** Logs a registered player in through the lobby header, and finds fields, labels and buttons by what they show. */
abstract class WalletTestBase extends LobbyTestBase {

    Account alice;

    /** Registers alice with these chips and logs her in; the header then shows her balance. */
    void login(long chips) {
        alice = server.addAccount("alice", "secret1");
        alice.chip = chips;
        // The first start opens the settings menu (no language chosen yet): Back closes it.
        String settings = "[" + GU.getString("SETTING") + "]";
        if (Phone.until(() -> Phone.screen().contains(settings), 3000)) {
            GU.getStage().keyDown(Input.Keys.BACK);
            Phone.until(() -> !Phone.screen().contains(settings), 3000);
        }
        type(GU.getString("LOGIN_NAME"), "alice");
        type(GU.getString("PASSWORD"), "secret1");
        tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), Phone.until(() -> !Phone.screen().contains("[" + GU.getString("LOGIN") + "]")
                && headerShows(chips), 20000));
        // the loading spinner of the new lobby's requests takes the touches until they are answered
        Phone.until(() -> GU.getStage().getRoot().findActor("blocker") == null, 5000);
    }

    Wallet wallet() {
        return Wallet.of(server);
    }

    /** True once the header's balance button shows this amount. */
    static boolean headerShows(long chips) {
        return Phone.until(() -> Phone.screen().contains("[" + StringUtil.formatMoney(chips) + "]"), 5000);
    }

    static boolean shows(String text) {
        return Phone.until(() -> Phone.screen().contains(text), 5000);
    }

    /** Waits for the notice with this text and closes it. */
    static void noticed(String text) {
        assertTrue(Phone.screen(), shows(text));
        tap(GU.getString("OK"));
        Phone.until(() -> !Phone.screen().contains(text), 3000);
    }

    static void open(String uri) throws Exception {
        GU.getApp().openCustomizedURI(uri);
        Phone.frames(2);
    }

    /** Taps the button with this caption once it shows. */
    static void tap(String caption) {
        shows("[" + caption + "]");
        Phone.tap("[" + caption + "]");
    }

    /** Taps the topmost visible label reading this text (a table cell). */
    static void tapLabel(String text) {
        Label l = find(Label.class, a -> text.contentEquals(a.getText()));
        assertNotNull("no '" + text + "':\n" + Phone.screen(), l);
        Phone.tap(l);
    }

    /** Clears the field showing this hint, or labelled so, and types the text into it, key by key. */
    static void type(String hint, String text) {
        VisTextField f = find(VisTextField.class, a -> hint.equals(a.getMessageText()) || labelBefore(a, hint));
        assertNotNull("no field '" + hint + "':\n" + Phone.screen(), f);
        f.setText("");
        Phone.type(f, text);
    }

    private static boolean labelBefore(Actor a, String caption) {
        int i = a.getParent().getChildren().indexOf(a, true);
        return i > 0 && a.getParent().getChildren().get(i - 1) instanceof Label
                && caption.contentEquals(((Label) a.getParent().getChildren().get(i - 1)).getText());
    }

    static <T extends Actor> T find(Class<T> type, Predicate<T> test) {
        return find(GU.getStage().getRoot(), type, test);
    }
}
