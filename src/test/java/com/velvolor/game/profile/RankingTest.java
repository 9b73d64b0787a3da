/*
 * Covers the lobby's ranking screens against the in-test server. The first test seeds rich
 * accounts and last month's VIP points, then checks both the Top players and the Top VIP tabs, and
 * that the chosen period is remembered. The second test steps through the VIP levels and checks
 * that a level's bonus is paid only once and only when reached. The third checks that a ranked
 * list fetched by a NAVIGATE URI loads a second page when its pane scrolls.
 */
package com.velvolor.game.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisDialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.Profile;
import java.util.Map;
import org.junit.Test;

/** Top players, VIP levels and the server's ranked lists. */
public class RankingTest extends ProfileTestBase {

    @Test
    public void topPlayersRankTheRichestAndTheVipPointsOfAPeriod() {
        server.addAccount("carol", "pw1234").chip = 500_000_000;
        Account dave = server.addAccount("dave", "pw1234");
        dave.chip = 200_000_000;
        Account carol = server.accounts.get("nick:carol");
        // These points are what the Last month tab shows. Alice has no entry, so she is missing
        // from that list.
        Profile.of(server).pastVipPoints.put("2.1", Map.of(dave.id, 800L, carol.id, 300L));
        login("alice");

        Phone.tap("Top players");
        // The two seeded accounts lead the list, carol above dave.
        assertShows("# Player Chips carol 500,000,000 dave 200,000,000 ");
        Phone.tap("Top VIP");
        // This month lists alice with the 1,500 points that login gives.
        assertShows("[Monthly]", "[This month]", "alice VIP3 1500");
        Phone.tap("Last month");
        assertShows("dave VIP0 800 carol VIP0 300");
        assertFalse(Phone.screen().contains("alice VIP3"));

        // the period chosen is the one shown next time
        tapClose("");
        assertTrue(Phone.until(() -> window("") == null, 5000));
        Phone.tap("Top players");
        Phone.tap("Top VIP");
        // On reopening, the Last month period chosen before is still selected.
        assertShows("dave VIP0 800 carol VIP0 300");
    }

    @Test
    public void vipShowsTheLevelsAndPaysAReachedLevelsBonusOnce() {
        login("alice");
        Phone.tap("VIP");
        // Alice's 1,500 points put her past the 1,000 that VIP3 needs.
        assertShows("VIP3", "From 1,000 VIP points Bonus: 10,000 chips", "You are VIP3 with 1,500 VIP points");
        Phone.tap("Claim bonus");
        // 10,000 + 10,000 bonus = 20,000.
        assertShows(" alice [20,000]");
        Phone.tap("Claim bonus");
        Phone.frames(10);
        // The second tap sends no new claim.
        assertEquals(1, server.received("VIP.CLAIM_BONUS").size());

        // the next level is not reached yet; the one before is
        Table content = ((VisDialog) window("VIP")).getContentTable();
        // As the asserts show, content child 4 moves to the next level and child 1 to the previous
        // one.
        Phone.tap(content.getChildren().get(4));
        assertShows("VIP4 From 2,000 VIP points");
        Phone.tap("Claim bonus");
        Phone.tap(content.getChildren().get(1));
        assertShows("VIP3 From 1,000 VIP points");
        Phone.tap(content.getChildren().get(1));
        assertShows("VIP2 From 500 VIP points Bonus: 5,000 chips");
        Phone.tap("Claim bonus");
        // 20,000 + 5,000 = 25,000.
        assertShows(" alice [25,000]");
        assertEquals(2, server.received("VIP.CLAIM_BONUS").size());

        Phone.tap("Upgrade");
        assertTrue(Phone.until(() -> window("VIP") == null, 5000));
        // Upgrade closes the VIP dialog and opens Recharge.
        assertShows("[Recharge]");
    }

    @Test
    public void aListPagesAsItsPaneScrolls() {
        for (int i = 1; i <= 30; i++) {
            // rich i gets 2,000,000,000 − i chips, so rich1 ranks first and rich15 has
            // 1,999,999,985.
            server.addAccount("rich" + i, "pw1234").chip = 2_000_000_000L - i;
        }
        login("alice");
        navigate("vh://listData/TOP_RICH");
        // The first page ends at rank 15, so rich16 is not yet shown.
        assertShows("[Richest players]", "15 rich15 1,999,999,985");
        RemoteDataPanel list = ProfileTestBase.<RemoteDataPanel>all(window("Richest players"), a -> a instanceof RemoteDataPanel).get(0);
        assertFalse(dialogText("Richest players").contains("rich16"));

        drag(list, -3000);
        assertShows("16 rich16 1,999,999,984", "30 rich30 1,999,999,970");
        assertEquals(2, server.received("LIST_DATA").size());
    }
}
