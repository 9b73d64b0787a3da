/*
 * Pushes server messages from the test server while the player is in the lobby or at a table. Each
 * test then checks the app's answer on screen or in the requests the app sends back. Helper
 * methods write each message's fields in a fixed order, so the layout here has to match what the
 * app reads. Tests wait on screen text or on the server's log of received commands, with timeouts
 * sized to the animation or timer involved.
 */
package com.velvolor.game.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.velvolor.device.Phone;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.server.GameServer.Request;
import com.velvolor.util.StringUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The server's pushes that the app handles wherever the player is. */
public class PushTest extends LobbyPlay {

    /**
     * ALERT carries the text and a type byte. The type chooses the buttons and what they do, as
     * the test below shows.
     */
    void alert(String text, int type) {
        push("ALERT", m -> {
            m.writeString(text);
            m.writeByte((byte) type);
        });
    }

    @Test
    public void alertsAndTheirSpecialTypes() {
        // Type 0 is a plain alert with a title and a single OK button.
        alert("Maintenance at noon", 0);
        assertTrue(Phone.screen(), shows(GU.getString("ALERT") + " Maintenance at noon [" + GU.getString("OK") + "]"));
        Phone.tap(GU.getString("OK"));
        assertTrue(Phone.screen(), hides("Maintenance at noon"));

        // Type 17 offers recharge or cancel, and recharge opens the recharge window.
        alert("Not enough chips", 17);
        assertTrue(Phone.screen(), shows("Not enough chips [" + GU.getString("RECHARGE") + "] [" + GU.getString("CANCEL") + "]"));
        Phone.tap(GU.getString("RECHARGE"));
        assertTrue(Phone.screen(), shows("\n[" + GU.getString("RECHARGE") + "]"));
        back();

        // Type 51 puts the text into the out-of-sync template, with its line breaks turned to
        // spaces to match the screen text. Yes makes the app ask the server for the last path.
        alert("Your table is out of date.", 51);
        String reload = GU.getString("OUT_OF_SYNC_ALERT").replace("$content$", "Your table is out of date.").replace('\n', ' ');
        assertTrue(Phone.screen(), shows(reload + " [" + GU.getString("YES") + "]"));
        Phone.tap(GU.getString("YES"));
        assertTrue(Phone.until(() -> server.received("GET_LAST_PATH").size() == 1, 10000));

        // Type 52 shows a single activate-phone button, and Back dismisses it.
        alert("Verify your phone", 52);
        assertTrue(Phone.screen(), shows("Verify your phone [" + GU.getString("ACTIVATE_PHONE") + "]"));
        back();
        // Type 53 offers account creation or cancel, and creation opens its window.
        alert("Keep your chips", 53);
        assertTrue(Phone.screen(), shows("Keep your chips [" + GU.getString("CREATE_ACCOUNT") + "] [" + GU.getString("CANCEL") + "]"));
        Phone.tap(GU.getString("CREATE_ACCOUNT"));
        assertTrue(Phone.screen(), shows("\n[" + GU.getString("CREATE_ACCOUNT") + "]"));
    }

    void levelChanged(int previous, int level, String name) {
        // UPDATE_LEVEL carries the previous level, the new level and the new level's name. Which
        // of the two numbers is larger decides whether the up or the down message shows.
        push("UPDATE_LEVEL", m -> {
            m.writeByte((byte) previous);
            m.writeByte((byte) level);
            m.writeString(name);
        });
    }

    @Test
    public void aStarLevelChangeIsAnnouncedUpOrDown() {
        levelChanged(3, 4, "Sapphire");
        assertTrue(Phone.screen(), shows("You reached level Sapphire!"));
        Phone.tap(GU.getString("OK"));
        assertTrue(Phone.screen(), hides("Sapphire"));
        levelChanged(4, 3, "Ruby");
        assertTrue(Phone.screen(), shows("Your level is now Ruby."));
    }

