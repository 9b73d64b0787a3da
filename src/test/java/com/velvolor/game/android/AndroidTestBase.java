package com.velvolor.game.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.android.installreferrer.api.InstallReferrerClient;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.place.Lobby;
import com.velvolor.server.GameServer.Request;
import java.util.List;
import org.junit.After;
import org.junit.Before;

/** The lobby as the start opens it, with what the Android side's tests do on the phone. */
public abstract class AndroidTestBase extends LobbyTestBase {

    /** The first start opens the settings menu for choosing a language; the player closes it. */
    @Before
    public void closeTheFirstMenu() {
        String menu = "[" + GU.getString("SETTING") + "]";
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains(menu), 10000));
        GU.getStage().keyDown(Input.Keys.BACK);
        GU.getStage().keyUp(Input.Keys.BACK);
        assertTrue(Phone.screen(), Phone.until(() -> !Phone.screen().contains(menu), 10000));
    }

    @After
    public void resetStandIns() {
        InstallReferrerClient.testReferrer = null;
        GoogleSignIn.testAccount = null;
        AndroidLauncher.iaUrl = null;
    }

    /** Starts the game again (a new activity and app) with this intent, and waits for its lobby. */
    protected static AndroidLauncher relaunch(Intent intent) {
        Object before = GU.currentPlace;
        AndroidLauncher launcher = Phone.launch(intent);
        assertTrue("no lobby", Phone.until(() -> GU.currentPlace instanceof Lobby && GU.currentPlace != before
                && Phone.screen().contains("KLAKLOUK"), 30000));
        return launcher;
    }

    protected static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** Opens a link in the running game, as Android hands it to the running activity. */
    protected static void open(String link) {
        Phone.controller.newIntent(view(link));
        Phone.frames(3);
    }

    /** Logs in with a name and password through the lobby header, and waits for the named lobby. */
    protected void login(String name, String password) {
        server.addAccount(name, password);
        type(field(GU.getString("LOGIN_NAME")), name);
        type(field(GU.getString("PASSWORD")), password);
        Phone.tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains(name) && Phone.screen().contains("KLAKLOUK"), 10000));
    }

    /** Focuses the field and types the text into it, key by key. */
    protected static void type(VisTextField field, String text) {
        GU.getStage().setKeyboardFocus(field);
        for (char c : text.toCharArray()) GU.getStage().keyTyped(c);
        Phone.frames(1);
    }

    /** The last visible text field showing this hint. */
    protected static VisTextField field(String hint) {
        VisTextField found = find(GU.getStage().getRoot(), VisTextField.class, f -> hint.equals(f.getMessageText()));
        assertNotNull("no field '" + hint + "':\n" + Phone.screen(), found);
        return found;
    }

    /** Taps the topmost visible button that shows this caption among its labels. */
    protected static void tapButton(String caption) {
        Actor button = button(GU.getStage().getRoot(), caption);
        assertNotNull("no button '" + caption + "':\n" + Phone.screen(), button);
        Phone.tap(button);
    }

    private static Actor button(Actor a, String caption) {
        if (!a.isVisible() || !(a instanceof Group)) return null;
        for (int i = ((Group) a).getChildren().size - 1; i >= 0; i--) {
            Actor found = button(((Group) a).getChildren().get(i), caption);
            if (found != null) return found;
        }
        return a instanceof Button && shows(a, caption) ? a : null;
    }

    private static boolean shows(Actor a, String caption) {
        if (a instanceof Label) return caption.equals(((Label) a).getText().toString());
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (c.isVisible() && shows(c, caption)) return true;
        return false;
    }

    /** The fields of the last LOGIN_EX: release code, locale, type, the type's own, ..., carrier, inviter. */
    protected List<Object> lastLogin() {
        List<Request> logins = server.received("LOGIN_EX");
        return logins.get(logins.size() - 1).fields;
    }
}
