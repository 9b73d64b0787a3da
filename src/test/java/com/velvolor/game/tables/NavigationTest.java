/*
 * Drives the client from the lobby through a zone's bet-level rows or a room's table list to a
 * seat, then back out, checking both the screen and what the server recorded. The TablePlay
 * helpers tap only actors a finger can reach, and Phone.until polls until a condition holds or its
 * timeout runs out. serverTable and firstTable read the server's Tables model directly, so
 * assertions can compare client and server. Changes to that model made while the client runs are
 * done inside synchronized (server), so they cannot interleave with other code holding the same
 * lock.
 */
package com.velvolor.game.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.core.ZoneImpl;
import com.velvolor.game.place.Lobby;
import com.velvolor.server.Tables;
import java.util.List;
import org.junit.Test;

/** From the lobby to a zone's bet levels or a room's table list, on to a table, and back out. */
public class NavigationTest extends TablePlay {

    @Test
    public void aBetLevelLeadsToATableAndExitGoesBackThroughTheZoneToTheLobby() {
        // 600000 ms is ten minutes, far longer than the test, so no round starts while the table
        // is being checked.
        Tables.of(server).zones.get("klaklouk").game.countdownMs = 600000;
        tapText("KLAKLOUK");
        // each bet level with what it requires, its players and its pot
        assertTrue(Phone.screen(), shows("[500] [5,000] [2] [250k]"));
        tapText("500");
        // A negative slot id means the player is only watching, so waiting for a slot id of at
        // least zero waits until the player is actually seated, up to 15 s.
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && table().getCPlayerSlotId() >= 0, 15000));
        Tables.Table t = serverTable();
        // Tapping the 500 row puts the player at a table whose bet level id is 1; the quick-play
        // test below expects 2 for the level the chips cover.
        assertEquals(1, t.betAmtId);
        // The first QUICK_PLAY request must name the zone code klaklouk among its fields.
        assertEquals("[1, 1, klaklouk, 0]", server.received("QUICK_PLAY").get(0).fields.toString());
        // The first field of ENTER_PATH_PLACE is the server path of the table the player landed
        // at.
        assertEquals("[" + t.path() + ", , 0]", server.received("ENTER_PATH_PLACE").get(0).fields.toString());
        String screen = Phone.screen();
        // Seat 1 was filled on the server before the player arrived, so the screen must show that
        // occupant next to the player's own name and the table's name.
        assertTrue(screen, screen.contains(t.name) && screen.contains(GU.getCPlayer().getFullName()) && screen.contains(t.seats[1].player.fullName));

        // The first exit goes up one level, from the table to the zone's bet-level list, not
        // straight to the lobby.
        tap(GU.currentPlace.exitButton);
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace instanceof ZoneImpl && Phone.screen().contains("[500] [5,000]"), 10000));
        assertEquals(2, server.received("ENTER_PARENT_PLACE").size());
        // After leaving, only one seat is still taken and none of them holds this player.
        assertTrue(t.taken().size() == 1 && t.seatOf(GU.getCPlayer().getId()) == null);
        // The second exit leaves the zone; the SESKU caption proves the lobby has rendered again.
        tap(GU.currentPlace.exitButton);
        assertTrue(Phone.until(() -> GU.currentPlace instanceof Lobby && Phone.screen().contains("SESKU"), 10000));
        // The newest connection's path shows the server also moved the client to the lobby.
        assertEquals("Lobby", server.connections.get(server.connections.size() - 1).path);
    }

    @Test
    public void theRoomListsItsTablesFollowsTheirChangesAndOpensOne() {
        // The room shows a list of its tables only when this flag is on, so it is switched before
        // the client relaunches and reads the config.
        server.lobbyConfig = server.lobbyConfig.replace("AllowTableSelection=false", "AllowTableSelection=true");
        // A different Lobby instance after launch proves the checks run against the relaunched
        // client, not the one that read the old config.
        Object before = GU.currentPlace;
        Phone.launch();
        assertTrue(Phone.until(() -> GU.currentPlace instanceof Lobby && GU.currentPlace != before && Phone.screen().contains("KLAKLOUK"), 30000));
        tapText("SESKU");
        // Each table row is an actor named "table_" plus the table id.
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace.ui != null && GU.currentPlace.ui.findActor("table_" + firstTable().id) != null, 15000));
        assertEquals("[0, sesku]", server.received("LIST_ZONE_TABLE").get(0).fields.toString());
        // The row shows the first table's occupancy, one of six seats.
        assertTrue(Phone.screen(), Phone.screen().contains("1/6"));

        Tables.Table added;
        synchronized (server) {
            // The table is added on the server while the list is open; the test never asks for the
            // list again, so the new row must arrive as an update.
            added = Tables.of(server).newTable(firstTable().room, (byte) 3);
        }
        assertTrue(Phone.screen(), Phone.until(() -> GU.currentPlace.ui.findActor("table_" + added.id) != null, 10000));
        // The rows read bet, requirement and occupancy: 5,000 to bet, 50,000 needed, one of six
        // seats taken.
        assertTrue(Phone.screen(), Phone.screen().contains("[5,000] [50,000] [1/6]"));
        tap(GU.currentPlace.ui.findActor("table_" + firstTable().id));
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && table().getCPlayerSlotId() >= 0, 15000));
        // Opening a row sends the same ENTER_PATH_PLACE as quick play does, with that table's path
        // first.
        assertEquals("[" + firstTable().path() + ", , 0]", server.received("ENTER_PATH_PLACE").get(0).fields.toString());
    }

    @Test
    public void aLevelTheChipsDoNotCoverOffersRechargeQuickPlayPicksOneTheyDoAndAGoneTableIsRefused() {
        Tables.of(server).zones.get("klaklouk").game.countdownMs = 600000;
        tapText("KLAKLOUK");
        assertTrue(Phone.screen(), shows("[5,000] [50,000]"));
        // The 5,000 level needs 50,000 chips, which the player's chips do not cover, so a notice
        // offering Recharge appears instead of a join.
        tapText("5,000");
        assertTrue(Phone.screen(), shows("You need 50,000"));
        assertTrue(Phone.screen().contains("[Recharge]"));
        Phone.play(500);
        // After 500 ms of play, no QUICK_PLAY has been sent, so the refused level never reached
        // the server.
        assertTrue(server.received("QUICK_PLAY").isEmpty());
        // A full Back key press (down then up) closes the notice.
        GU.getStage().keyDown(Input.Keys.BACK);
        GU.getStage().keyUp(Input.Keys.BACK);
        assertTrue(Phone.screen(), hides("You need 50,000"));

        tapIcon("btn_quick_play");
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && table().getCPlayerSlotId() >= 0, 15000));
        // Quick play picks a level the chips cover, which lands the player at a bet level id of 2.
        assertEquals(2, serverTable().betAmtId);

        Tables.Table gone;
        synchronized (server) {
            gone = firstTable();
            // Seat 1's occupant invites the player to the first table, and the same locked block
            // then removes that table from its room, so the invitation names a table that is gone.
            Tables.of(server).invite(gone.seats[1].player, gone, GU.getCPlayer().getId());
            gone.room.tables.remove(gone.id);
        }
        assertTrue(Phone.screen(), shows("invites you to play"));
        Object here = GU.currentPlace;
        tapText("Play");
        assertTrue(Phone.screen(), shows("This place does not exist any more."));
        // The refused invitation leaves the player at the same place.
        assertEquals(here, GU.currentPlace);
    }

    private Tables.Table firstTable() {
        // Picks the zone of the current game, falling back to klaklouk when the id is empty, as it
        // is outside a game.
        List<Tables.Room> rooms = Tables.of(server).zones.get(GU.currentPlace.getCurrentGameId().isEmpty() ? "klaklouk"
                : GU.currentPlace.getCurrentGameId()).rooms;
        // Returns the first table of the first room, in the iteration order of that room's table
        // map.
        return rooms.get(0).tables.values().iterator().next();
    }
}