    @Test
    public void ribbonMessageCrossesTheScreenAndChatReachesItsChannel() {
        // The ribbon text must appear and then leave the screen within eight seconds.
        push("RIBBON_MESSAGE", m -> m.writeString("Happy new year!"));
        assertTrue(Phone.screen(), shows("Happy new year!"));
        assertTrue(Phone.screen(), Phone.until(() -> !Phone.screen().contains("Happy new year!"), 8000));

        // Opening the high-low bet view and its chat gives a chat box to receive the message.
        navigate("vh://showHighLowBet");
        tapIcon("hl_bet_chat");
        assertTrue(Phone.until(() -> first(GU.getStage().getRoot(), ChatBox.class) != null, 5000));
        // CHAT.MSG carries a leading byte, the sender, the text, an empty ascii field, a byte and
        // the send time. The box shows it as sender then text.
        push("CHAT.MSG", m -> {
            m.writeByte((byte) 101);
            m.writeString("bob");
            m.writeString("big win on high!");
            m.writeAscii("");
            m.writeByte((byte) 0);
            m.writeLong(System.currentTimeMillis());
        });
        assertTrue(Phone.screen(), shows(" bob: big win on high!"));
    }

    @Test
    public void navigateAndConfirmNavigateWithAndWithoutOptions() {
        navigate("vh://menu");
        assertTrue(Phone.screen(), shows("[" + GU.getString("SETTING") + "]"));
        back();
        assertTrue(Phone.screen(), hides("[" + GU.getString("SETTING") + "]"));

        // The short CONFIRM_NAVIGATE form has only the link and the question, and Yes follows the
        // link.
        push("CONFIRM_NAVIGATE", m -> {
            m.writeAscii("vh://menu");
            m.writeString("Change the settings?");
        });
        assertTrue(Phone.screen(), shows("Change the settings? [" + GU.getString("YES") + "] [" + GU.getString("NO") + "]"));
        Phone.tap(GU.getString("YES"));
        assertTrue(Phone.screen(), shows("[" + GU.getString("SETTING") + "]"));
        back();
        assertTrue(Phone.screen(), hides("[" + GU.getString("SETTING") + "]"));

        String page = "http://localhost:" + server.getPort() + "/page.jsp?id=";
        // The long form adds caption keys for both buttons, a countdown of 3600000 ms (one hour),
        // an image and a trailing byte. After a few seconds the OK button shows about 0:59:5x
        // left.
        push("CONFIRM_NAVIGATE", m -> {
            m.writeAscii("vh://openWebView/" + page + "$playerId$");
            m.writeString("The offer ends soon.");
            m.writeAscii("OK");
            m.writeAscii("CANCEL");
            m.writeLong(3600000);
            m.writeAscii("http://localhost:" + server.getPort() + "/image.png?w=640&h=400");
            m.writeByte((byte) 0);
        });
        assertTrue(Phone.screen(), shows("The offer ends soon. [" + GU.getString("OK") + "] [0:59:5"));
        assertTrue(Phone.screen(), Phone.screen().contains("[" + GU.getString("CANCEL") + "]"));
        // tapFirst matches on the button's first label only, because the OK button's text also
        // holds the countdown.
        tapFirst(GU.getString("OK"));
        // the player's data is put into the link, as on the plain confirm
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != null, 3000));
        // The link opens in an Android dialog holding a WebView. The loaded URL must have
        // $playerId$ replaced by the player's id.
        WebView web = view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(page + GU.getCPlayer().getId(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void enterPlaceAndReloadAskTheServerWhereToGo() {
        // RELOAD makes the app ask for its last path, and the lobby stays in place.
        push("RELOAD", m -> { });
        assertTrue(Phone.until(() -> server.received("GET_LAST_PATH").size() == 1, 10000));
        assertTrue(Phone.screen(), shows("KLAKLOUK"));
        // ENTER_PLACE with an empty first field and a place path makes the app send
        // ENTER_PATH_PLACE with that path. The lobby tabs then give way to the zone.
        push("ENTER_PLACE", m -> {
            m.writeAscii("");
            m.writeAscii("Lobby.klaklouk");
        });
        assertTrue(Phone.until(() -> server.received("ENTER_PATH_PLACE").size() == 1, 10000));
        assertEquals("Lobby.klaklouk", server.received("ENTER_PATH_PLACE").get(0).fields.get(0));
        assertTrue(Phone.screen(), hides("[" + GU.getString("ALL_GAME") + "]"));
        assertTrue(Phone.screen(), Phone.screen().contains(GU.getString("ZONENAME.klaklouk")));

    }

    @Test
    public void broadcastReachesTheChatOfThePlace() {
        // Enters a table at the 100 level, so the broadcast arrives in a place that has its own
        // chat button.
        tapText("KLAKLOUK");
        assertTrue(Phone.screen(), shows(GU.getString("ZONENAME.klaklouk")));
        tapText("100");
        assertTrue(Phone.until(() -> GU.currentPlace instanceof AbstractGameTable, 15000));
        // Gives the table time to settle before the push.
        Phone.play(1500);
        broadcast("Tournament at 8pm");
        // While the chat is closed, a broadcast only sets the unread count on the chat button to
        // 1.
        assertTrue(Phone.until(() -> {
            Label unread = first(GU.currentPlace.chatButton, Label.class);
            return unread != null && unread.getText().toString().equals("1");
        }, 5000));
        Phone.tap(GU.currentPlace.chatButton);
        assertTrue(Phone.until(() -> first(GU.getStage().getRoot(), ChatBox.class) != null, 5000));
        // With the chat box open, the next broadcast shows as a line of sender then text.
        broadcast("Tables close at midnight");
        assertTrue(Phone.screen(), shows(" alice: Tables close at midnight"));
    }

    void broadcast(String text) {
        // BROADCAST carries the sender, the text, an empty ascii field, a byte and the send time.
        push("BROADCAST", m -> {
            m.writeString("alice");
            m.writeString(text);
            m.writeAscii("");
            m.writeByte((byte) 0);
            m.writeLong(System.currentTimeMillis());
        });
    }

    @Test
    public void animationsPlayOneAfterAnotherAndChipsExplode() {
        // The leading byte 2 matches the two animation names that follow. They play in turn: a
        // second SpineActor replaces the first, and then none remains.
        push("SHOW_ANIMATION", m -> {
            m.writeByte((byte) 2);
            m.writeAscii("jackpot_notify");
            m.writeAscii("jackpot_notify");
        });
        assertTrue(Phone.until(() -> first(GU.getStage().getRoot(), SpineActor.class) != null, 5000));
        SpineActor first = first(GU.getStage().getRoot(), SpineActor.class);
        assertTrue(Phone.until(() -> { SpineActor a = first(GU.getStage().getRoot(), SpineActor.class); return a != null && a != first; }, 10000));
        assertTrue(Phone.until(() -> first(GU.getStage().getRoot(), SpineActor.class) == null, 10000));

        // A chip explosion for the given amount must put a particle effect on the stage.
        push("ANIMATE_CHIP_EXPLOSION", m -> m.writeLong(5000));
        assertTrue(Phone.until(() -> first(GU.getStage().getRoot(), ParticleEffectActor.class) != null, 5000));
    }

    @Test
    public void localStorageKeepsWhatTheServerPutsAndAnswersItsRequest() {
        // PUT_LOCAL_STORAGE stores its third field under the first two.
        push("PUT_LOCAL_STORAGE", m -> {
            m.writeAscii("promo");
            m.writeAscii("lastSeen");
            m.writeAscii("2026-12-01");
        });
        // The request carries sequence 7. The app's reply must carry the same seq, a success flag
        // and the stored value.
        OutboundMessage get = new OutboundMessage("GET_LOCAL_STORAGE");
        get.setSeq(7);
        get.writeAscii("promo");
        get.writeAscii("lastSeen");
        // The pause lets the put be handled before the get arrives.
        Phone.play(300);
        server.push(get);
        assertTrue(Phone.until(() -> server.received("GET_LOCAL_STORAGE").size() == 1, 5000));
        Request reply = server.received("GET_LOCAL_STORAGE").get(0);
        assertEquals(7, reply.seq);
        assertTrue(reply.in.isSuccess());
        assertEquals("2026-12-01", reply.in.readAscii());
    }

    void invite(String inviter) {
        // INVITE uses a fixed field layout. Of its fields, the invitation dialog shows the
        // inviter, the zone klaklouk, a second name and the amount 90000 written after that name.
        push("INVITE", m -> {
            m.writeString(inviter);
            m.writeByte((byte) 1);
            m.writeShort((short) 3);
            m.writeString("");
            m.writeByte((byte) 0);
            m.writeByte((byte) 2);
            m.writeAscii("klaklouk");
            m.writeInt(1000);
            m.writeLong(0);
            m.writeByte((byte) 1);
            m.writeLong(2001);
            m.writeString("Carol");
            m.writeAscii("");
            m.writeShort((short) 3);
            m.writeLong(90000);
            m.writeLong(0);
            m.writeLong(10);
            m.writeByte((byte) 1);
            m.writeByte((byte) 0);
            m.writeByte((byte) 0);
        });
    }

    @Test
    public void invitationShowsTheTableAndRefusingMutesInvitations() {
        invite("Carol");
        String title = "Carol " + GU.getString("INVITE_YOU");
        assertTrue(Phone.screen(), shows(title + " " + GU.getString("ZONENAME") + ": " + GU.getString("ZONENAME.klaklouk")));
        assertTrue(Phone.screen(), Phone.screen().contains("[Carol] [" + StringUtil.formatLongMoney(90000) + "] [" + GU.getString("ENTER_PLAY") + "] ["
                + GU.getString("ENTER_VIEW") + "] [" + GU.getString("REFUSE_INVITATION") + "]"));
        // Refusing closes the dialog and mutes later invitations, so a second invite shows nothing
        // within 1.5 seconds.
        Phone.tap(GU.getString("REFUSE_INVITATION"));
        assertTrue(Phone.screen(), hides(title));
        invite("Dave");
        Phone.play(1500);
        assertFalse(Phone.screen(), Phone.screen().contains(GU.getString("INVITE_YOU")));
    }

    @Test
    public void verifyStateLuckyWheelAndJackpotNotices() {
        // With phone verification required, transfer first shows the verification notice. Once
        // UPDATE_VERIFY_STATE marks the phone verified, transfer opens the recipient form instead.
        server.appData = server.appData.replace("PhoneVerificationRequired=false", "PhoneVerificationRequired=true");
        switchToEnglish();
        navigate("vh://showTransfer");
        assertTrue(Phone.screen(), shows(GU.getString("VERIFICATION_REQUIRED.TRANSFER")));
        back();
        push("UPDATE_VERIFY_STATE", m -> {
            m.writeByte((byte) 1);
            m.writeAscii("+85512345678");
        });
        navigate("vh://showTransfer");
        assertTrue(Phone.screen(), shows(GU.getString("TRANSFER.RECIPIENT")));
        assertFalse(Phone.screen(), Phone.screen().contains(GU.getString("VERIFICATION_REQUIRED.TRANSFER")));
        back();

        // SHOW_LUCKY_WHEEL with no fields opens the lucky wheel dialog.
        push("SHOW_LUCKY_WHEEL", m -> { });
        assertTrue(Phone.screen(), shows("[LuckyWheelDialog]"));
        // NOTIFY_JACKPOT fills the template's placeholders for player, amount and game. The amount
        // 50000 is shown as 50,000, and the game is its zone name followed by the int 100.
        push("NOTIFY_JACKPOT", m -> {
            m.writeAscii("mini_poker");
            m.writeByte((byte) 0);
            m.writeInt(100);
            m.writeString("Bob");
            m.writeLong(50000);
            m.writeByte((byte) 0);
        });
        String notice = GU.getString("NOTIFY_JACKPOT.0").replace("$player$", "Bob").replace("$winAmount$", "50,000")
                .replace("$gameName$", GU.getString("ZONENAME.mini_poker") + " 100");
        assertTrue(Phone.screen(), shows(notice));
    }
}
