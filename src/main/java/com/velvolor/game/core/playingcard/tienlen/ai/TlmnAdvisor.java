package com.velvolor.game.core.playingcard.tienlen.ai;

import com.velvolor.game.core.pc.PCAdvisor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tien len advisor. Ranks run 3 (lowest) .. A, 2 (highest) and, within a rank, suits run spade,
 * club, diamond, heart. A combination is a single, a pair, a triple, four of a kind or a straight
 * of three or more ranks without a 2; it is beaten by the same kind and size with a higher top
 * card, and a single 2 also by four of a kind.
 */
public class TlmnAdvisor implements PCAdvisor {

    /** Playing strength: 0 for the 3 of spades .. 51 for the 2 of hearts. */
    static int strength(byte id) {
        return rank(id) * 4 + id % 4;
    }

    /** 0 for a 3 .. 12 for a 2. */
    static int rank(byte id) {
        return (id / 4 + 12) % 13;
    }

    private static List<Byte> sorted(List<Byte> cards) {
        List<Byte> list = new ArrayList<>(cards);
        list.sort(Comparator.comparingInt(TlmnAdvisor::strength));
        return list;
    }

    @Override
    public List<Byte> sort(List<Byte> hand) {
        return sorted(hand);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Byte> suggest(List<Byte> hand, Object lastPlayed) {
        List<Byte> cards = sorted(hand);
        if (cards.isEmpty()) return null;
        List<Byte> last = lastPlayed == null ? new ArrayList<>() : sorted((List<Byte>) lastPlayed);
        if (last.isEmpty()) return cards.subList(0, 1);
        int n = last.size(), top = strength(last.get(n - 1));
        if (rank(last.get(0)) == rank(last.get(n - 1))) {
            List<Byte> set = findSet(cards, n, top);
            // four of a kind cuts a single 2
            if (set == null && n == 1 && rank(last.get(0)) == 12) set = findSet(cards, 4, -1);
            return set;
        }
        if (n < 3) return null;
        for (int i = 1; i < n; i++) {
            if (rank(last.get(i)) != rank(last.get(0)) + i || rank(last.get(i)) == 12) return null;
        }
        return findStraight(cards, n, top);
    }

    /**
     * The lowest count cards of one rank whose highest card beats top.
     */
    private List<Byte> findSet(List<Byte> cards, int count, int top) {
        for (int i = 0; i + count <= cards.size(); i++) {
            int r = rank(cards.get(i));
            if (i > 0 && rank(cards.get(i - 1)) == r) continue;
            List<Byte> group = new ArrayList<>();
            for (int j = i; j < cards.size() && rank(cards.get(j)) == r; j++) group.add(cards.get(j));
            if (group.size() < count) continue;
            for (int j = count - 1; j < group.size(); j++) {
                if (strength(group.get(j)) > top) {
                    List<Byte> set = new ArrayList<>(group.subList(0, count - 1));
                    set.add(group.get(j));
                    return set;
                }
            }
        }
        return null;
    }

    /**
     * The lowest straight of length ranks (no 2) whose top card beats top.
     */
    private List<Byte> findStraight(List<Byte> cards, int length, int top) {
        for (int start = 0; start + length <= 12; start++) {
            List<Byte> straight = new ArrayList<>();
            for (int r = start; r < start + length; r++) {
                for (byte id : cards) {
                    if (rank(id) == r && (r < start + length - 1 || strength(id) > top)) {
                        straight.add(id);
                        break;
                    }
                }
            }
            if (straight.size() == length) return straight;
        }
        return null;
    }
}
