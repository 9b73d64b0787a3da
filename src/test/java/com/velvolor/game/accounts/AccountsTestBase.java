package com.velvolor.game.accounts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.PhoneAuthProvider;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.place.Lobby;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Request;
import fi.iki.elonen.NanoWSD;
import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;

/** Finds fields and buttons by what they show, restarts the client and reads the logins the server got. */
abstract class AccountsTestBase extends LobbyTestBase {

    /** The first start opens the settings menu (no language chosen yet): the player closes it. */
    @Before
    public void closeMenu() {
        assertTrue(Phone.until(() -> GU.getApp().isLocaleSet(), 10000));
        Phone.frames(2);
        if (shows("[" + GU.getString("SETTING") + "]", 0)) GU.closeLastWindow();
        Phone.frames(30);
    }

    @After
    public void signOut() {
        LoginManager.testAccessToken = null;
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.testAccount = null;
        PhoneAuthProvider.testCode = null;
    }

    /** Starts the client again (the phone keeps its preferences) and waits for the new lobby. */
    static void restart() {
        Object before = GU.currentPlace;
        Phone.launch();
        assertTrue("no lobby:\n" + Phone.screen(), Phone.until(() -> GU.currentPlace instanceof Lobby && GU.currentPlace != before, 30000));
        Phone.frames(5);
    }

    /** The topmost visible text field showing this hint or labelled with it. */
    static VisTextField field(String hint) {
        VisTextField f = await(() -> find(GU.getStage().getRoot(), VisTextField.class, a -> {
            int i = a.getParent().getChildren().indexOf(a, true);
            Actor before = i > 0 ? a.getParent().getChildren().get(i - 1) : null;
            return hint.equals(a.getMessageText()) || before instanceof Label && hint.equals(((Label) before).getText().toString());
        }));
        assertNotNull("no field '" + hint + "':\n" + Phone.screen(), f);
        return f;
    }

    /** Clears the field and types the text into it, key by key. */
    static void type(String hint, String text) {
        VisTextField f = field(hint);
        f.setText("");
        GU.getStage().setKeyboardFocus(f);
        for (char c : text.toCharArray()) GU.getStage().keyTyped(c);
        Phone.frames(1);
    }

    /** Taps the topmost visible button whose first label reads caption. */
    static void tap(String caption) {
        Button b = await(() -> find(GU.getStage().getRoot(), Button.class, a -> caption.equals(firstText(a))));
        assertNotNull("no button '" + caption + "':\n" + Phone.screen(), b);
        tap(b);
    }

    static void tap(Actor b) {
        // as a player does, wait for what covers it (a progress blocker) to go
        Vector2 p = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2));
        assertTrue(b + " is covered", Phone.until(() -> {
            Actor hit = GU.getStage().hit(p.x, p.y, true);
            return hit != null && hit.isDescendantOf(b);
        }, 10000));
        Phone.tap(b);
    }

    /** What the screen shows within 5 s (null: nothing). */
    static <T> T await(Supplier<T> what) {
        Object[] found = new Object[1];
        Phone.until(() -> (found[0] = what.get()) != null, 5000);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    /** Opens a vh:// link (a deep link, a head line) and lets its dialog show. */
    static void open(String uri) throws Exception {
        GU.openCustomizedURI(uri);
        Phone.frames(2);
    }

    private static String firstText(Actor a) {
        if (a instanceof Label) return ((Label) a).getText().toString();
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) {
                String t = c.isVisible() ? firstText(c) : null;
                if (t != null) return t;
            }
        }
        return null;
    }

    static boolean shows(String text, long millis) {
        return Phone.until(() -> Phone.screen().contains(text), millis);
    }

    /** Logs in with the header's fields (remember me stays as it is). */
    void login(String name, String password, String shownName) {
        Object before = GU.currentPlace;
        type(GU.getString("LOGIN_NAME"), name);
        type(GU.getString("PASSWORD"), password);
        tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace != before && shows(shownName, 0), 10000));
        Phone.frames(30);
    }

    /** Pushes an ALERT of this type, as the server does. */
    void alert(String text, int type) {
        OutboundMessage msg = new OutboundMessage("ALERT");
        msg.writeString(text);
        msg.writeByte((byte) type);
        server.push(msg);
    }

    /** The server drops every connection. */
    void drop() throws IOException {
        for (Connection c : server.connections) {
            if (c.isOpen()) c.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "", false);
        }
    }

    /** The fields of the last LOGIN_EX: release code, locale, type, then the type's own. */
    List<Object> lastLogin() {
        List<Request> logins = server.received("LOGIN_EX");
        return logins.get(logins.size() - 1).fields;
    }

    int logins() {
        return server.received("LOGIN_EX").size();
    }
}
