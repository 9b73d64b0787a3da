/*
 * Drives the client through account flows against the test server by typing into fields and
 * tapping buttons found by their captions, then checks both the screen and what the server
 * recorded: received requests, stored accounts and sent texts. Several tests change server data or
 * the phone's preferences and call restart() so the next start picks them up. The server's Account
 * objects are shared with the tests: a test sets their fields before logging in and reads them
 * afterwards to see what the client's requests changed.
 */
package com.velvolor.game.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.google.firebase.auth.PhoneAuthProvider;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.Lobby;
import com.velvolor.server.Accounts;
import com.velvolor.server.GameServer.Account;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Register, create account, refine profile, passwords, phones, logout, language and sound settings. */
public class AccountTest extends AccountsTestBase {

    @Test
    public void registerRefusesATakenNameThenCreatesTheAccountAndLogsIn() throws Exception {
        // Storing the name first makes the first REGISTER fail with the server's message before
        // any account is made.
        server.addAccount("ivan", "secret9");
        open("vh://register");
        type(GU.getString("LOGIN_NAME"), "ivan");
        type(GU.getString("PASSWORD"), "secret10");
        type(GU.getString("CONFIRM_PASSWORD"), "secret10");
        tap(GU.getString("REGISTER"));
        assertTrue(Phone.screen(), shows("The login name ivan is taken.", 10000));
        tap(GU.getString("OK"));

        // Only the name changes on the second try; the typed passwords stay in their fields.
        type(GU.getString("LOGIN_NAME"), "judy");
        tap(GU.getString("REGISTER"));
        assertTrue(Phone.screen(), shows("judy", 10000));
        // Indices 2 to 4 of LOGIN_EX are type, name and password, and type 0 is what a name and
        // password login sends, so registering logs straight in with the new credentials.
        assertEquals(List.of((byte) 0, "judy", "secret10"), lastLogin().subList(2, 5));
        // Accounts are keyed by "nick:" plus the login name.
        assertEquals("secret10", server.accounts.get("nick:judy").password);
    }

    @Test
    public void createAccountFromThePromptAfterADeviceLogin() {
        // This passwordless account must be the very object that registering fills in; the
        // assertSame at the end checks that no new account was made.
        Account device = server.addAccount("player77", null);
        device.vipLevelId = 1;
        // The key is "device:" plus the app's imei, with an empty string when the imei is null.
        server.accounts.put("device:" + (GU.getApp().imei == null ? "" : GU.getApp().imei), device);
        // Saved login type 3 and a lastLogin of 0 are flushed before restart(), so the relaunched
        // client reads them at start.
        Preferences login = Gdx.app.getPreferences("login");
        login.putInteger("type", 3);
        login.putLong("lastLogin", 0);
        login.flush();
        restart();
        assertTrue(Phone.screen(), shows(GU.getString("ACCOUNT_CREATION_PROMPT"), 10000));
        tap(GU.getString("CREATE_ACCOUNT"));
        type(GU.getString("LOGIN_NAME"), "heidi");
        type(GU.getString("PASSWORD"), "secret8");
        type(GU.getString("CONFIRM_PASSWORD"), "secret8");
        tap(GU.getString("REGISTER"));
        assertTrue(Phone.until(() -> (byte) 0 == (Byte) lastLogin().get(2) && GU.currentPlace instanceof Lobby, 10000));
        assertSame(device, server.accounts.get("nick:heidi"));
        assertEquals("secret8", device.password);
    }

    @Test
    public void refineProfileAfterLoginRenamesThePlayer() {
        // Setting refineProfile on the server account makes the client show the refine-profile
        // dialog right after login.
        Account ron = server.addAccount("ron", "secret15");
        ron.refineProfile = true;
        login("ron", "secret15", "ron");
        assertTrue(Phone.screen(), shows("[" + GU.getString("REFINE_PROFILE") + "]", 5000));
        type(GU.getString("FULL_NAME"), "Ronald Ray");
        tap(GU.getString("FEMALE"));
        tap(GU.getString("UPDATE"));
        assertTrue(Phone.screen(), shows("Ronald Ray", 5000));
        // The request carries only the full name and the gender byte, 0 after tapping FEMALE, and
        // the server account's male and refineProfile flags both end false.
        assertEquals(List.of("Ronald Ray", (byte) 0), server.received("REFINE_PROFILE").get(0).fields);
        assertFalse(ron.male || ron.refineProfile);
    }

