package com.velvolor.game.core.playingcard.catte;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
    public GameTable(String id, boolean replaying, Place place) {
        super(id, replaying, place);
    }

    @Override
    public byte getNumberOfSlot() {
        // Matches the six entries returned by getSlotPlacementByIndex.
        return 6;
    }

    @Override
    public PCTableSlot createTableSlot(byte id) {
        // Every seat's card slot is created with owner 3, whatever the seat id.
        return new PCTableSlot(id, createCardSlot((byte) 3)) {
            @Override
            public void updatePointLabelPosition() {
                // The top seat's point label goes to the left of its avatar; every other seat's
                // label is centred above the avatar, raised by half the label height.
                boolean orientationT = getPlacement().equals("t");
                float x = 0;
                float y = 0;
                if (orientationT)
                    x = -(PlayerImpl.expectedHW + 28);
                else
                    y = PlayerImpl.avatarHSize + 8 + getPointLabel().getHeight() / 2;
                getPointLabel().setPosition(x, y, Align.center);
            }
        };
    }

    @Override
    public PCCardSlot createCardSlot(byte owner) {
        return new CatteCardSlot(cs, owner, false, isReplaying());
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (ui == null)
            return;
        PCTableSlot cSlot = getSlotByPlacement("b");
        if (cSlot == null)
            return;
        float locY = cSlot.getCardSlot().getCardLine((byte) 2).localToStageCoordinates(new Vector2(0, 0)).y + (cs.sHH + 33 + 16);
        // place the buttons above the bottom player's card line
        positionStateButton("FIRE_CARD", GU.clientHW() + 80, locY, 144, 66);
        // The two buttons are 144x66 and sit 80 pixels either side of the horizontal centre, with
        // FIRE_CARD on the right.
        positionStateButton("REMOVE", GU.clientHW() - 80, locY, 144, 66);
    }

    @Override
    public String getStateButtonStyle(byte state, String code) {
        // A null code keeps the base style; otherwise FIRE_CARD is positive and every other code
        // is negative.
        if (code == null) {
            return super.getStateButtonStyle(state, code);
        }
        switch (code) {
            case "FIRE_CARD":
                return "btn_positive";
            default:
                return "btn_negative";
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"FIRE_CARD", "REMOVE"};
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        wsc.registerHandler("MOVE", new RequestHandler() {
            @Override
            public void handle(String event, InboundMessage im) throws Exception {
                byte card = CardUtil.idBySvrId.get(im.readByte());
                byte from_slot = im.readByte();
                byte from_line = (byte) (im.readByte() - 1);

                byte open_card = CardUtil.idBySvrId.get(im.readByte());

                byte to_slot = im.readByte();
                byte to_line = (byte) (im.readByte() - 1);

                // The drop sound is delayed 0.15 seconds, while the move itself starts at once.
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.playSound("card_drop");
                    }
                }, 0.15f);

                moveCard(card, from_slot, from_line, open_card, to_slot, to_line);
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        // Skips unregistering when no client exists, so teardown does not fail.
        if (wsc != null)
            wsc.unregisterHandler("MOVE");
    }

    /**
     * Moves one card between card lines, using the centre card slot for any seat id that getSlot
     * does not resolve. The card is found in the source line, then anywhere in a seat's slot, then
     * as a closed card turned to the given id, and otherwise created. It is then moved, both lines
     * are realigned, and it is finally turned to open_card.
     */
    private void moveCard(byte card, byte from_slot, byte from_line, byte open_card, byte to_slot, byte to_line) {
        PCTableSlot gtFrom = getSlot(from_slot), gtTo = getSlot(to_slot);
        PCCardSlot cslotFrom = null, cslotTo = null;
        if (gtFrom == null) {
            cslotFrom = getCenterCardSlot();
        } else
            cslotFrom = gtFrom.getCardSlot();
        if (gtTo == null) {
            cslotTo = getCenterCardSlot();
        } else
            cslotTo = gtTo.getCardSlot();

        PCCardLine clFrom = cslotFrom.getCardLine(from_line), clTo = cslotTo.getCardLine(to_line);
        PCCard pcc = clFrom.findCard(card);
        if (pcc == null && gtFrom != null) {
            // not in the given line: search all lines of the source slot
            pcc = cslotFrom.findCard(card);
        }

        if (pcc == null) {
            pcc = clFrom.findCard(getClosedCardId());
            if (pcc != null) {
                pcc.changeFace(card, true, false);
            } else {
                pcc = cs.createCard(card, true);
                // New cards go at position -1 in the centre slot and at position 0 in a seat's
                // line.
                clFrom.addCard(pcc, (cslotFrom == getCenterCardSlot() ? -1 : 0), false);
            }
        }

        pcc.setState((byte) 0);
        pcc.setFocused(false);
        removeMouseHandlerOnCard(pcc);
        if (getCPlayerSlotId() == to_slot && to_line == 0)
            applyMouseHandlerOnCard(pcc);

        clTo.prepareAdd(pcc);
        clTo.doAdd(pcc, -1, false);
        clFrom.alignElements(true);
        // Realigning the same line twice is skipped when source and target coincide.
        if (clFrom != clTo) {
            clTo.alignElements(true);
        }
        // The face is turned when the shown card differs from the moved one or the card is still
        // closed.
        if (card != open_card || !pcc.isOpen()) {
            pcc.changeFace(open_card, true, true);
        }
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // A LinkedHashMap keeps insertion order, so seat indexes run around the table from the
        // bottom seat through right, top-right, top, top-left and left.
        Map<Byte, String> rs = new LinkedHashMap<Byte, String>();
        rs.put((byte) 0, "b");
        rs.put((byte) 1, "r");
        rs.put((byte) 2, "tr");
        rs.put((byte) 3, "t");
        rs.put((byte) 4, "tl");
        rs.put((byte) 5, "l");
        return rs;
    }


    /**
     * Left empty so showing a seat's state does not change its card lines.
     */
    @Override
    public void applyShowState(String placement, PCCardLine cl) {
    }

    @Override
    public void applyHideState(String placement, PCCardLine cl) {
    }


    @Override
    public void applySlotPosition(PCTableSlot s, String orientation, boolean instant) {
        float x, y;

        if (GU.landscapeMode()) {
            // Integer division: a width of 1500 gives a margin of 100, putting a right seat at
            // clientHW + 692 - expectedHW.
            int margin = (GU.clientWidth() - 1200) / 3;
            switch (orientation) {
                case "b":
                    x = GU.clientHW() - 84;
                    y = PlayerImpl.expectedHH + 16;
                    break;
                case "t":
                    x = GU.clientHW();
                    y = GU.clientHeight() - (PlayerImpl.expectedHH + 8);
                    break;
                default:
                    if (orientation.equals("r") || orientation.equals("tr"))
                        x = GU.clientHW() + (600 + margin - PlayerImpl.expectedHW - 8);
                    else
                        x = GU.clientHW() - (600 + margin - PlayerImpl.expectedHW - 8);
                    // Upper side seats sit above centre and lower ones below by 100 +
                    // (clientHeight - 800) / 8, before the 40 pixel lift; a height of 960 gives an
                    // offset of 120.
                    if (orientation.equals("tl") || orientation.equals("tr"))
                        y = GU.clientHH() + (100 + (GU.clientHeight() - 800) / 8);
                    else
                        y = GU.clientHH() - (100 + (GU.clientHeight() - 800) / 8);
                    y += 40;
            }
        } else {
            // Portrait uses the height for the margin: a height of 1500 gives 100, so side seats
            // sit 154 pixels above or below centre before the 32 pixel lift.
            int margin = (GU.clientHeight() - 1200) / 3;
            switch (orientation) {
                case "b":
                    x = PlayerImpl.expectedHW + 8;
                    y = GU.clientHH() - (600 + margin - PlayerImpl.expectedHH) + 8;
                    break;
                case "t":
                    x = GU.clientHW();
                    y = GU.clientHH() + (600 + margin - PlayerImpl.expectedHH) - 56;
                    break;
                default:
                    if (orientation.equals("r") || orientation.equals("br") || orientation.equals("tr"))
                        x = GU.clientWidth() - (PlayerImpl.expectedHW + 8);
                    else
                        x = PlayerImpl.expectedHW;
                    if (orientation.equals("tl") || orientation.equals("tr"))
                        y = GU.clientHH() + (104 + margin / 2);
                    else
                        y = GU.clientHH() - (104 + margin / 2);
                    y += 32;
            }
        }

        s.setPosition(x, y, instant);
    }

    @Override
    protected void replayDoForward(boolean instant) {
        MatchData md = (MatchData) replayData;
        // Forward replays the move stored at the current turn. A zero duration makes the cards
        // jump instantly.
        MoveData data = md.moves.get(md.turn);
        float duration = 0;
        if (!instant)
            duration = PCTable.moveDuration;
        if (data.type == 'f') {
            moveCards(data.cards, data.slot.getId(), (byte) 0, data.slot.getId(), (byte) 2, (byte) -1, duration);
        } else if (data.type == 'r') {
            moveCards(data.cards, false, data.slot.getId(), (byte) 0, data.slot.getId(), (byte) 2, (byte) -1, duration);
        } else if (data.type == 'e') {
            moveCards(data.cards, data.slot.getId(), (byte) 2, data.slot.getId(), (byte) 1, (byte) -1, duration);
        }
    }

    @Override
    protected void replayDoBackward(boolean instant) throws Exception {
        MatchData md = (MatchData) replayData;
        // Stepping backward undoes the move recorded for the next turn, which is the one
        // replayDoForward last applied.
        MoveData data = md.moves.get(md.turn + 1);

        float duration = 0;
        if (!instant)
            duration = PCTable.moveDuration;
        if (data.type == 'f') {
            moveCards(data.cards, false, data.slot.getId(), (byte) 2, data.slot.getId(), (byte) 0, (byte) -1, duration);
        } else if (data.type == 'r') {
            moveCards(data.cards, false, data.slot.getId(), (byte) 2, data.slot.getId(), (byte) 0, (byte) -1, duration);
        } else if (data.type == 'e') {
            moveCards(data.cards, true, data.slot.getId(), (byte) 1, data.slot.getId(), (byte) 2, (byte) -1, duration);
        }
    }
}
