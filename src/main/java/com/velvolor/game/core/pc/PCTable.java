package com.velvolor.game.core.pc;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.place.Place;
import com.velvolor.util.IntegerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A card game table: seats whose card slots sit around a centre card slot, dealing from the centre,
 * moving cards between lines, selecting the current player's cards (raising them) and marking the
 * advisor's suggestion. A seat's line 0 is its hand; line 0 of the centre is the deck.
 */
public abstract class PCTable extends AbstractGameTable<PCTableSlot> {
    /** Seconds a card takes to slide to its place. */
    public static float moveDuration = 0.3f;

    protected PCCardSprite cs;
    protected PCCardSlot centerCardSlot;
    /** Whether the current suggestion is shown. */
    protected boolean suggested;
    private List<Byte> suggestion;

    public PCTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
        cs = createCardSprite();
    }

    protected abstract PCCardSprite createCardSprite();

    public float getCardSmallScale() {
        return 0.6f;
    }

    public float getCardTinyScale() {
        return 0.42f;
    }

    public float getCardExtraTinyScale() {
        return 0.3f;
    }

    @Override
    public byte getNumberOfSlot() {
        return 4;
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        Map<Byte, String> placements = new LinkedHashMap<>();
        placements.put((byte) 0, "b");
        placements.put((byte) 1, "r");
        placements.put((byte) 2, "t");
        placements.put((byte) 3, "l");
        return placements;
    }

    @Override
    public PCTableSlot createTableSlot(byte id) {
        return new PCTableSlot(id, createCardSlot((byte) 4));
    }

    public PCCardSlot createCardSlot(byte lineCount) {
        return new PCCardSlot(cs, lineCount, false, isReplaying());
    }

    public PCCardSlot createCenterCardSlot() {
        return createCardSlot((byte) 2);
    }

    /**
     * Shows a seat's hand (at the match end, say): the line expands.
     */
    public void applyShowState(String placement, PCCardLine line) {
        line.expand();
    }

    /**
     * Hides another seat's hand while a match is played: the line collapses.
     */
    public void applyHideState(String placement, PCCardLine line) {
        line.collapse();
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        centerCardSlot = createCenterCardSlot();
        ui.addActor(centerCardSlot);
    }

    /**
     * Also puts the centre slot in the middle of the table and the cards in their places.
     */
    @Override
    public void updateSlotPosition(boolean animate) {
        super.updateSlotPosition(animate);
        if (ui == null) return;
        centerCardSlot.setPosition(GU.clientHW(), GU.clientHH());
        centerCardSlot.setPlacement("c");
        updateCardPosition(null, animate ? moveDuration : 0);
    }

    public PCCardSlot getCenterCardSlot() {
        return centerCardSlot;
    }

    /**
     * A seat's card slot; an id without a seat stands for the centre.
     */
    protected PCCardSlot getCardSlot(byte slotId) {
        PCTableSlot slot = getSlot(slotId);
        return slot == null ? centerCardSlot : slot.getCardSlot();
    }

    /**
     * A card slot's line, adding lines up to it when the slot has fewer.
     */
    protected PCCardLine getCardLine(PCCardSlot cardSlot, byte index) {
        while (cardSlot.getLines().size() <= index) cardSlot.addLine();
        return cardSlot.getCardLine(index);
    }

    /**
     * The back's card id.
     */
    public byte getClosedCardId() {
        return (byte) (cs.getDrawables().length - 1);
    }

    public void clearCards() {
        for (PCTableSlot slot : slots) slot.getCardSlot().clearCards();
        if (centerCardSlot != null) centerCardSlot.clearCards();
    }

    /**
     * Slides the cards of a seat (null: of every seat and the centre) to their places.
     */
    public void updateCardPosition(PCTableSlot slot, float duration) {
        for (PCTableSlot s : slots) {
            if (slot == null || s == slot) alignCards(s.getCardSlot(), duration);
        }
        if (slot == null && centerCardSlot != null) alignCards(centerCardSlot, duration);
    }

    private static void alignCards(PCCardSlot cardSlot, float duration) {
        for (PCCardLine line : cardSlot.getLines()) {
            line.alignElements(false);
            line.animateReturn(duration);
        }
    }

    /**
     * The cards are cleared first. Then the other seats' hands are hidden during a match and shown
     * otherwise, and the cards of a new match are dealt.
     */
    @Override
    public void loadBoardData(InboundMessage message, boolean matchStarted) throws Exception {
        clearCards();
        super.loadBoardData(message, matchStarted);
        for (PCTableSlot slot : slots) {
            if (slot.getId() == cPlayerSlotId) continue;
            PCCardLine hand = slot.getCardSlot().getLines().getFirst();
            if (playing) applyHideState(slot.getPlacement(), hand);
            else applyShowState(slot.getPlacement(), hand);
        }
        updateCardPosition(null, 0);
        if (matchStarted) deal();
    }

    /**
     * The seats' cards fly from the deck one by one, round the table, and the closed ones whose
     * face is known open when all have landed.
     */
    protected void deal() {
        if (ui == null) return;
        final PCCardLine deck = centerCardSlot.getCardLine((byte) 0);
        final Vector2 from = deck.localToStageCoordinates(new Vector2(0, 0));
        final Map<PCTableSlot, IntegerHolder> counts = new HashMap<>(), added = new HashMap<>();
        for (PCTableSlot slot : slots) {
            counts.put(slot, new IntegerHolder(0));
            added.put(slot, new IntegerHolder(0));
        }
        GU.playSound("card_take");
        float delay = 0;
        boolean dealing = true;
        while (dealing) {
            dealing = false;
            for (PCTableSlot slot : slots) {
                final PCCard card = determineNextCard(slot, counts, added);
                if (card == null) continue;
                dealing = true;
                PCCardLine line = (PCCardLine) card.getParent();
                // a hidden (zero scale) line gets its cards without the flight
                if (line.getScaleX() == 0) continue;
                Vector2 p = line.stageToLocalCoordinates(new Vector2(from));
                card.setPosition(p.x, p.y, Align.center);
                card.setScale(deck.getScaleX() / line.getScaleX());
                card.flying = true;
                GU.schedule((Runnable) () -> card.animateReturn(moveDuration), delay);
                delay += 0.07f;
            }
        }
        GU.schedule((Runnable) () -> {
            for (PCTableSlot slot : slots) {
                for (PCCardLine line : slot.getCardSlot().getLines()) {
                    for (PCCard card : line.getCards()) {
                        if (!card.isOpen() && card.getId() != getClosedCardId()) card.changeFace(card.getId(), true, true);
                    }
                }
            }
        }, delay + moveDuration);
    }

    /**
     * Round-robin dealing: the seat's next card to deal, or null when all are dealt. counts holds
     * the seat's line being dealt, added how many cards of that line are dealt; both start at 0.
     */
    public PCCard determineNextCard(PCTableSlot slot, Map<PCTableSlot, IntegerHolder> counts, Map<PCTableSlot, IntegerHolder> added) {
        IntegerHolder line = counts.get(slot), taken = added.get(slot);
        LinkedList<PCCardLine> lines = slot.getCardSlot().getLines();
        for (; line.value < lines.size(); line.value++, taken.value = 0) {
            LinkedList<PCCard> cards = lines.get(line.value).getCards();
            if (taken.value < cards.size()) return cards.get(taken.value++);
        }
        return null;
    }

    /**
     * Moves cards, found by id (or else closed cards, or else made anew) in the source line, to the
     * target line at toIndex (-1 the end), faces up.
     */
    public void moveCards(byte[] cards, byte fromSlot, byte fromLine, byte toSlot, byte toLine, byte toIndex, float duration) {
        moveCards(cards, true, fromSlot, fromLine, toSlot, toLine, toIndex, duration);
    }

    /**
     * As above, the cards ending open or closed.
     */
    public void moveCards(byte[] cards, boolean open, byte fromSlot, byte fromLine, byte toSlot, byte toLine, byte toIndex, float duration) {
        PCCardLine src = getCardLine(getCardSlot(fromSlot), fromLine), dst = getCardLine(getCardSlot(toSlot), toLine);
        int index = toIndex;
        for (byte id : cards) {
            PCCard card = src.findCard(id);
            if (card == null) card = src.findCard(getClosedCardId());
            if (card == null) {
                card = cs.createCard(id, open);
                src.addCard(card, -1, false);
            }
            removeMouseHandlerOnCard(card);
            if (toSlot == cPlayerSlotId && toLine == 0) applyMouseHandlerOnCard(card);
            dst.prepareAdd(card);
            dst.doAdd(card, index < 0 ? -1 : index++, false);
            if (card.getId() != id || card.isOpen() != open) card.changeFace(id, open, duration > 0);
        }
        src.alignElements(false);
        src.animateReturn(duration);
        dst.alignElements(false);
        dst.animateReturn(duration);
    }

    /**
     * A click on a card of the current player's hand raises it, or lowers it again.
     */
    public void applyMouseHandlerOnCard(final PCCard card) {
        GU.addClickCallback(card, () -> {
            if (!card.flying) changeCardState(card, card.getState() == PCCard.STATE_UP ? 0 : PCCard.STATE_UP);
        });
    }

    public void removeMouseHandlerOnCard(PCCard card) {
        card.clearListeners();
    }

    public void changeCardState(PCCard card, byte state) {
        card.setState(state);
    }

    /**
     * The current player's raised cards, in hand order.
     */
    public List<PCCard> getSelectedCards() {
        List<PCCard> selected = new ArrayList<>();
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot != null) {
            for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
                if (card.getState() == PCCard.STATE_UP) selected.add(card);
            }
        }
        return selected;
    }

    /**
     * The card ids of the current player's hand, closed cards left out.
     */
    public List<Byte> getCPlayerHandCards() {
        List<Byte> ids = new ArrayList<>();
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot != null) {
            for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
                if (card.getId() != getClosedCardId()) ids.add(card.getId());
            }
        }
        return ids;
    }

    /**
     * The game's advisor; none by default.
     */
    public PCAdvisor getAdvisor() {
        return null;
    }

    /**
     * What the advisor plays against (the last played combination).
     */
    protected Object getAdvisorData() {
        return null;
    }

    /**
     * Asks the advisor again on the current player's turn and presents the answer; reset first
     * takes the old suggestion's marks away.
     */
    public void updateSuggestion(boolean reset) {
        PCTableSlot slot = getSlot(cPlayerSlotId);
        PCAdvisor advisor = getAdvisor();
        if (slot == null || advisor == null) return;
        if (reset) {
            suggested = false;
            for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) card.setFocused(false);
        }
        suggestion = isCPlayerTurn() ? advisor.suggest(getCPlayerHandCards(), getAdvisorData()) : null;
        presentSuggestion();
    }

    /**
     * Marks the suggested cards in the current player's hand.
     */
    protected void presentSuggestion() {
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (suggestion == null || slot == null) return;
        PCCardLine hand = slot.getCardSlot().getLines().getFirst();
        for (byte id : suggestion) {
            PCCard card = hand.findCard(id);
            if (card != null) card.setFocused(true);
        }
        suggested = true;
    }

    /**
     * A new turn brings a new suggestion.
     */
    @Override
    public void setTurn(byte slotId, long turnDuration, long matchDuration) {
        super.setTurn(slotId, turnDuration, matchDuration);
        updateSuggestion(true);
    }
}
