/*
 * Drives the lobby from a simulated phone against a local test server. It taps captions and icons,
 * types into the login fields and pushes server messages, then reads the screen text to see what
 * appears or goes away. Each test starts after the LobbyPlay setup has closed the first settings
 * menu. Server state such as accounts, visible games, banners, pots and app data is changed before
 * the step that makes the app fetch it, so that fetch picks up the change. Most assertions pass
 * the whole screen text as their message, so a failure shows what was visible.
 */
package com.velvolor.game.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.ui.ClipGroup;
import com.velvolor.game.ui.HeadLine;
import com.velvolor.server.GameServer;
import com.velvolor.util.StringUtil;
import org.junit.Test;

/** The lobby: category tabs, zone grid, header, footer, menu, banners, pots, winners, head lines and float panels. */
public class LobbyTest extends LobbyPlay {

    @Test
    public void tabKeptGridFromTheLoginReplyAndTheHeaderOfALoggedInPlayer() {
        // Choosing the card category hides games outside it, such as KLAKLOUK, before the grid is
        // read.
        Phone.tap(GU.getString("CARD_GAME"));
        assertTrue(Phone.screen(), hides("KLAKLOUK"));
        String screen = Phone.screen();
        assertTrue(screen, screen.contains("TIEN LEN") && screen.contains("POKER") && !screen.contains("MONKEY SLOT"));

        // The account gets a chip balance of 25000. Poker is then removed from the server's
        // visible games, so the grid rebuilt from the login reply must lose POKER.
        GameServer.Account a = server.addAccount("alice", "secret1");
        a.fullName = "Alice";
        a.chip = 25000;
        server.visibleGames.remove("poker");
        Phone.type(field(GU.getString("LOGIN_NAME")), "alice");
        Phone.type(field(GU.getString("PASSWORD")), "secret1");
        Phone.tap(GU.getString("LOGIN"));
        assertTrue(Phone.screen(), shows("Alice"));
        // Waits a second so the grid rebuilt after login has settled before the screen is read.
        Phone.play(1000);
        screen = Phone.screen();
        // The card tab stays selected through login: KLAKLOUK is still hidden, and POKER has gone
        // because of the login reply.
        assertTrue(screen, screen.contains("TIEN LEN") && !screen.contains("POKER") && !screen.contains("KLAKLOUK"));
        // The header shows the balance in the app's money format, the account id with a space on
        // each side, and the top-player and VIP buttons.
        assertTrue(screen, screen.contains("[" + StringUtil.formatLongMoney(25000) + "]") && screen.contains(" " + a.id + " ")
                && screen.contains("[" + GU.getString("TOP_PLAYER") + "]") && screen.contains("[" + GU.getString("VIP") + "]"));
        Phone.tap(GU.getString("ALL_GAME"));
        assertTrue(Phone.screen(), shows("KLAKLOUK"));

        // A change with target -1 updates the shown balance. A later change with target 2 must
        // leave the header amount as it was.
        balance(-1, 1500000);
        assertTrue(Phone.screen(), shows("[" + StringUtil.formatLongMoney(1500000) + "]"));
        balance(2, 7000);
        // Gives the app time to apply the second change, so the unchanged amount is a real result
        // and not a race.
        Phone.play(500);
        assertTrue(Phone.screen(), Phone.screen().contains("[" + StringUtil.formatLongMoney(1500000) + "]"));

        tapIcon("btn_shop");
        // The newline in front of the bracketed caption ties the match to the start of a screen
        // line, so a same-named caption further along a line does not count.
        assertTrue(Phone.screen(), shows("\n[" + GU.getString("MARKET") + "]"));
        back();
        assertTrue(Phone.screen(), hides("\n[" + GU.getString("MARKET") + "]"));
        Phone.tap(GU.getString("TOP_PLAYER"));
        assertTrue(Phone.screen(), shows("[" + GU.getString("TOP_PLAYER.TOP_RICH") + "]"));
        back();
        Phone.tap(GU.getString("VIP"));
        assertTrue(Phone.screen(), shows("\n[" + GU.getString("VIP") + "]"));
    }

    @Test
    public void footerButtonsFromTheLobbyConfigAndTheUnreadMailTip() {
        String screen = Phone.screen();
        // Each of these footer buttons comes from the lobby config and must show as a bracketed
        // caption.
        for (String key : new String[] { "EVENT", "NOTIFICATION", "LUCKY_WHEEL", "FB_SUPPORT" }) {
            assertTrue(screen, screen.contains("[" + GU.getString(key) + "]"));
        }
        // An unread count of 3 shows a badge next to the notification button, and a count of 0
        // must remove it again.
        push("PM.UNREAD", m -> m.writeInt(3));
        assertTrue(Phone.screen(), shows("[" + GU.getString("NOTIFICATION") + "] [3]"));
        push("PM.UNREAD", m -> m.writeInt(0));
        assertTrue(Phone.screen(), hides("[" + GU.getString("NOTIFICATION") + "] [3]"));
        Phone.tap(GU.getString("NOTIFICATION"));
        assertTrue(Phone.screen(), shows("[" + GU.getString("NOTIFICATION") + "] " + GU.getString("NOTIFICATION")));
        // Opening the notification window makes the app ask the server for the mail list.
        assertTrue(Phone.until(() -> !server.received("PM.LIST").isEmpty(), 5000));
    }

