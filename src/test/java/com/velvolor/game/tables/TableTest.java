/*
 * Exercises a player at a table, mostly klaklouk with tien len for the game guide, checking the
 * client's widgets and the server's Tables model side by side. Most tests start from
 * sitAtAQuietTable, which stretches the countdown so no round begins. The leaving test instead
 * shortens rounds with quickRounds so a match really runs. Requests the client sent are read back
 * through server.received(name), whose fields list each request's values in order. Widgets are
 * found by type, by name, by PlayerData user object, or by the atlas region their drawable shows.
 */
package com.velvolor.game.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractTableSlot;
import com.velvolor.game.core.RoomImpl;
import com.velvolor.game.core.ZoneImpl;
import com.velvolor.game.place.Lobby;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.TableChatBox;
import com.velvolor.server.GameServer;
import com.velvolor.server.Tables;
import java.util.List;
import org.junit.Test;

/** At a table (every game shares this part; klaklouk's table serves here): seats, leaving, the player list, invitations, kicks, items, chat. */
public class TableTest extends TablePlay {

    /** A table to look at, with no match starting. */
    private void sitAtAQuietTable() {
        // Ten minutes of countdown keeps the match from starting for the length of any test here.
        Tables.of(server).zones.get("klaklouk").game.countdownMs = 600000;
        sitAt("KLAKLOUK", "100");
    }

