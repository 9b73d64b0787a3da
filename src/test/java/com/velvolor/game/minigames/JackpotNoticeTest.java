/*
 * Pushes two jackpot notices from the server: one with a last argument of 0 shows as a banner
 * line, one with 1 as a headline beginning "Jackpot!", which is given up to a minute to show.
 */
package com.velvolor.game.minigames;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JackpotNoticeTest extends MiniGameTestBase {

    @Test
    public void aBannerOrAHeadLineTellsOfAJackpot() {
        games.notifyJackpot("monkey_slot", 1000, "Bob", 500000, (byte) 0);
        assertTrue(shows("Bob won 500,000 in Monkey slot 1000!", 10000));
        games.notifyJackpot("jewel_slot", 100, "Ann", 20000, (byte) 1);
        assertTrue(shows("Jackpot! Ann won 20,000 in Jewel slot 100", 60000));
    }
}
