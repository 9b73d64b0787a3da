/*
 * Adds Phom behaviour to the shared playing-card GameTable. It adds a central pot BetSlot whose
 * chips land at random points inside an ellipse, and settles the pot in two timed phases after
 * each match. Slot and button positions are derived from the client width. Opponents' card lines
 * are dimmed, and a HIGHLIGHT socket handler marks one card or shades an opponent's line. createUI
 * must run before layoutUI or matchFinished because both use potBetSlot, and the handler
 * registered in doCreateHandlers is removed in destroyHandlers.
 */
package com.velvolor.game.core.playingcard.phom;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.SlotResult;
import com.velvolor.game.core.State;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;

import java.util.List;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {

    public GameTable(String id, boolean replaying, Place place) {
        super(id, replaying, place);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        // An anonymous BetSlot serves as the pot; the radii set just after it bound where its
        // chips land.
        potBetSlot = new BetSlot() {
            @Override
            public int getPreferredMaxChipDenomination(long betAmount) {
                // Uses the slot's own current betAmount, not the parameter. With 400 already in
                // the pot, the preferred maximum chip is at least 200, whatever the base method
                // returns.
                return (int) Math.max(this.betAmount / 2, super.getPreferredMaxChipDenomination(betAmount));
            }

            @Override
            protected void animateBetChipFired(int denomination, final boolean bt, Vector2 cp, final float duration, float delay, Runnable runnable) {
                Chip chip = new Chip(denomination);
                betChips.add(chip);
                // random point inside the pot ellipse
                final float A0 = MathUtils.random() * MathUtils.PI * 2;
                // A0 is an angle in [0, 2π) and A a radius fraction in [0, 1). With chipRW 96 and
                // chipRH 64, the point stays within 96 units horizontally and 64 vertically of
                // (chipTX, chipTY).
                final float A = MathUtils.random();
                final float x1 = chipTX + MathUtils.cos(A0) * chipRW * A;
                final float y1 = chipTY + MathUtils.sin(A0) * chipRH * A;
                // Subtracting half the chip size turns the target centre into the lower-left
                // corner that moveTo places the chip by.
                final float x2 = x1 - chip.getWidth() / 2;
                final float y2 = y1 - chip.getHeight() / 2;

                // cp arrives in stage coordinates; converting a copy leaves the caller's vector
                // unchanged.
                cp = stageToLocalCoordinates(new Vector2(cp));
                chip.setPosition(cp.x, cp.y, Align.center);
                chip.setRotation((float) (Math.random() * 180));
                addActor(chip);
                final Chip chip_ = chip;
                SequenceAction seq = new SequenceAction();
                // A delayed chip is invisible while it waits, then reappears just before moving.
                if (delay > 0) {
                    seq.addAction(Actions.alpha(0));
                    seq.addAction(Actions.delay(delay));
                    seq.addAction(Actions.alpha(1));
                }
                // For bt, the chip starts at double size. The run action starts a separate shrink
                // to 1 over the same duration as the move, so the chip shrinks while travelling.
                if (bt) {
                    seq.addAction(Actions.scaleTo(2, 2));
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            chip_.addAction(Actions.scaleTo(1, 1, duration));
                        }
                    }));
                }
                seq.addAction(Actions.moveTo(x2, y2, duration));
                // The caller's runnable fires once the chip arrives, before any landing bounce.
                if (runnable != null) {
                    seq.addAction(Actions.run(runnable));
                }
                // Landing pop: the chip grows to 1.25 in a quarter of the duration, then bounces
                // back to 1.
                if (bt) {
                    seq.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
                    seq.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
                }
                chip.addAction(seq);
            }

            @Override
            protected void updateBetChipLabel(long lastBetAmount) {

            }
        };
        // Ellipse radii read by animateBetChipFired.
        potBetSlot.chipRW = 96;
        potBetSlot.chipRH = 64;

        ui.addActor(potBetSlot);
    }

    @Override
    public void layoutUI(boolean sizeUpdated) throws Exception {
        super.layoutUI(sizeUpdated);
        // Re-centres the pot on the client after every layout pass.
        potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
    }

    /**
     * Card lit by the last HIGHLIGHT message with trend 0 or 1; it is unlit before another card
     * takes its place.
     */
    private PCCard highlightedCard;
    private BetSlot potBetSlot;

    @Override
    protected void matchFinished(InboundMessage im, final List<SlotResult> results, final int potDelta, final String codes, final long nextMatchMs) {
        super.matchFinished(im, results, potDelta, codes, nextMatchMs);
        // Brings the pot to the front before the scheduled settlement moves its amount.
        potBetSlot.toFront();
        // Phase one, after 0.5 s: each loser's earn value is negative, so subtracting it grows the
        // pot. For example, pot 100 and earn -30 give 130, passed with the loser's centre in stage
        // coordinates.
        GU.schedule(new Callback() {
            @Override
            public void call() {
                for (final SlotResult result : results) {
                    if (result.getEarnValue() < 0) {
                        final PCTableSlot player = getSlot(result.getSlotId());
                        if (player != null) {
                            long lastBetAmount = potBetSlot.betAmount;
                            final Vector2 tp = player.localToStageCoordinates(new Vector2(player.getWidth() / 2, player.getHeight() / 2));
                            potBetSlot.setBetAmount(lastBetAmount - result.getEarnValue(), tp);
                        }
                    }
                }

            }

        }, 0.5f);
        // Phase two, after 2 s: winners' positive earn values shrink the pot the same way. For
        // example, 130 minus 80 leaves 50, passed with the winner's centre.
        GU.schedule(new Callback() {
            @Override
            public void call() {
                for (final SlotResult result : results) {
                    if (result.getEarnValue() > 0) {
                        final PCTableSlot player = getSlot(result.getSlotId());
                        if (player != null) {
                            long lastBetAmount = potBetSlot.betAmount;
                            final Vector2 tp = player.localToStageCoordinates(new Vector2(player.getWidth() / 2, player.getHeight() / 2));
                            potBetSlot.setBetAmount(lastBetAmount - result.getEarnValue(), tp);
                        }
                    }
                }
                // A non-zero potDelta is added to the pot label, and the slot is set to its amount
                // minus potDelta with the label's centre as the point.
                if (potDelta != 0) {
                    potAmountLabel.setValue(potAmountLabel.getValue() + potDelta);
                    final Vector2 tp2 = new Vector2(potAmountLabel.getWidth() / 2, potAmountLabel.getHeight() / 2);
                    tp2.set(potAmountLabel.localToStageCoordinates(tp2));
                    long lastBetAmount = potBetSlot.betAmount - potDelta;
                    potBetSlot.setBetAmount(lastBetAmount, tp2);
                }

                // Ends the settlement by setting the pot slot to 0 with no point.
                potBetSlot.setBetAmount(0, null, 0, 0);

            }

        }, 2);
    }

    @Override
    public PCCardSlot createCardSlot(byte n) {
        // Phom card slots use threeLines false and pass isReplaying() as hideLineIfMPreset.
        return new PhomCardSlot(cs, n, false, isReplaying());
    }

    @Override
    public void applySlotPosition(PCTableSlot slot, String placement, boolean animated) {
        // "b" and "l" share one x, "r" mirrors it about the centre and "t" is centred; any other
        // placement leaves the slot at (0, 0). Example: client width 1500 gives (1500 - 1200) / 3
        // = 100, so the offset from centre is 700 minus the player half-width minus 8.
        float x = 0, y = 0;
        switch (placement) {
            case "b":
                x = GU.clientHW() - (600 + ((GU.clientWidth() - 1200) / 3) - PlayerImpl.expectedHW - 8);
                y = PlayerImpl.expectedHH;
                break;
            case "t":
                x = GU.clientHW();
                y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
                break;
            case "l":
                x = GU.clientHW() - (600 + ((GU.clientWidth() - 1200) / 3) - PlayerImpl.expectedHW - 8);
                y = GU.clientHH() + 160;
                break;
            case "r":
                x = GU.clientHW() + (600 + ((GU.clientWidth() - 1200) / 3) - PlayerImpl.expectedHW - 8);
                y = GU.clientHH() + 160;
                break;
        }
        slot.setPosition(x, y, animated);
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (ui == null) {
            return;
        }
        // TAKE sits at the client centre.
        positionStateButton("TAKE", GU.clientHW(), GU.clientHH(), 175f, 66f);
        // The right column's x is the client width minus a 10 margin minus 87.5, which is half of
        // the 175 width. SEND_CARD and IGNORE sit one button width plus 10 further left. DROP_BAND
        // is raised above this group by one 66 height plus a 10 gap.
        positionStateButton(new String[]{"REMOVE", "DROP_AVAILABLE_BAND", "EAT"}, GU.clientWidth() - 10f - 87.5f,
                cs.h + 10f + 32f + 33f, 175f, 66f);
        positionStateButton("DROP_BAND", GU.clientWidth() - 10f - 87.5f,
                cs.h + 10f + 66f + 10f + 32f + 33f, 175f, 66f);
        positionStateButton(new String[]{"SEND_CARD", "IGNORE"}, GU.clientWidth() - 10f - 175f - 10f - 87.5f,
                cs.h + 10f + 32f + 33f, 175f, 66f);
    }

    @Override
    protected void presentMyGrade(byte grade) {
        super.presentMyGrade(grade);
        // Grade 1 also puts the big grade icon on the centre card slot.
        if (grade == 1) {
            PCCardSlot cs_ = getCenterCardSlot();
            if (cs_ != null) {
                cs_.setIcon("grade1_big", (byte) 0, false);
            }
        }
        // Runs for every grade, not only grade 1.
        turnLightOff();
    }

    private void turnLightOff() {
        if (getSlots() == null) {
            return;
        }
        for (final PCTableSlot slot : getSlots()) {
            if (slot.getId() == getCPlayerSlotId()) {
                continue;
            }
            byte lineId = 0;
            for (final PCCardLine line : slot.getCardSlot().getLines()) {
                if (lineId == 1) {
                    line.toFront();
                } else {
                    line.setCardsColor(.5f, .5f, .5f, 1.0f);
                }
                lineId++;
            }
        }
    }

    @Override
    public void loadBoardData(InboundMessage im, boolean matchStarted) throws Exception {
        super.loadBoardData(im, matchStarted);
        if (getSlots() == null) {
            return;
        }
        for (final PCTableSlot slot : getSlots()) {
            for (final PCCardLine line : slot.getCardSlot().getLines()) {
                // Resets the z-index of every line after a board load; turnLightOff changes
                // z-order with toFront.
                line.resetZIndex();
            }
        }
    }

    @Override
    protected void setPlayerAttr(byte slotId, String key, String value, byte x) {
        // Eat icons go on the player's card slot, or on the centre slot when slotId matches no
        // slot. full_band is always forwarded with slot id -1, whatever slotId was sent.
        if (key.equals("eat_card") || key.equals("eat_final_card")) {
            PCTableSlot slot = getSlot(slotId);
            PCCardSlot cs_ = slot == null ? centerCardSlot : slot.getCardSlot();
            cs_.setIcon(key, x, false);
        } else if (key.equals("full_band")) {
            super.setPlayerAttr((byte) -1, key, value, x);
        } else {
            super.setPlayerAttr(slotId, key, value, x);
        }
    }

    @Override
    public void setTurn(byte playerSlotId, long timeLeft, long timeOut) {
        super.setTurn(playerSlotId, timeLeft, timeOut);
        State state = getState();
        // The turn player's icon and status are cleared only in the take and eat states. A missing
        // slot, or timeLeft of zero or less, leaves them as they are.
        if (state == null || (!"take".equals(state.code) && !"eat".equals(state.code))) {
            return;
        }
        PCTableSlot slot = getSlot(playerSlotId);
        if (slot == null || timeLeft <= 0) {
            return;
        }
        PCCardSlot cs_ = slot.getCardSlot();
        if (cs_ != null) {
            cs_.setIcon(null, (byte) 0, false);
        }
        slot.setStatus(null, 0);
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // These are the same seven codes that updateStateButton positions.
        return new String[]{"SEND_CARD", "DROP_AVAILABLE_BAND", "DROP_BAND", "REMOVE", "TAKE", "EAT", "IGNORE"};
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        // The message is dropped when there are no slots, and trends outside 0 to 3 do nothing.
        GU.getWebSocketClient().registerHandler("HIGHLIGHT", new RequestHandler() {
            @Override
            public void handle(String type, InboundMessage im) throws Exception {
                // card server id for trends 0/1, slot id for trends 2/3
                byte slotId = im.readByte();
                byte trend = im.readByte();
                if (getSlots() == null) {
                    return;
                }
                if (trend == 0 || trend == 1) {
                    // The server card id is mapped to the local card id; trend 0 lights the card
                    // and trend 1 unlights it.
                    byte cardId = CardUtil.idBySvrId.get(slotId);
                    boolean highlight = trend == 0;
                    // Only the first slot holding the card is changed. The previous highlighted
                    // card is unlit first, so this handler keeps at most one card lit.
                    for (final PCTableSlot slot : getSlots()) {
                        PCCardSlot cs_ = slot.getCardSlot();
                        if (cs_ == null) {
                            continue;
                        }
                        PCCard card = cs_.findCard(cardId);
                        if (card == null) {
                            continue;
                        }
                        if (highlightedCard != null) {
                            highlightedCard.setHighlight(false);
                        }
                        card.setHighlight(highlight);
                        highlightedCard = card;
                        break;
                    }
                } else if (trend == 2 || trend == 3) {
                    if (slotId == getCPlayerSlotId()) {
                        return;
                    }
                    final PCTableSlot slot = getSlot(slotId);
                    if (slot == null) {
                        return;
                    }
                    float cc = trend == 2 ? .5f : 1;
                    slot.getCardSlot().getCardLine((byte) 3).setCardsColor(cc, cc, cc, 1);
                }
            }
        }
        );
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        // Skips unregistering when there is no socket client.
        if (wsc != null) {
            wsc.unregisterHandler("HIGHLIGHT");
        }
    }

    @Override
    protected void debug(final List<String> commandArgs) throws Exception {
        super.debug(commandArgs);
        // The debug command turnLightOff reruns the dimming; other commands are left to the
        // parent.
        switch (commandArgs.get(0)) {
            case "turnLightOff":
                turnLightOff();
                break;
        }
    }
}