    @Test
    public void anInvitedPlayerWatchesThenSitsDownInAnEmptySeat() {
        // Table 1 of the first room already has a player in seat 1, who sends the invitation.
        Tables.Table t = Tables.of(server).zones.get("klaklouk").rooms.get(0).tables.get((short) 1);
        synchronized (server) {
            Tables.of(server).invite(t.seats[1].player, t, me().id);
        }
        assertTrue(Phone.screen(), shows(t.seats[1].player.fullName + " invites you to play"));
        // Watch enters the table without a seat; the next check confirms a negative slot id on the
        // client and no seat on the server.
        tapText("Watch");
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && Phone.screen().contains(t.name), 15000));
        assertTrue(table().getCPlayerSlotId() < 0 && t.seatOf(me().id) == null);

        // Only a watching player sees the sit-down icon.
        tapIcon("ic_sit_down");
        assertTrue(Phone.screen(), shows("You are now playing"));
        // Sitting down sends mode 1; leaving during a match later sends mode 2.
        assertEquals("[1]", server.received("CHANGE_CLIENT_MODE").get(0).fields.toString());
        // The player takes the first seat, seat 0.
        assertEquals(0, table().getCPlayerSlotId());
        assertEquals(me(), t.seats[0].player);
        // the empty seats now invite instead
        assertTrue(find(table().getSlot((byte) 2), a -> a instanceof VisImageButton
                && ((VisImageButton) a).getStyle().imageUp == GU.getDrawable("ic_invite")) != null);
    }

    @Test
    public void leavingDuringAMatchStandsUpWhenItEndsAndGoesToTheRoom() {
        // With quickRounds, the countdown lasts 1.5 s, so a match starts soon after the player
        // sits.
        quickRounds();
        sitAt("KLAKLOUK", "100");
        Tables.Table t = serverTable();
        assertTrue(Phone.screen(), Phone.until(() -> table().isPlaying(), 15000));
        // Exit during a match does not leave at once: the server keeps the seat with mode 2, and
        // the client marks it with the exit icon.
        tap(GU.currentPlace.exitButton);
        assertTrue(Phone.until(() -> t.seatOf(me().id) != null && t.seatOf(me().id).mode == 2, 5000));
        List<GameServer.Request> modes = server.received("CHANGE_CLIENT_MODE");
        assertEquals("[2]", modes.get(modes.size() - 1).fields.toString());
        assertTrue(Phone.until(() -> find(table().getSlot(table().getCPlayerSlotId()), a -> a instanceof Image
                && ((Image) a).getDrawable() == GU.getDrawable("ic_exit_mark")) != null, 5000));

        // The client moves to the room only after the match ends; a full short round is 1.5 + 1 +
        // 5 + 1.2 + 1 = 9.7 s, well inside the 20 s allowed.
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof RoomImpl, 20000));
        assertNull(t.seatOf(me().id));
        // The second ENTER_PATH_PLACE names the room's path; one trailing dot is stripped before
        // comparing.
        assertEquals(t.room.path(), server.received("ENTER_PATH_PLACE").get(1).fields.get(0).toString().replaceAll("\\.$", ""));
    }

    @Test
    public void theOwnerKicksAPlayerPickedFromTheTablePlayerList() {
        sitAtAQuietTable();
        Tables.Table t = serverTable();
        String bot = t.seats[1].player.fullName;
        // Seat 1's occupant is recorded now because kicking it empties that seat.
        long botId = t.seats[1].player.id;
        // a player of the local market sees other players' profiles
        GU.getCPlayer().setLocal(true);
        // The group icon opens the list of the table's players.
        tapIcon("ic_group");
        assertTrue(Phone.screen(), shows("Players"));
        assertTrue(Phone.screen(), Phone.screen().contains(GU.getCPlayer().getFullName()) && Phone.screen().contains(bot));

        // Entries in the player list read as the id, a dot, a space and the full name.
        tapText(botId + ". " + bot);
        tapText("Kick");
        assertTrue(Phone.until(() -> t.seats[1].player == null, 5000));
        // KICK_REQ carries the kicked player's id as its only field.
        assertEquals("[" + botId + "]", server.received("KICK_REQ").get(0).fields.toString());
        assertTrue(Phone.screen(), hides(bot));
        // The client's seat 1 must be empty too, not just the server's.
        assertNull(table().getSlot((byte) 1).getPlayer());
    }

    @Test
    public void anEmptySeatInvitesOneZonePlayerThenAllTheOthers() {
        sitAtAQuietTable();
        // The invite icon of an empty seat opens the list of zone players to invite.
        tapIcon("ic_invite");
        assertTrue(Phone.screen(), shows("Invite all"));
        List<Tables.Room> rooms = Tables.of(server).zones.get("klaklouk").rooms;
        // The player expected in the list is the one in seat 1 of table 2 of the first room.
        long first = rooms.get(0).tables.get((short) 2).seats[1].player.id;
        String firstName = server.accountsById.get(first).fullName;
        assertTrue(Phone.screen(), Phone.screen().contains(firstName));

        // Each row's plus button is named InviteButton and carries that row's PlayerData, which
        // picks out the button of the chosen player.
        Actor plus = find(GU.getStage().getRoot(), a -> a instanceof VisImageButton && "InviteButton".equals(a.getName())
                && ((com.velvolor.game.ui.PlayerData) a.getUserObject()).getPlayerId() == first);
        tap(plus);
        assertTrue(Phone.screen(), shows("The invitation was sent."));
        assertEquals("[" + first + "]", server.received("INVITE_REQ").get(0).fields.toString());
        tapText("OK");
        tapText("Invite all");
        // Invite all sends a second INVITE_REQ.
        assertTrue(Phone.until(() -> server.received("INVITE_REQ").size() == 2, 5000));
        List<Object> all = server.received("INVITE_REQ").get(1).fields;
        assertEquals(-1L, all.get(0));
        // -1 stands in the id slot, followed by a byte count of the ids after it; for example [-1,
        // 3, a, b, c] has count 3 and size 5, and 5 - 2 = 3. At least two ids are required, and
        // the player already invited must not be among them.
        assertTrue(all.toString(), (byte) all.get(1) == all.size() - 2 && (byte) all.get(1) >= 2 && !all.subList(2, all.size()).contains(first));
    }

    @Test
    public void anItemThrownAtASeatFliesToIt() {
        sitAtAQuietTable();
        // Tapping the player shown in seat 1 opens the item choices for that seat.
        tap((Actor) table().getSlot((byte) 1).getPlayer());
        tapIcon("ic_throw_item_03");
        assertTrue(Phone.until(() -> !server.received("THROW_ITEM_REQ").isEmpty(), 5000));
        // The fields match the tapped seat, 1, and the number of the item icon, 03.
        assertEquals("[1, 3]", server.received("THROW_ITEM_REQ").get(0).fields.toString());
        // The thrown item is animated as a Spine SkeletonActor.
        assertTrue(Phone.until(() -> find(GU.getStage().getRoot(), a -> a instanceof SkeletonActor) != null, 5000));
    }

    @Test
    public void chatAndEmoticonsShowOnTheSendersSeat() {
        sitAtAQuietTable();
        // Chat and emoticons are checked on the player's own seat.
        AbstractTableSlot mine = table().getSlot(table().getCPlayerSlotId());
        tap(GU.currentPlace.chatButton);
        TableChatBox box = (TableChatBox) find(GU.getStage().getRoot(), a -> a instanceof TableChatBox);
        assertNotNull(Phone.screen(), box);
        // type focuses the box's text field and sends each character as a key press.
        type(find(box, a -> a instanceof VisTextField), "Good luck all");
        tapText("Send");
        assertTrue(Phone.until(() -> find(mine, a -> a instanceof Label && ((Label) a).getText().toString().equals("Good luck all")) != null, 5000));
        // The message text travels as the second field of CHAT.MSG.
        assertEquals("[3, Good luck all]", server.received("CHAT.MSG").get(0).fields.toString());
        // a black-listed word is masked on the seat as in the box
        type(find(box, a -> a instanceof VisTextField), "that was a stupid roll");
        tapText("Send");
        // The six letters of "stupid" become six asterisks.
        assertTrue(Phone.until(() -> find(mine, a -> a instanceof Label && ((Label) a).getText().toString().equals("that was a ****** roll")) != null, 5000));

        // Emoticon buttons are recognised by atlas regions whose names start with "emoticon".
        Actor emoticon = find(box, a -> a instanceof VisImageButton && region(((VisImageButton) a).getStyle().imageUp).startsWith("emoticon"));
        String name = region(((VisImageButton) emoticon).getStyle().imageUp);
        tap(emoticon);
        assertTrue(Phone.until(() -> find(mine, a -> a instanceof Image && region(((Image) a).getDrawable()).equals(name)) != null, 5000));
        // EMOTICON carries the region name without its "emoticon" prefix, so a region named
        // emoticon5 would send [5].
        assertEquals("[" + name.substring("emoticon".length()) + "]", server.received("EMOTICON").get(0).fields.toString());
        // it goes after five seconds, and the same one sent again shows again
        assertTrue(Phone.until(() -> find(mine, a -> a instanceof Image && region(((Image) a).getDrawable()).equals(name)) == null, 10000));
        // The chat box is opened again so the same emoticon can be sent a second time.
        tap(GU.currentPlace.chatButton);
        tap(find(GU.getStage().getRoot(), a -> a instanceof VisImageButton && region(((VisImageButton) a).getStyle().imageUp).equals(name)));
        assertTrue(Phone.until(() -> find(mine, a -> a instanceof Image && region(((Image) a).getDrawable()).equals(name)) != null, 5000));
    }

    @Test
    public void theChatBoxLeavesWithItsTable() {
        sitAtAQuietTable();
        tap(GU.currentPlace.chatButton);
        assertNotNull(Phone.screen(), find(GU.getStage().getRoot(), a -> a instanceof TableChatBox));
        // Exit is tapped while the chat box is open, so the box must go with the table.
        tap(GU.currentPlace.exitButton);
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof ZoneImpl, 10000));
        tap(GU.currentPlace.exitButton);
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof Lobby, 10000));
        // Back in the lobby, no chat box of any kind may remain on the stage.
        assertNull(Phone.screen(), find(GU.getStage().getRoot(), a -> a instanceof ChatBox));
        tapText("KLAKLOUK");
        // The zone still opens normally after this sequence.
        assertTrue(Phone.screen(), shows("Minimum"));
    }

    @Test
    public void theGameGuideOpensFromTheTablesPot() {
        sitAt("TIEN LEN", "100");
        // The pot amount label opens the game guide.
        tap(GU.currentPlace.ui.findActor("potAmountLabel"));
        assertTrue(Phone.screen(), shows("Game guide"));
        // GET_GAME_GUIDE carries a single key naming the guide to show.
        assertEquals("[1.JACK_POT]", server.received("GET_GAME_GUIDE").get(0).fields.toString());
        assertTrue(Phone.screen(), Phone.screen().contains("1.JACK_POT"));
    }

    /** The atlas region name a drawable shows, "" for none. */
    private static String region(Drawable d) {
        // Returns the name only for a TextureRegionDrawable over an AtlasRegion. Any other
        // drawable gives "", which fails both the startsWith("emoticon") and equals(name) checks
        // above instead of throwing.
        return d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion() instanceof TextureAtlas.AtlasRegion
                ? ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) d).getRegion()).name : "";
    }
}
