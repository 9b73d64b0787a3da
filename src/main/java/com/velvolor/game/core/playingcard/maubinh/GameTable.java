/*
 * Adapts the shared playing card table to mau binh, where the current player's arrangement exists
 * only as the card faces in that seat's three lines. Once the seat is loaded, clicks are enabled
 * on every row. Raising a card while another is up trades their faces instead of raising both.
 * fillBoardState then reads those faces back line by line for SUBMIT. Seats sit around the screen
 * centre by placement letter.
 */
package com.velvolor.game.core.playingcard.maubinh;

import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;

import java.io.ByteArrayOutputStream;

/**
 * Mau binh table: every player arranges the 13 cards dealt into three rows (the seat's lines 0, 1
 * and 2) and submits them. Raising a card while another is raised swaps the two. SUBMIT sends the
 * rows: B the cards of line 0, then line 1, then line 2.
 */
public class GameTable extends com.velvolor.game.core.playingcard.GameTable {

    public GameTable(String id, boolean replaying, Place place) {
        super(id, replaying, place);
    }

    @Override
    public PCTableSlot createTableSlot(byte id) {
        // Three lines, one per row; both the swap search and fillBoardState walk all of them.
        return new PCTableSlot(id, createCardSlot((byte) 3));
    }

    @Override
    public void applySlotPosition(PCTableSlot slot, String placement, boolean animate) {
        // A placement other than b, t, l or r keeps the centre x and y = half height + 80.
        float x = GU.clientHW(), y = GU.clientHH() + 80;
        switch (placement) {
            case "b":
                x -= 280;
                y = PlayerImpl.expectedHH + 48;
                break;
            case "t":
                x -= 160;
                y = GU.clientHeight() - PlayerImpl.expectedHH - 16;
                break;
            case "l":
                x = PlayerImpl.expectedHW + 16;
                break;
            case "r":
                x = GU.clientWidth() - PlayerImpl.expectedHW - 16;
                break;
        }
        slot.setPosition(x, y, animate);
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"SUBMIT"};
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        positionStateButton("SUBMIT", GU.clientWidth() - 120, 120, 175, 66);
    }

    /**
     * Every row of the current player takes clicks.
     */
    @Override
    protected void loadSlotData(PCTableSlot slot, InboundMessage message, boolean matchStarted) throws Exception {
        super.loadSlotData(slot, message, matchStarted);
        // Only the current player's seat gets handlers here; the centre passes a null slot.
        if (slot == null || slot.getId() != cPlayerSlotId) return;
        for (PCCardLine line : slot.getCardSlot().getLines()) {
            // The base class already gave the first line's cards a handler, so that line is
            // skipped to avoid adding one twice.
            if (line == slot.getCardSlot().getLines().getFirst()) continue;
            for (PCCard card : line.getCards()) applyMouseHandlerOnCard(card);
        }
    }

    @Override
    public void changeCardState(PCCard card, byte state) {
        PCTableSlot slot = getSlot(cPlayerSlotId);
        PCCard raised = null;
        // If several other cards are up, the last one met in line order is the one swapped.
        if (slot != null && state == PCCard.STATE_UP) {
            for (PCCardLine line : slot.getCardSlot().getLines()) {
                for (PCCard c : line.getCards()) {
                    if (c != card && c.getState() == PCCard.STATE_UP) raised = c;
                }
            }
        }
        if (raised == null) {
            super.changeCardState(card, state);
            return;
        }
        // The raised id is saved before its face changes. For example, raised 5 and clicked 20 end
        // as 20 (now lowered) and 5, while the clicked card's state is left as it was.
        byte id = raised.getId();
        raised.setState((byte) 0);
        raised.changeFace(card.getId(), true, true);
        card.changeFace(id, true, true);
    }

    @Override
    public void fillBoardState(OutboundMessage request, Callback send) throws Exception {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        PCTableSlot slot = getSlot(cPlayerSlotId);
        // Without the seat an empty byte array is still written and sent.
        if (slot != null) {
            for (PCCardLine line : slot.getCardSlot().getLines()) {
                for (PCCard card : line.getCards()) rows.write(CardUtil.svrIdById.get(card.getId()));
            }
        }
        request.writeBytes(rows.toByteArray());
        send.call();
    }
}
