/*
 * Checks each way the client logs in against the test server and what it keeps for the next start,
 * reading the login type from the last LOGIN_EX the server received. Tests set saved preferences,
 * server app data or sign-in test values, then restart the client and watch both the screen and
 * the server's records. The Gate is reached by dropping every server connection, and exits are
 * caught by swapping Gdx.app for a proxy so the process keeps running.
 */
package com.velvolor.game.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.Lobby;
import java.lang.reflect.Proxy;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Logging in: password (header and login dialog, remember me), Facebook, Google, device id; the Gate. */
public class LoginTest extends AccountsTestBase {

    @Test
    public void passwordLoginFromTheHeaderIsRememberedForTheNextStart() {
        server.addAccount("alice", "secret1").fullName = "Alice";
        login("alice", "secret1", "Alice");
        // A header login sends type 0 followed by the name and the password.
        assertEquals(List.of((byte) 0, "alice", "secret1"), lastLogin().subList(2, 5));

        // After restart the client logs in by itself with the same three fields and shows the full
        // name.
        restart();
        assertTrue(Phone.screen(), shows("Alice", 10000));
        assertEquals(List.of((byte) 0, "alice", "secret1"), lastLogin().subList(2, 5));
    }

    @Test
    public void loginDialogRefusesAnEmptyNameAndShowsTheServersRefusal() {
        server.addAccount("bob", "secret2").fullName = "Bob";
        // The lobby is kept so the test can prove a refused login leaves the client where it was.
        Object lobby = GU.currentPlace;
        // An empty ALERT of type 18 brings up the login method choices.
        alert("", 18);
        assertTrue(Phone.screen(), shows("[" + GU.getString("LOGIN_BY_PASSWORD") + "]", 5000));
        tap(GU.getString("LOGIN_BY_PASSWORD"));
        assertTrue(Phone.screen(), shows("[" + GU.getString("REMEMBER_ME") + "]", 5000));

        // The LOGIN_EX count before tapping with an empty name must be unchanged after 500 ms of
        // play, so the dialog refused the name without sending.
        int sent = logins();
        tap(GU.getString("LOGIN"));
        Phone.play(500);
        assertEquals("an empty name was sent", sent, logins());

        type(GU.getString("LOGIN_NAME"), "bob");
        type(GU.getString("PASSWORD"), "wrong");
        tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), shows("Wrong login name or password.", 10000));
        assertSame(lobby, GU.currentPlace);
        tap(GU.getString("OK"));

        // without remember me the next start plays anonymously
        type(GU.getString("PASSWORD"), "secret2");
        // Tapping REMEMBER_ME flips its box, so this login is not kept and the next start sends
        // type -1.
        tap(GU.getString("REMEMBER_ME"));
        tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), shows("Bob", 10000));
        restart();
        assertEquals((byte) -1, lastLogin().get(2));
        assertTrue(Phone.screen(), shows("[" + GU.getString("LOGIN") + "]", 5000));
    }

    @Test
    public void facebookAndGoogleLoginThroughTheSignInStandIns() {
        // The sign-in returns this Facebook token, and the test expects type 12 and the token at
        // indices 2 and 3.
        LoginManager.testAccessToken = "fb-token-7";
        tap(GU.getString("LOGIN_BY_FACEBOOK"));
        assertTrue(Phone.until(() -> (byte) 12 == (Byte) lastLogin().get(2) && GU.currentPlace instanceof Lobby
                && !Phone.screen().contains("[" + GU.getString("LOGIN") + "]"), 10000));
        assertEquals("fb-token-7", lastLogin().get(3));
        restart();
        // The Facebook login is remembered, so restart sends type 12 with the same token again.
        assertEquals("the Facebook login is not the next start's", List.of((byte) 12, "fb-token-7"), lastLogin().subList(2, 4));

        // This Google account is expected to log in with type 11 and its id "g-42", showing its
        // display name.
        GoogleSignIn.testAccount = new GoogleSignInAccount("g-42", "Gina", "gina@example.com", null, "id-token");
        alert("", 18);
        assertTrue(Phone.screen(), shows("[" + GU.getString("LOGIN_BY_GOOGLE") + "]", 5000));
        tap(GU.getString("LOGIN_BY_GOOGLE"));
        assertTrue(Phone.screen(), shows("Gina", 10000));
        assertEquals(List.of((byte) 11, "g-42"), lastLogin().subList(2, 4));
    }

    @Test
    public void cancelledSocialLoginsEndInTheFailCallback() {
        // a remembered Facebook login that is cancelled plays anonymously
        saveLoginType(2);
        // With saved type 2 and no Facebook token set, no type 12 login is sent at all and the
        // start falls back to -1.
        restart();
        assertEquals((byte) -1, lastLogin().get(2));
        assertTrue(server.received("LOGIN_EX").stream().noneMatch(r -> (byte) 12 == (Byte) r.fields.get(2)));

        // Google: the silent sign-in fails, the sign-in screen opens, the player backs out of it
        saveLoginType(4);
        int sent = logins();
        Object before = GU.currentPlace;
        // Phone.launch is used instead of restart() because the lobby only appears after the
        // sign-in activity's result is handed back.
        Activity activity = Phone.launch();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(Phone.until(() -> shadow.peekNextStartedActivityForResult() != null, 20000));
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        // Answering with RESULT_CANCELED and no data acts as the player backing out.
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Phone.until(() -> GU.currentPlace instanceof Lobby && GU.currentPlace != before, 20000));
        // Exactly one new LOGIN_EX follows, and it is the anonymous type -1.
        assertEquals(sent + 1, logins());
        assertEquals((byte) -1, lastLogin().get(2));
    }

    @Test
    public void deviceIdLoginIsTheDefaultWhenAppDataAllowsItAndTheDeviceKeepsItsId() {
        // The id saved in the "setting" preferences (-1 if absent) must already be known to the
        // server.
        long deviceId = Gdx.app.getPreferences("setting").getLong("deviceId", -1);
        assertTrue(server.devices.contains(deviceId));
        // a new install on a server that allows device-id login
        server.appData = server.appData.replace("AllowLoginByDevice=false", "AllowLoginByDevice=true");
        Preferences login = Gdx.app.getPreferences("login");
        // Clearing the login preferences makes the restart act as a new install.
        login.clear();
        login.flush();
        restart();
        assertEquals((byte) 21, lastLogin().get(2));
        assertTrue(Phone.until(() -> server.received("ACTIVATE").size() == 2, 5000));
        // The second ACTIVATE carries byte 1 and the saved id.
        assertEquals(List.of((byte) 1, deviceId), server.received("ACTIVATE").get(1).fields);

        // an id the server does not know is dropped and the device is activated again
        server.devices.clear();
        // With the server's device list empty, the saved id is unknown: the fourth ACTIVATE starts
        // with byte 0, and the new id the client saves is registered.
        restart();
        assertTrue(Phone.until(() -> server.received("ACTIVATE").size() == 4, 5000));
        assertEquals((byte) 0, server.received("ACTIVATE").get(3).fields.get(0));
        assertTrue(Phone.until(() -> server.devices.contains(Gdx.app.getPreferences("setting").getLong("deviceId", -1)), 5000));

        // and from the login method dialog
        alert("", 18);
        assertTrue(Phone.screen(), shows("[" + GU.getString("LOGIN_BY_DEVICE_ID") + "]", 5000));
        int sent = logins();
        tap(GU.getString("LOGIN_BY_DEVICE_ID"));
        // Tapping the device id choice sends one more LOGIN_EX, again with type 21.
        assertTrue(Phone.until(() -> logins() == sent + 1 && GU.currentPlace instanceof Lobby, 10000));
        assertEquals((byte) 21, lastLogin().get(2));

        // a device the server refuses keeps no id and the player is told why
        server.blockedDevices.add(GU.getApp().imei == null ? "" : GU.getApp().imei);
        server.devices.clear();
        restart();
        assertTrue(Phone.screen(), shows("This device is blocked.", 5000));
        // The refused device leaves no deviceId key in the "setting" preferences.
        assertFalse(Gdx.app.getPreferences("setting").contains("deviceId"));
    }

    @Test
    public void exitAndTheGateReconnectingWithTheLastLoginOrOfferingLogin() throws Exception {
        // The lobby's exit asks for confirmation, so YES is tapped; the Gate's exit is called with
        // null and no confirmation.
        assertTrue("the lobby's exit does not end the app", exitEndsTheApp(GU.getString("YES")));
        server.addAccount("carol", "secret3").fullName = "Carol";
        login("carol", "secret3", "Carol");

        // drop() closes every open connection with GoingAway, which sends the client to the Gate.
        drop();
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof Gate && shows("[" + GU.getString("RECONNECT") + "]", 0), 10000));
        assertTrue("the Gate's exit does not end the app", exitEndsTheApp(null));
        tap(GU.getString("RECONNECT"));
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof Lobby && shows("Carol", 0), 10000));
        // RECONNECT repeats the last login: type 0 with the same name and password.
        assertEquals(List.of((byte) 0, "carol", "secret3"), lastLogin().subList(2, 5));

        drop();
        assertTrue(Phone.until(() -> GU.currentPlace instanceof Gate && shows("[" + GU.getString("RECONNECT") + "]", 0), 10000));
        // Tapping LOGIN on the Gate opens the login method choices instead.
        tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), shows("[" + GU.getString("LOGIN_BY_PASSWORD") + "]", 5000));
    }

    /**
     * Taps the place's exit button (and confirms, where the place asks); the launcher's exit ends
     * the process, so here it is only recorded.
     */
    private static boolean exitEndsTheApp(String confirm) {
        // The real app is kept so every call except exit can be forwarded to it, and so finally
        // can put it back even when a tap assertion fails.
        Application app = Gdx.app;
        boolean[] exited = {false};
        // A dynamic proxy over Application records exit instead of ending the process and invokes
        // every other method on the real app through reflection.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (p, m, args) -> {
            if (m.getName().equals("exit")) {
                exited[0] = true;
                return null;
            }
            return m.invoke(app, args);
        });
        try {
            tap(GU.currentPlace.exitButton);
            if (confirm != null) tap(confirm);
            return Phone.until(() -> exited[0], 5000);
        } finally {
            Gdx.app = app;
        }
    }

    /**
     * The login type is flushed so that a launch right after it reads the saved value.
     */
    private static void saveLoginType(int type) {
        Preferences prefs = Gdx.app.getPreferences("login");
        prefs.putInteger("type", type);
        prefs.flush();
    }
}