    @Test
    public void changePasswordKeepsToItsRules() throws Exception {
        Account kim = server.addAccount("kim", "secret11");
        login("kim", "secret11", "kim");
        open("vh://changePassword");
        // The client refuses each triple without sending anything: "abc12" has 5 characters, below
        // 6; the long one has 31, above 30; "12345678" is all digits with only 8; the fourth pair
        // differs; the last has no old password.
        String[][] refused = {
                {"secret11", "abc12", "abc12"}, // shorter than 6
                {"secret11", "abcdefghij0123456789abcdefghij1", "abcdefghij0123456789abcdefghij1"}, // longer than 30
                {"secret11", "12345678", "12345678"}, // all digits, not longer than 8
                {"secret11", "abcdefg1", "abcdefg2"}, // the confirmation differs
                {"", "abcdefg1", "abcdefg1"}}; // no old password
        for (String[] p : refused) {
            changePassword(p[0], p[1], p[2]);
        }
        // Letting 300 ms of frames run gives any request that slipped through time to reach the
        // server before the zero count is checked.
        Phone.play(300);
        assertEquals(0, server.received("CHANGE_PASSWORD").size());

        // "123456789" is all digits but 9 long, so it passes the client's rules and only the
        // server's old-password check refuses it.
        changePassword("wrong11", "123456789", "123456789");
        assertTrue(Phone.screen(), shows("The old password is wrong.", 5000));
        tap(GU.getString("OK"));
        changePassword("secret11", "123456789", "123456789");
        assertTrue(Phone.screen(), shows(GU.getString("CHANGE_PASSWORD.COMPLETE"), 5000));
        // The server updates the password on the account object itself.
        assertEquals("123456789", kim.password);
    }

    /**
     * Each type() call clears its field first, so repeated calls replace the text rather than
     * append to it.
     */
    private static void changePassword(String old, String password, String confirmation) {
        type(GU.getString("CHANGE_PASSWORD.OLD_PASSWORD"), old);
        type(GU.getString("CHANGE_PASSWORD.NEW_PASSWORD"), password);
        type(GU.getString("CONFIRM_PASSWORD"), confirmation);
        tap(GU.getString("UPDATE"));
    }

