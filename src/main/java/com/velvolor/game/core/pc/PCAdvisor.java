package com.velvolor.game.core.pc;

import java.util.List;

/**
 * A game's advice on the player's hand, by client card ids.
 */
public interface PCAdvisor {
    /**
     * The hand in the order it is best held.
     */
    List<Byte> sort(List<Byte> hand);

    /**
     * Cards of the hand that make a playable combination against the last played one (the table's
     * getAdvisorData; null when the player leads), or null when there is none.
     */
    List<Byte> suggest(List<Byte> hand, Object lastPlayed);
}
