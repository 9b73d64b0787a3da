package com.velvolor.game.core.playingcard;

import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table every playing card game extends: the deck of deck.atlas and its part of the table
 * protocol (see AbstractGameTable for the rest). Cards go on the wire as server card bytes
 * (CardUtil); a line index is sent plus one; a seat id without a seat stands for the centre.
 * <ul>
 * <li>A seat's board part (loadSlotData): b n; n x {b line index + 1; b c; c &lt; 0: B cards, else
 * c closed cards}. Centre lines past the centre's count are added.</li>
 * <li>MOVE S-&gt;C: b card; b fromSlotId; b fromLine + 1; b card shown after the move (the closed
 * card turns it face down); b toSlotId; b toLine + 1. A centre line index equal to the centre's
 * line count adds a line: each played combination comes on a new line.</li>
 * <li>SHOW_PLAYER_CARD S-&gt;C: b slotId; B cards, shown as the seat's hand.</li>
 * <li>State commands (FIRE_CARD, REMOVE, SEND_CARD...): B the current player's raised cards.</li>
 * <li>GET_MATCH_REPLAY's moves (loadReplayData): S match info; s n; n x {b type (the game's move
 * letter); b slotId; B cards}.</li>
 * </ul>
 */
public abstract class GameTable extends PCTable {

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
    }

    @Override
    protected PCCardSprite createCardSprite() {
        return new PlayingCardSprite(((App) GU.getApp()).deckAtlas, 1, 0.8f, getCardSmallScale(), getCardTinyScale(), getCardExtraTinyScale());
    }

    public byte[] svrIdsToIds(byte[] svrIds) {
        return CardUtil.svrIdsToIds(svrIds);
    }

    /**
     * A new match's seat cards come closed and open after the deal; a replay shows the hands
     * closed. The current player's hand takes clicks.
     */
    @Override
    protected void loadSlotData(PCTableSlot slot, InboundMessage message, boolean matchStarted) throws Exception {
        super.loadSlotData(slot, message, matchStarted);
        PCCardSlot cardSlot = slot == null ? centerCardSlot : slot.getCardSlot();
        for (byte i = 0, n = message.readByte(); i < n; i++) {
            byte index = (byte) (message.readByte() - 1);
            PCCardLine line = getCardLine(cardSlot, index);
            byte count = message.readByte();
            byte[] ids = count < 0 ? svrIdsToIds(message.readBytes()) : new byte[count];
            if (count >= 0) Arrays.fill(ids, getClosedCardId());
            for (byte id : ids) {
                PCCard card = cs.createCard(id, slot == null || !(matchStarted || isReplaying() && index == 0));
                line.addCard(card, -1, false);
                if (slot != null && slot.getId() == cPlayerSlotId && index == 0) applyMouseHandlerOnCard(card);
            }
        }
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient client = GU.getWebSocketClient();
        if (client == null) return;
        client.registerHandler("MOVE", (command, m) -> {
            byte card = CardUtil.idBySvrId.get(m.readByte());
            byte fromSlot = m.readByte(), fromLine = (byte) (m.readByte() - 1);
            byte shownCard = CardUtil.idBySvrId.get(m.readByte());
            byte toSlot = m.readByte(), toLine = (byte) (m.readByte() - 1);
            GU.playSound("card_drop");
            moveCard(card, fromSlot, fromLine, shownCard, toSlot, toLine);
        });
        client.registerHandler("SHOW_PLAYER_CARD", (command, m) -> {
            PCTableSlot slot = getSlot(m.readByte());
            byte[] ids = svrIdsToIds(m.readBytes());
            if (slot == null) return;
            GU.playSound("card_open");
            PCCardLine hand = slot.getCardSlot().getLines().getFirst();
            applyShowState(slot.getPlacement(), hand);
            hand.setCardIds(ids, true, true);
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient client = GU.getWebSocketClient();
        if (client != null) {
            client.unregisterHandler("MOVE");
            client.unregisterHandler("SHOW_PLAYER_CARD");
        }
    }

    /**
     * The card is looked for by id in the source line, then (at a seat) in the seat's other lines,
     * then a closed card stands for it, else it is made; it lands last in the target line and
     * turns to the shown card.
     */
    private void moveCard(byte card, byte fromSlot, byte fromLine, byte shownCard, byte toSlot, byte toLine) {
        PCCardSlot from = getCardSlot(fromSlot);
        PCCardLine src = getCardLine(from, fromLine), dst = getCardLine(getCardSlot(toSlot), toLine);
        PCCard pcc = src.findCard(card);
        if (pcc == null && from != centerCardSlot) pcc = from.findCard(card);
        if (pcc == null) pcc = src.findCard(getClosedCardId());
        if (pcc == null) {
            pcc = cs.createCard(card, true);
            src.addCard(pcc, -1, false);
        }
        pcc.setState((byte) 0);
        pcc.setFocused(false);
        removeMouseHandlerOnCard(pcc);
        if (toSlot == cPlayerSlotId && toLine == 0) applyMouseHandlerOnCard(pcc);
        PCCardLine owner = (PCCardLine) pcc.getParent();
        dst.prepareAdd(pcc);
        dst.doAdd(pcc, -1, false);
        owner.alignElements(true);
        if (owner != dst) dst.alignElements(true);
        if (pcc.getId() != shownCard || !pcc.isOpen()) pcc.changeFace(shownCard, true, true);
    }

    /**
     * Writes the current player's raised cards.
     */
    @Override
    public void fillBoardState(OutboundMessage request, Callback send) throws Exception {
        List<PCCard> selected = getSelectedCards();
        byte[] svrIds = new byte[selected.size()];
        for (int i = 0; i < svrIds.length; i++) svrIds[i] = CardUtil.svrIdById.get(selected.get(i).getId());
        request.writeBytes(svrIds);
        send.call();
    }

    /**
     * A recorded match: its moves; turn is the last one shown.
     */
    public static class MatchData extends ReplayData {
        public final List<MoveData> moves = new ArrayList<>();

        @Override
        public int size() {
            return moves.size();
        }
    }

    /**
     * One recorded move: its type (a letter the game gives meaning to), the seat and the cards.
     */
    public static class MoveData {
        public char type;
        public PCTableSlot slot;
        public byte[] cards;
    }

    @Override
    protected ReplayData loadReplayData(InboundMessage message) throws Exception {
        MatchData md = new MatchData();
        md.info = message.readString();
        for (short i = 0, n = message.readShort(); i < n; i++) {
            MoveData move = new MoveData();
            move.type = (char) message.readByte();
            move.slot = getSlot(message.readByte());
            move.cards = svrIdsToIds(message.readBytes());
            md.moves.add(move);
        }
        return md;
    }
}