    @Test
    public void resetPasswordTextsANewOneToTheAccountsPhone() {
        Account leo = server.addAccount("leo", "secret12");
        leo.fullName = "Leo";
        leo.phone = "+85512345678";
        leo.verified = true;
        // testCode sets the code the phone verification accepts; signOut sets it back to null
        // after each test.
        PhoneAuthProvider.testCode = "246810";
        type(GU.getString("LOGIN_NAME"), "leo");
        tap(GU.getString("LOST_PASSWORD"));
        tap(GU.getString("EXECUTE"));
        // the code goes to the account's phone; a wrong one is refused before anything is sent
        type(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"), "111111");
        tap(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
        assertTrue(Phone.screen(), shows("The verification code is invalid", 5000));
        tap(GU.getString("OK"));
        type(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"), "246810");
        tap(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
        Accounts accounts = Accounts.of(server);
        // Polls up to 5 s until the server has sent exactly one text.
        assertTrue(Phone.until(() -> accounts.smsSent.size() == 1, 5000));
        // get(1) reads the second RESET_PASSWORD request, whose fields are byte 2, the login name
        // and the verified phone prefixed with "FIREBASE|".
        assertEquals(List.of((byte) 2, "leo", "FIREBASE|+85512345678"), server.received("RESET_PASSWORD").get(1).fields);
        String sms = accounts.smsSent.get(0);
        assertTrue(sms, sms.startsWith("+85512345678: "));
        // The new password is the text after the SMS's last space, so a message ending in ": abc"
        // gives "abc"; seeing the full name after logging in with it shows the reset worked.
        login("leo", sms.substring(sms.lastIndexOf(' ') + 1), "Leo");
    }

    @Test
    public void activateThenChangePhoneFromTheSecurityTab() throws Exception {
        Account mia = server.addAccount("mia", "secret13");
        login("mia", "secret13", "mia");
        // Every code in this test is 1357, for activating and for the change alike, and
        // verifyNewPhone types the same one.
        PhoneAuthProvider.testCode = "1357";
        open("vh://showCPlayerProfile/SECURITY");
        assertTrue(Phone.screen(), shows(GU.getString("CPLAYER_SECURITY.GUIDE"), 5000));
        tap(GU.getString("CPLAYER_SECURITY.ACTIVATE"));
        verifyNewPhone("12345678");
        assertTrue(Phone.screen(), shows(GU.getString("ACTIVATE_PHONE.COMPLETE"), 5000));
        String first = mia.phone;
        // The stored phone is a plus sign, a country prefix in digits, then the typed number.
        assertTrue(first, mia.verified && first.matches("\\+\\d+12345678"));
        tap(GU.getString("OK"));
        // Waiting for the static instance to clear makes sure the next open builds a fresh profile
        // dialog.
        assertTrue(Phone.until(() -> CPlayerProfileTabbedDialog.instance == null, 5000));

        open("vh://showCPlayerProfile/SECURITY");
        // The security tab shows the activated phone masked to its last four digits, "*5678" for
        // 12345678.
        assertTrue(Phone.screen(), shows("*5678", 5000));
        tap(GU.getString("CPLAYER_SECURITY.CHANGE"));
        // the code goes to the activated phone at once, then the new phone is verified
        type(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"), "1357");
        tap(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
        verifyNewPhone("87654321");
        assertTrue(Phone.until(() -> mia.verified && mia.phone.endsWith("87654321"), 5000));
        // CHANGE_PHONE carries only the previously verified phone with the "FIREBASE|" prefix.
        assertEquals(List.of("FIREBASE|" + first), server.received("CHANGE_PHONE").get(0).fields);
        assertTrue(Phone.screen(), shows(GU.getString("ACTIVATE_PHONE.COMPLETE"), 5000));
        assertTrue(Phone.until(() -> CPlayerProfileTabbedDialog.instance == null, 5000));
    }

    /**
     * Enters a number, asks for the SMS and confirms it with 1357, the code the calling test sets.
     */
    private static void verifyNewPhone(String number) {
        type(GU.getString("SMS_PHONE_VERIFY.ENTER_PHONE"), number);
        tap(GU.getString("SMS_PHONE_VERIFY.SEND_SMS"));
        type(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"), "1357");
        tap(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
    }

    @Test
    public void smsMoActivationWaitsForThePlayersText() throws Exception {
        // The flag is changed in the server's app data, and restart() lets the client start with
        // it.
        server.appData = server.appData.replace("UseSmsMoVerification=false", "UseSmsMoVerification=true");
        restart();
        String nick = GU.getCPlayer().getNickName();
        open("vh://activatePhone");
        // With that flag the client asks the player to text "VH" and their nick to the short code
        // instead of sending a code.
        assertTrue(Phone.screen(), shows("Text VH " + nick + " to " + Accounts.SHORT_CODE, 5000));
        tap(GU.getString("OK"));

        // smsFrom delivers that text from a phone number, and reopening the link then finds the
        // phone activated.
        Accounts.of(server).smsFrom("+85599887766", "VH " + nick);
        open("vh://activatePhone");
        assertTrue(Phone.screen(), shows(GU.getString("ACTIVATE_PHONE.COMPLETE"), 5000));
        assertEquals("+85599887766", server.accountsById.get(GU.getCPlayer().getId()).phone);
    }

    @Test
    public void logoutFromTheProfilePlaysAnonymously() {
        server.addAccount("ned", "secret14").fullName = "Ned";
        login("ned", "secret14", "Ned");
        // The avatar is found by its actor name, since it shows no caption.
        tap(GU.getStage().getRoot().findActor("cplayerAvatar"));
        tap(GU.getString("LOGOUT"));
        tap(GU.getString("CONFIRM"));
        // shows(..., 0) checks once per poll, so the outer until waits for the -1 login type and
        // the header's LOGIN title at the same time.
        assertTrue(Phone.screen(), Phone.until(() -> (byte) -1 == (Byte) lastLogin().get(2) && shows("[" + GU.getString("LOGIN") + "]", 0), 10000));
        restart();
        assertEquals((byte) -1, lastLogin().get(2));
        assertEquals("", field(GU.getString("LOGIN_NAME")).getText());
    }

    @Test
    public void languageSoundAndMusicChoicesAreKept() {
        tap(GU.currentPlace.menuButton);
        tap(GU.getString("LANGUAGE.en"));
        // Choosing English sends one CHANGE_LOCALE with "en", sets the app locale and makes the
        // client fetch /locales/en.txt over HTTP.
        assertTrue(Phone.until(() -> server.received("CHANGE_LOCALE").size() == 1, 5000));
        assertEquals(List.of("en"), server.received("CHANGE_LOCALE").get(0).fields);
        assertEquals("en", GU.getApp().getLocale());
        assertTrue(Phone.until(() -> server.httpRequests.contains("/locales/en.txt"), 5000));
        List<TextButton> switches = switches();
        // One tap on each switch turns both sound and music off.
        tap(switches.get(0));
        tap(switches.get(1));
        assertFalse(GU.getSoundManager().isEnabled() || GU.getMusicManager().isEnabled());

        // After restart both the locale and the off states must come back from saved settings:
        // each switch reads SETTING_SOUND.0 and the English button is checked.
        restart();
        assertEquals("en", GU.getApp().getLocale());
        assertFalse(GU.getSoundManager().isEnabled() || GU.getMusicManager().isEnabled());
        tap(GU.currentPlace.menuButton);
        String off = GU.getString("SETTING_SOUND.0");
        assertEquals(List.of(off, off), switches().stream().map(b -> b.getText().toString()).toList());
        assertTrue(find(GU.getStage().getRoot(), VisImageTextButton.class,
                b -> b.getText().toString().equals(GU.getString("LANGUAGE.en"))).isChecked());
    }

    /** The settings menu's sound and music switches, in that order. */
    private static List<TextButton> switches() {
        assertTrue(Phone.screen(), shows("[" + GU.getString("SETTING") + "]", 5000));
        // The settings window is picked by its title among all windows on the stage.
        Window menu = find(GU.getStage().getRoot(), Window.class, w -> w.getTitleLabel().getText().toString().equals(GU.getString("SETTING")));
        List<TextButton> list = new ArrayList<>();
        collect(menu, list);
        return list;
    }

    /**
     * Walks the actor tree depth first in child order and keeps plain TextButtons;
     * VisImageTextButtons, such as the language choices, are left out.
     */
    private static void collect(Actor a, List<TextButton> out) {
        if (a instanceof TextButton && !(a instanceof VisImageTextButton)) out.add((TextButton) a);
        else if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, out);
    }
}
