package com.velvolor.game.core.playingcard.tienlen.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Tien len's sort button and suggestion: ranks 3 .. A, 2 and suits spade, club, diamond, heart. */
public class TlmnAdvisorTest {

    private final TlmnAdvisor advisor = new TlmnAdvisor();

    @Test
    public void sortsByTienLenRankThenSuit() {
        assertEquals(cards("3S 3H TC KD AC 2S 2H"), advisor.sort(cards("2S 3H AC 3S KD 2H TC")));
    }

    @Test
    public void suggestsTheLowestCombinationThatBeatsTheLastPlayElseNone() {
        assertEquals(cards("3C"), advisor.suggest(cards("5D 3C 2H"), null));
        assertEquals(cards("7C 7H"), advisor.suggest(cards("3D 7C 7H 9S 9C"), cards("7S 7D")));
        assertEquals(cards("4S 5C 6D"), advisor.suggest(cards("3C 4S 5C 6D 7S 2S"), cards("3S 4D 5H")));
        assertEquals(cards("9S 9C 9D 9H"), advisor.suggest(cards("4S 9S 9C 9D 9H"), cards("2H")));
        assertNull(advisor.suggest(cards("AH KS 2S"), cards("2H")));
        // a 2 ends no straight
        assertNull(advisor.suggest(cards("KD AD 2D"), cards("QS KS AS")));
    }

    /** Client ids (rank * 4 + suit, rank 0 the 2 .. 12 the ace) of cards written as rank and suit: "TC" is the 10 of clubs. */
    private static List<Byte> cards(String text) {
        List<Byte> ids = new ArrayList<>();
        for (String card : text.split(" ")) {
            ids.add((byte) ("23456789TJQKA".indexOf(card.charAt(0)) * 4 + "SCDH".indexOf(card.charAt(1))));
        }
        return ids;
    }
}
