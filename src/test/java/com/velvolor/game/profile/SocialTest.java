/*
 * Exercises the social dialogs against the in-test server: events built from banners, feedback,
 * and private messages. It also shows that a player who is not local cannot open another player's
 * profile, and that the module list opens the UI example. Server-side state goes through
 * Profile.of(server), which both seeds messages and records what the client sent. tapLabel taps
 * the first label, in drawing order, whose text contains the given words.
 */
package com.velvolor.game.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextArea;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.place.ListModuleDialog;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Banner;
import com.velvolor.server.Profile;
import java.util.Map;
import org.junit.Test;

/** Events, feedback, private messages, another player's profile rules and the developer's module list. */
public class SocialTest extends ProfileTestBase {

    @Test
    public void eventsListTheBannersAndOpenAnEventsAction() {
        long now = System.currentTimeMillis();
        // Each banner is live from one second ago until a day from now, so both are current while
        // the test runs.
        server.banners.add(new Banner("1", "", "Weekend bonus", "Double chips all weekend.", now - 1000, now + 86_400_000L, ""));
        // The extra map turns the URI into a button labelled with the map's value.
        server.banners.add(new Banner("2", "", "VIP week", "Claim your VIP bonus.", now - 1000, now + 86_400_000L, "",
                Map.of("vh://showVIP", "Open VIP")));
        login("alice");
        Phone.tap("Events");
        assertShows("Weekend bonus", "VIP week", "Double chips all weekend.");
        tapButtonWith("VIP week");
        assertShows("Claim your VIP bonus.", "[Open VIP]");
        Phone.tap("Open VIP");
        assertShows("[VIP]", "You are VIP3 with 1,500 VIP points");
    }

    @Test
    public void feedbackIsSentToTheOperator() {
        login("alice");
        Phone.tap("Support");
        assertShows("[" + GU.getString("FEEDBACK") + "]");
        type(ProfileTestBase.<VisTextArea>all(GU.getStage().getRoot(), a -> a instanceof VisTextArea).get(0), "The wheel is stuck.");
        Phone.tap(GU.getString("SEND"));
        assertShows(GU.getString("FEEDBACK.THANKS"));
        // Feedback is recorded as "nickname: text".
        assertEquals("[alice: The wheel is stuck.]", Profile.of(server).feedback.toString());
    }

    @Test
    public void privateMessagesListReadSendAndArriveWhileOpen() throws Exception {
        Account bob = server.addAccount("bob", "pw1234");
        Account alice = login("alice");
        Profile pm = Profile.of(server);
        pm.send(bob, "alice", "Hi Alice");
        pm.send(bob, "alice", "Table 3 at eight?");
        // The lobby's Messages button shows two unread messages.
        assertShows("[Messages] [2]");
        tapButtonWith("Messages");
        assertShows("[Messages]", "bob", "Table 3 at eight?");

        // Tapping the newer message opens it.
        tapLabel("Table 3 at eight?");
        assertShows("bob", "Table 3 at eight?");
        // Only the opened message, index 1, is marked read. The first one stays unread.
        assertTrue(Phone.until(() -> pm.messages.get(1).read, 5000));
        assertTrue(!pm.messages.get(0).read);
        // The reply form fills in the sender as the recipient.
        assertEquals("bob", field(GU.getString("IM.RECIPIENT")).getText());

        type(field(GU.getString("IM.TEXT")), "See you there");
        Phone.tap(GU.getString("IM.SEND"));
        assertShows(GU.getString("IM.SENT"));
        dismissNotice();
        assertEquals("See you there", pm.messages.get(2).text);
        // The reply is stored as the third message, addressed to bob.
        assertEquals(bob, pm.messages.get(2).to);

        // bob writes while the messages are open
        pm.send(bob, "alice", "Great");
        // A message arriving while the list is open shows above the older ones, with the newest
        // first.
        assertTrue(Phone.screen(), Phone.until(() -> dialogText("Messages").indexOf("Great") >= 0
                && dialogText("Messages").indexOf("Great") < dialogText("Messages").indexOf("Table 3"), 5000));
        assertEquals(alice, pm.messages.get(3).to);
    }

    @Test
    public void messagesToAnUnknownPlayerAreRefusedAndOnlyLocalPlayersSeeOthersProfiles() {
        Account bob = server.addAccount("bob", "pw1234");
        login("alice");
        Phone.tap("Messages");
        assertShows("[Messages]");
        type(field(GU.getString("IM.RECIPIENT")), "nobody");
        type(field(GU.getString("IM.TEXT")), "Hello?");
        Phone.tap(GU.getString("IM.SEND"));
        // An unknown recipient is refused with a notice, and no message is stored.
        assertShows("No player is called nobody.");
        dismissNotice();
        assertTrue(Profile.of(server).messages.isEmpty());
        tapClose("Messages");

        // login(name) does not set local, so tapping bob must not request his profile.
        inviteTo(bob);
        tapButtonWith("bob");
        Phone.frames(30);
        // Only PLAYER_PROFILE requests whose first field is bob's id are counted.
        assertEquals(0, server.received("PLAYER_PROFILE").stream().filter(r -> r.fields.get(0).equals(bob.id)).count());
        assertTrue(window(GU.getString("PLAYER_PROFILE")) == null);
    }

    @Test
    public void theModuleListOpensTheUiExample() {
        login("alice");
        // as the lobby's footer button does in dev mode (AndroidApp.isInDevMode() is false)
        new ListModuleDialog().show(GU.getStage());
        assertShows("[ShowUIExample]", "[Feedback]", "[IM]");
        Phone.tap("ShowUIExample");
        assertShows("[UI Example]", "VisTextButton", "Label");
    }

    /**
     * Labels are matched by contained text, and the first one in drawing order is tapped.
     */
    private static void tapLabel(String text) {
        Actor label = ProfileTestBase.<Actor>all(GU.getStage().getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().contains(text)).get(0);
        Phone.tap(label);
    }
}
