/*
 * Specialises the card-game table for tien len. It adds a sort button and a reset-selection button
 * for the viewer's hand, plus a central pot of chips that fills from losing seats and empties to
 * winners when a match ends. It also sets fixed screen positions for four seat directions and for
 * the command buttons. Sorting uses a lazily created TlmnAdvisor, which is given the ids of the
 * last card line in the centre slot. Which buttons are attached is re-checked when state buttons
 * update and when the turn changes, and a pass clears the viewer's raised cards.
 */
package com.velvolor.game.core.playingcard.tienlen;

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
import com.velvolor.game.core.StateCommand;
import com.velvolor.game.core.pc.PCAdvisor;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
    /**
     * Created on first use by getAdvisor(), so read it through that method.
     */
    protected PCAdvisor advisor;
    private final VisTextButton sortButton = new VisTextButton(GU.getString("SORT_CARD"), "btn_blue");
    private final VisTextButton resetSelectionButton;
    /**
     * Created in createUI(). layoutUI() and matchFinished() rely on createUI() having run first.
     */
    private BetSlot potBetSlot;


    public GameTable(String id, boolean replaying, Place place) {
        super(id, replaying, place);
        GU.addClickCallback(sortButton, new Callback() {
            @Override
            public void call() {
                // Does nothing when the viewer has no seat, no advisor is available or the advisor
                // returns no order.
                byte playerSlotId = getCPlayerSlotId();
                PCTableSlot tableSlot = getSlot(playerSlotId);
                if (tableSlot == null) return;
                PCAdvisor advisor = GameTable.this.getAdvisor();
                if (advisor == null) return;
                List<Byte> sort = advisor.sort(getCPlayerHandCards());
                if (sort == null || sort.isEmpty()) return;
                PCCardLine cardLine = tableSlot.getCardSlot().getLines().getFirst();
                int index = 0;
                // Moves each sorted card into the next position in turn; positions already filled
                // stay put, so the line ends in the advisor's order. Example: line [A,B,C] with
                // order [C,A,B] moves C from 2 to 0, giving [C,A,B], and A and B are then already
                // at 1 and 2.
                for (byte id : sort) {
                    int ccIdx = cardLine.getCards().indexOf(cardLine.findCard(id));
                    cardLine.changeCardIndex(ccIdx, index++, false);
                }
                // After all index changes, animates the cards back into their places in the line.
                cardLine.animateReturn(PCTable.moveDuration);
            }
        });
        resetSelectionButton = new VisTextButton(GU.getString("RESET_SELECTION"), "btn_yellow");
        // Stays hidden until changeCardState sees more than one raised card.
        resetSelectionButton.setVisible(false);
        GU.addClickCallback(resetSelectionButton, new Callback() {
            @Override
            public void call() {
                byte playerSlotId = getCPlayerSlotId();
                PCTableSlot tableSlot = getSlot(playerSlotId);
                if (tableSlot == null) return;
                PCCardLine cardLine = tableSlot.getCardSlot().getLines().getFirst();
                // Unselects every card in the hand, refreshes the suggestion and hides the button
                // until two cards are raised again.
                cardLine.clearCardState();
                updateSuggestion(true);
                resetSelectionButton.setVisible(false);
            }
        });
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        // The pot shows chips only, because updateBetChipLabel is overridden to do nothing.
        potBetSlot = new BetSlot() {
            @Override
            protected void updateBetChipLabel(long am) {

            }

            @Override
            public int getPreferredMaxChipDenomination(long betAmount) {
                // Uses this.betAmount, the amount already in the pot, rather than the argument.
                // Example: a pot of 400 allows denominations of at least 200, so the pot is drawn
                // with a few large chips.
                return (int) Math.max(this.betAmount / 2, super.getPreferredMaxChipDenomination(betAmount));
            }

            @Override
            protected void animateBetChipFired(
                    int denomination, boolean effect, Vector2 startSc, float duration, float delay, Runnable whenFinished) {
                Chip chip = new Chip(denomination);
                betChips.add(chip);
                // Picks a random spot inside an ellipse with radii chipRW and chipRH around
                // (chipTX, chipTY). The radius fraction is uniform, so chips cluster towards the
                // middle.
                float ang = MathUtils.random() * MathUtils.PI2;
                float power = MathUtils.random();
                float cx = chipTX + MathUtils.cos(ang) * chipRW * power;
                float cy = chipTY + MathUtils.sin(ang) * chipRH * power;
                cx -= chip.getWidth() / 2;
                cy -= chip.getHeight() / 2;
                // The start point arrives in stage coordinates and is converted to the slot's
                // local space before the chip is placed there.
                Vector2 start = stageToLocalCoordinates(new Vector2(startSc));
                chip.setPosition(start.x, start.y, Align.center);
                chip.setRotation((float) (Math.random() * 180));
                addActor(chip);
                SequenceAction seq = new SequenceAction();
                // With a delay, the chip stays invisible at its start point until the delay ends.
                if (delay > 0) {
                    seq.addAction(Actions.alpha(0));
                    seq.addAction(Actions.delay(delay));
                    seq.addAction(Actions.alpha(1));
                }
                if (effect) {
                    seq.addAction(Actions.scaleTo(2, 2));
                    // The shrink back to scale 1 is added as a separate action on the chip, so it
                    // runs alongside the move instead of before it.
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            chip.addAction(Actions.scaleTo(1, 1, duration));
                        }
                    }));
                }
                seq.addAction(Actions.moveTo(cx, cy, duration));
                if (whenFinished != null) {
                    seq.addAction(Actions.run(whenFinished));
                }
                // After landing and after whenFinished, a quick grow to 1.25 and a bouncing return
                // to 1 make the chip settle.
                if (effect) {
                    seq.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
                    seq.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
                }
                chip.addAction(seq);
            }
        };
        // Chips scatter up to 96 px sideways and 64 px vertically from the target point.
        potBetSlot.chipRW = 96;
        potBetSlot.chipRH = 64;
        ui.addActor(potBetSlot);
    }

    @Override
    public void layoutUI(boolean resize) throws Exception {
        super.layoutUI(resize);
        // Keeps the pot at the centre of the client area.
        potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
    }

    @Override
    protected void matchFinished(InboundMessage msg, final List<SlotResult> slotResults, final int potAmount, String caption, long nextMatchMs) {
        super.matchFinished(msg, slotResults, potAmount, caption, nextMatchMs);

        // Brings the pot above the seats and cards so that flying chips are drawn on top.
        potBetSlot.toFront();
        // At 0.5 s each losing seat's share is added, passing the seat's centre in stage
        // coordinates. Subtracting a negative earning grows the pot; for example, pot 100 with
        // earning -30 becomes 130.
        GU.schedule(new Callback() {
            @Override
            public void call() {
                for (SlotResult slotResult : slotResults) {
                    if (slotResult.getEarnValue() < 0) {
                        PCTableSlot tableSlot = getSlot(slotResult.getSlotId());
                        if (tableSlot != null) {
                            Vector2 endVector2 = tableSlot.localToStageCoordinates(new Vector2(tableSlot.getWidth() / 2, tableSlot.getHeight() / 2));
                            long remainAmount = potBetSlot.betAmount - slotResult.getEarnValue();
                            potBetSlot.setBetAmount(remainAmount, endVector2);
                        }
                    }
                }
            }
        }, 0.5f);

        // At 2 s each winner's earning is taken from the pot towards that seat's centre; for
        // example, pot 130 with earning 50 leaves 80.
        GU.schedule(new Callback() {
            @Override
            public void call() {
                for (SlotResult slotResult : slotResults) {
                    if (slotResult.getEarnValue() > 0) {
                        PCTableSlot tableSlot = getSlot(slotResult.getSlotId());
                        if (tableSlot != null) {
                            Vector2 endVector2 = tableSlot.localToStageCoordinates(new Vector2(tableSlot.getWidth() / 2, tableSlot.getHeight() / 2));
                            long remainAmount = potBetSlot.betAmount - slotResult.getEarnValue();
                            potBetSlot.setBetAmount(remainAmount, endVector2);
                        }
                    }
                }
                // A non-zero potAmount is added to potAmountLabel and subtracted from the pot,
                // with chips aimed at the label's centre.
                if (potAmount != 0) {
                    potAmountLabel.setValue(potAmountLabel.getValue() + potAmount);
                    Vector2 end = new Vector2(potAmountLabel.getWidth() / 2, potAmountLabel.getHeight() / 2);
                    end = potAmountLabel.localToStageCoordinates(end);
                    long remainAmount = potBetSlot.betAmount - potAmount;
                    potBetSlot.setBetAmount(remainAmount, end);
                }

                // Whatever is left is cleared, so the next match starts with an empty pot.
                potBetSlot.setBetAmount(0, null, 0, 0);
            }
        }, 2f);
    }

    @Override
    public PCCardSlot createCardSlot(byte m) {
        return new TienLenCardSlot(cs, m, false, isReplaying());
    }

    @Override
    public void applySlotPosition(PCTableSlot tableSlot, String dir, boolean immediately) {
        float x = 0, y = 0;

        int yOffset = 32;
        // Side seats sit sideOffset from the centre. A 1920 px wide client gives widthSpace (1920
        // - 1200) / 3 = 240 and sideOffset 240 + 600 - expectedHW - 8. Integer division truncates,
        // and a client narrower than 1200 px makes widthSpace negative.
        int widthSpace = (GU.clientWidth() - 1200) / 3;
        int sideOffset = widthSpace + 600 - PlayerImpl.expectedHW - 8;
        // Any other direction leaves the slot at (0, 0).
        switch (dir) {
            case "r":
                x = GU.clientHW() + sideOffset;
                y = GU.clientHH() + 160;
                break;
            case "l":
                x = GU.clientHW() - sideOffset;
                y = GU.clientHH() + 160;
                break;
            case "t":
                x = GU.clientHW();
                y = GU.clientHeight() - PlayerImpl.expectedHH + yOffset;
                break;
            case "b":
                // The bottom seat uses the left seat's x, not the centre.
                x = GU.clientHW() - sideOffset;
                y = PlayerImpl.expectedHH + 16;
                break;
        }

        tableSlot.setPosition(x, y, immediately);
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (ui == null) return;
        // The button row is offset by -92 in landscape and +88 otherwise, measured from the
        // player's height plus cs.nH.
        float h = GU.landscapeMode() ? -92 : 88;
        float y = PlayerImpl.expectedH + cs.nH + h;
        float leftX = GU.clientHW() - 240;
        float rightX = GU.clientHW() + 240;
        // Each pair shares a spot 480 px apart: FIRE_CARD with GRAB on the left, and PASS_TURN
        // with IGNORE on the right.
        positionStateButton("FIRE_CARD", leftX, y, 175, 66);
        positionStateButton("PASS_TURN", rightX, y, 175, 66);
        positionStateButton("GRAB", leftX, y, 175, 66);
        positionStateButton("IGNORE", rightX, y, 175, 66);

        sortButton.setSize(175, 66);
        sortButton.setPosition(rightX + 240, y, Align.center);
        State currentState = getState();
        byte cPlayerSlotId = getCPlayerSlotId();
        // The sort button is attached only for a seated viewer (slot id 0 or more) during play,
        // and not in the viewTable state.
        if (cPlayerSlotId >= 0 && isPlaying() && currentState != null && !currentState.code.equals("viewTable")) {
            ui.addActor(sortButton);
        } else {
            sortButton.remove();
        }

        resetSelectionButton.setSize(175, 66);
        resetSelectionButton.setPosition(GU.clientHW(), y, Align.center);
        // Reset selection is attached only on the viewer's own turn in the turn state. Whether it
        // is visible is decided separately by changeCardState.
        if (isCPlayerTurn() && currentState != null && currentState.code.equals("turn")) {
            ui.addActor(resetSelectionButton);
        } else {
            resetSelectionButton.remove();
        }
    }

    @Override
    public void changeCardState(PCCard card, byte state) {
        super.changeCardState(card, state);
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot != null) {
            // Counts raised cards in the viewer's first line. The reset button shows only for two
            // or more, so a single raised card keeps it hidden.
            byte upCardCounter = 0;
            LinkedList<PCCard> playerCards = slot.getCardSlot().getLines().getFirst().getCards();
            for (PCCard playerCard : playerCards) {
                if (playerCard.getState() == PCCard.STATE_UP) upCardCounter += 1;
            }
            resetSelectionButton.setVisible(upCardCounter > 1);
        }
    }

    @Override
    public void setTurn(byte slotId, long turnDuration, long matchDuration) {
        super.setTurn(slotId, turnDuration, matchDuration);
        State currentState = getState();
        // Applies the same attachment rule as updateStateButton, so the button follows turn
        // changes.
        if (isCPlayerTurn() && currentState != null && currentState.code.equals("turn")) {
            ui.addActor(resetSelectionButton);
        } else {
            resetSelectionButton.remove();
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"FIRE_CARD", "PASS_TURN", "GRAB", "IGNORE"};
    }

    @Override
    public PCAdvisor getAdvisor() {
        if (advisor == null) {
            advisor = new TlmnAdvisor();
        }
        return advisor;
    }

    @Override
    protected Object getAdvisorData() {
        PCCardSlot centerCardSlot = getCenterCardSlot();
        LinkedList<PCCardLine> lines = centerCardSlot.getLines();
        // Returns null when the centre slot has at most one line. Otherwise it returns the ids of
        // the last line's cards, in line order.
        if (lines.size() <= 1) return null;
        PCCardLine line = lines.getLast();
        List<Byte> cards = new LinkedList<>();
        LinkedList<PCCard> lineCards = line.getCards();
        for (PCCard card : lineCards) {
            cards.add(card.getId());
        }
        return cards;
    }

    @Override
    protected void presentSuggestion() {
        // Not presented again while the inherited suggested flag is set.
        if (suggested) return;
        super.presentSuggestion();
    }

    @Override
    public void fireStateCommand(StateCommand command) throws Exception {
        super.fireStateCommand(command);
        // Matched case-insensitively. After the superclass has handled the pass, the viewer's
        // raised cards are cleared.
        if (command.code != null && command.code.equalsIgnoreCase("PASS_TURN")) {
            PCTableSlot tableSlot = getSlot(getCPlayerSlotId());
            if (tableSlot == null) return;
            tableSlot.getCardSlot().getLines().getFirst().clearCardState();
        }
    }
}