    @Test
    public void floatPanelsShowTheMiniGamesAndThePots() {
        tapIcon("ic_jackpot");
        // The jackpot panel opens on one bet level's pots. Tapping the 10K level label switches it
        // to that level's pot.
        assertTrue(Phone.screen(), shows(GU.getString("ZONENAME.jewel_slot") + " " + StringUtil.formatLongMoney(50000)));
        tapWhenReachable(find(GU.getStage().getRoot(), Label.class, l -> "10K".contentEquals(l.getText())));
        assertTrue(Phone.screen(), shows(GU.getString("ZONENAME.jewel_slot") + " " + StringUtil.formatLongMoney(5000000)));
        // left open, the panel asks for the pots again every 30 seconds
        server.pots.get("jewel_slot").put(10000, 6000000L);
        // The wait is longer than the 30-second refresh, so at least one fetch comes after the
        // 10000 level's pot was raised to 6000000.
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains(GU.getString("ZONENAME.jewel_slot") + " " + StringUtil.formatLongMoney(6000000)), 35000));
        // Tapping the same icon again closes the panel.
        tapIcon("ic_jackpot");
        assertTrue(Phone.screen(), hides(GU.getString("ZONENAME.jewel_slot") + " "));

        tapIcon("ic_mini_game");
        // The mini-game panel shows the names in upper case. Tapping one closes the panel and
        // opens that game's dialog.
        String miniPoker = GU.getString("ZONENAME.mini_poker").toUpperCase();
        assertTrue(Phone.screen(), shows("[" + miniPoker + "]"));
        tapWhenReachable(find(GU.getStage().getRoot(), Label.class, l -> miniPoker.contentEquals(l.getText())));
        assertTrue(Phone.screen(), hides("[" + miniPoker + "]"));
        assertTrue(Phone.screen(), shows("\n[MiniPokerDialog]"));
    }

    @Test
    public void sideBannersRotateAndOpenTheEventDialog() {
        String img = "http://localhost:" + server.getPort() + "/image.png?w=280&h=400";
        long now = System.currentTimeMillis();
        // Both banners are active now, since they started a second ago and end a day later. Only
        // the second carries a link.
        server.banners.add(new GameServer.Banner("1", img, "Weekend bonus", "Double chips all weekend.", now - 1000, now + 86400000, ""));
        server.banners.add(new GameServer.Banner("2", img, "VIP week", "Claim your VIP bonus.", now - 1000, now + 86400000, "vh://showVIP"));
        // RELOAD makes the app request the side banners again, and the wait is for the second such
        // request.
        push("RELOAD", m -> { });
        assertTrue(Phone.until(() -> server.received("GET_SIDE_BANNER").size() == 2, 10000));
        tapIcon("btn_event_banner");
        // Searching for a ClipGroup would also find HeadLine instances, so those are skipped.
        ClipGroup banners = first(GU.getStage().getRoot(), ClipGroup.class, g -> !(g instanceof HeadLine));
        assertTrue(Phone.until(() -> banners.hasChildren(), 10000));
        // peek takes the last child, which is drawn on top. Its event dialog must show the first
        // banner's text and list the second as a button.
        tapWhenReachable(banners.getChildren().peek());
        assertTrue(Phone.screen(), shows("Double chips all weekend."));
        assertTrue(Phone.screen(), Phone.screen().contains("[VIP week]"));
        tapIcon("close");
        assertTrue(Phone.screen(), hides("Weekend bonus"));
        tapIcon("ic_event");
        assertTrue(Phone.screen(), shows("[Weekend bonus]"));
    }

    @Test
    public void aBannerNotYetDueIsNotShownAndTheLobbyGoesOn() {
        long now = System.currentTimeMillis();
        // The banner starts a day from now, so it is loaded but must not join the rotation.
        server.banners.add(new GameServer.Banner("1", "http://localhost:" + server.getPort() + "/image.png?w=280&h=400", "Next week", "Soon.", now + 86400000, now + 172800000, ""));
        push("RELOAD", m -> { });
        // its picture loaded, the rotation starts half a second later
        LobbyImpl lobby = (LobbyImpl) GU.currentPlace;
        // Waits until the lobby holds the banner with its picture actor built. Then a second
        // passes, more than the half-second delay, before the holder is checked for children.
        assertTrue(Phone.until(() -> lobby.sideBanners != null && !lobby.sideBanners.isEmpty() && lobby.sideBanners.get(0).actor != null, 10000));
        Phone.play(1000);
        tapIcon("btn_event_banner");
        Phone.play(1000);
        assertFalse(first(GU.getStage().getRoot(), ClipGroup.class, g -> !(g instanceof HeadLine)).hasChildren());
    }

    @Test
    public void menuKeepsItsSettingsAndBackClosesTheTopWindowFirst() {
        tapIcon("ic_menu");
        String sound = GU.getString("SETTING_SOUND"), settings = "[" + GU.getString("SETTING") + "]";
        assertTrue(Phone.screen(), shows(sound + " [" + GU.getString("SETTING_SOUND.1") + "]"));
        Label soundLabel = first(GU.getStage().getRoot(), Label.class, l -> sound.equals(l.getText().toString()));
        // The sound row's switch is the sibling right after the label in its parent. Tapping it
        // flips the setting to its 0 value.
        Phone.tap(soundLabel.getParent().getChildren().get(soundLabel.getZIndex() + 1));
        assertTrue(Phone.screen(), shows(sound + " [" + GU.getString("SETTING_SOUND.0") + "]"));

        // A plain alert of type 0 is opened on top of the settings menu.
        push("ALERT", m -> {
            m.writeString("Welcome back");
            m.writeByte((byte) 0);
        });
        assertTrue(Phone.screen(), shows("Welcome back"));
        // Back closes only the top window, so the alert goes while the settings menu stays.
        back();
        assertTrue(Phone.screen(), hides("Welcome back"));
        assertTrue(Phone.screen(), Phone.screen().contains(settings));
        back();
        assertTrue(Phone.screen(), hides(settings));
        // With no window left, Back on the lobby asks the quit question, and No keeps the lobby.
        back();
        assertTrue(Phone.screen(), shows(GU.getString("QUIT_CONFIRMATION")));
        Phone.tap(GU.getString("NO"));
        assertTrue(Phone.screen(), hides(GU.getString("QUIT_CONFIRMATION")));
        assertTrue(Phone.screen(), Phone.screen().contains("KLAKLOUK"));

        // On reopening, the menu still shows the sound setting changed earlier.
        tapIcon("ic_menu");
        assertTrue(Phone.screen(), shows(sound + " [" + GU.getString("SETTING_SOUND.0") + "]"));
        Phone.tap(GU.getString("LANGUAGE.en"));
        // Choosing English sends CHANGE_LOCALE with the locale code as its first field.
        assertTrue(Phone.until(() -> !server.received("CHANGE_LOCALE").isEmpty(), 5000));
        assertEquals("en", server.received("CHANGE_LOCALE").get(0).fields.get(0));
    }

    @Test
    public void headLinesTickAndOpenTheirLink() {
        // The first head line in the server's list is on screen from the start.
        assertTrue(Phone.screen(), shows(server.headLines.get(0).content()));
        push("HEADLINE.CREATE", m -> {
            m.writeString("Jackpot hour starts now");
            m.writeAscii("vh://menu");
        });
        // The long wait lets the ticker reach the new line after those already queued. The line's
        // link opens the settings menu once it is tapped.
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains("Jackpot hour starts now"), 25000));
        tapWhenReachable(first(GU.getStage().getRoot(), HeadLine.class));
        assertTrue(Phone.screen(), shows("[" + GU.getString("SETTING") + "]"));
    }

    @Test
    public void potsAndJackpotWinnersAreRefreshedOnTheirTimers() {
        // Both refresh periods drop from 30 to 1 in the app data. The language switch then loads
        // the data again, so pots and winners are fetched again within the test's wait.
        server.appData = server.appData.replace("JackpotAmount=30", "JackpotAmount=1").replace("JackpotWinner=30", "JackpotWinner=1");
        switchToEnglish();
        push("RELOAD", m -> { });
        Phone.play(2000);
        // The winner and the promotion are added after the reload, so they can only appear through
        // a timed refresh.
        server.jackpotWinners.add(new GameServer.Winner("Bob", "mini_poker", 250000, 0));
        server.promotions.put("monkey_slot", "x2");
        assertTrue(Phone.screen(), shows("Bob"));
        assertTrue(Phone.screen(), shows("x2"));
    }

    void balance(int target, long chip) {
        // BALANCE_CHANGED carries a target byte and the new chip amount, then three longs sent as
        // zero.
        push("BALANCE_CHANGED", m -> {
            m.writeByte((byte) target);
            m.writeLong(chip);
            m.writeLong(0);
            m.writeLong(0);
            m.writeLong(0);
        });
    }

    static VisTextField field(String hint) {
        // Returns the visible text field whose hint equals the given text, or null.
        return first(GU.getStage().getRoot(), VisTextField.class, f -> hint.equals(f.getMessageText()));
    }
}
