package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * A betting area chips are thrown onto. Setting a new amount throws the difference in as chips
 * flying from a stage point, or takes chips off, flying to that point; without a point the chips
 * drop in or vanish where they lie. Chips land around (chipTX, chipTY), scattered in the ellipse of
 * radii chipRW x chipRH, or stacked when both are 0. The amount shows on chipLabel.
 */
public class BetSlot extends Group {
    public long betAmount;
    public final LinkedList<Chip> betChips = new LinkedList<>();
    /** The chips the last decrease took off, for the slot that receives them. */
    public LinkedList<Chip> lastChips = new LinkedList<>();
    public float chipTX, chipTY;
    public int chipRW, chipRH;
    /** Align.left or right puts the chips on that side of the label; by default it is under them. */
    public int chipAlign = Align.center;
    public Label chipLabel;
    private Integer maxChipDenomination;

    public void setBetAmount(long amount, Vector2 from) {
        setBetAmount(amount, null, from, 0.3f, 0.015f, null);
    }

    public void setBetAmount(long amount, Vector2 from, float duration, float delay) {
        setBetAmount(amount, null, from, duration, delay, null);
    }

    public void setBetAmount(long amount, LinkedList<Chip> chips, Vector2 from, Runnable onComplete) {
        setBetAmount(amount, chips, from, 0.3f, 0.015f, onComplete);
    }

    /**
     * @param chips chips another slot gave up; the increase uses their denominations first
     * @param from stage point the chips fly from, or to when the amount falls; may be null
     * @param delay added to each further chip's start
     * @param onComplete runs when the last new chip lands
     */
    public void setBetAmount(long amount, LinkedList<Chip> chips, Vector2 from, float duration, float delay,
            Runnable onComplete) {
        final long delta = amount - betAmount;
        betAmount = amount;
        lastChips = new LinkedList<>();
        if (delta < 0) {
            takeChips(-delta, amount <= 0, from, duration, delay);
        } else if (delta > 0) {
            addChips(delta, chips, from, duration, delay, onComplete);
            onComplete = null;
        }
        if (onComplete != null) {
            onComplete.run();
        }
        updateBetChipLabel(amount);
    }

    private void takeChips(long amount, boolean all, Vector2 to, float duration, float delay) {
        long taken = 0;
        while (!betChips.isEmpty() && (all || taken < amount)) {
            final Chip chip = betChips.removeLast();
            taken += chip.denomination;
            lastChips.add(chip);
            chip.clearActions();
            final SequenceAction seq = Actions.sequence(Actions.delay(delay * lastChips.size()));
            if (to != null) {
                final Vector2 target = stageToLocalCoordinates(new Vector2(to));
                seq.addAction(Actions.moveTo(target.x - chip.getWidth() / 2, target.y - chip.getHeight() / 2, duration));
            } else {
                seq.addAction(Actions.alpha(0, duration));
            }
            seq.addAction(Actions.removeActor());
            chip.addAction(seq);
        }
        if (to != null && duration > 0 && !lastChips.isEmpty()) {
            GU.playSound("chip_take");
        }
        // Whole chips may take off more than asked; the change drops back in place.
        if (!all && taken > amount) {
            addChips(taken - amount, null, null, 0, 0, null);
        }
    }

    private void addChips(long amount, LinkedList<Chip> chips, Vector2 from, float duration, float delay,
            Runnable onComplete) {
        final List<Integer> denominations = new LinkedList<>();
        if (chips != null) {
            for (Chip chip : chips) {
                if (chip.denomination <= amount) {
                    denominations.add(chip.denomination);
                    amount -= chip.denomination;
                }
            }
        }
        denominations.addAll(split(amount));

        final boolean bulk = from == null;
        if (bulk) {
            from = localToStageCoordinates(new Vector2(chipTX, chipTY));
        } else if (duration > 0) {
            GU.playSound("chip_throw");
        }
        for (int i = 0; i < denominations.size(); i++) {
            animateBetChipFired(denominations.get(i), bulk, from, duration, delay * i,
                    i == denominations.size() - 1 ? onComplete : null);
        }
        if (denominations.isEmpty() && onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * The chips making up an amount, largest first, none above the denomination cap.
     */
    private List<Integer> split(long amount) {
        final List<Integer> out = new LinkedList<>();
        final Integer[] denominations = Chip.getDenominations();
        if (denominations.length == 0) {
            return out;
        }
        final long cap = maxChipDenomination != null ? maxChipDenomination : getPreferredMaxChipDenomination(amount);
        for (int i = denominations.length - 1; i >= 0 && amount > 0; i--) {
            final int d = denominations[i];
            if (d > cap && i > 0) {
                continue;
            }
            while (amount >= d || (i == 0 && amount > 0)) {
                out.add(d);
                amount -= d;
            }
        }
        return out;
    }

    /**
     * A cap on the chip denominations for the next amounts set; null lifts it.
     */
    public void setMaxChipDenomination(Integer maxChipDenomination) {
        this.maxChipDenomination = maxChipDenomination;
    }

    /**
     * The largest chip an amount is made of when no cap is set: a fifth of it, so a bet shows as a
     * small pile.
     */
    public int getPreferredMaxChipDenomination(long amount) {
        return (int) Math.min(Integer.MAX_VALUE, amount / 5);
    }

    /**
     * Flies one new chip from a stage point to its place in the slot. A bulk chip (dropped in
     * place) pops from double size and bounces on landing.
     */
    protected void animateBetChipFired(int denomination, boolean bulk, Vector2 from, float duration, float delay,
            Runnable onComplete) {
        final Chip chip = new Chip(denomination);
        float x = chipTX, y = chipTY;
        if (chipRW == 0 && chipRH == 0) {
            y += betChips.size() * 3;
        } else {
            final float angle = MathUtils.random(MathUtils.PI2), distance = MathUtils.random();
            x += MathUtils.cos(angle) * chipRW * distance;
            y += MathUtils.sin(angle) * chipRH * distance;
        }
        betChips.add(chip);

        final Vector2 start = stageToLocalCoordinates(new Vector2(from));
        chip.setPosition(start.x, start.y, Align.center);
        addActor(chip);

        final SequenceAction seq = Actions.sequence();
        if (delay > 0) {
            seq.addAction(Actions.alpha(0));
            seq.addAction(Actions.delay(delay));
            seq.addAction(Actions.alpha(1));
        }
        if (bulk) {
            seq.addAction(Actions.scaleTo(2, 2));
            seq.addAction(Actions.parallel(Actions.scaleTo(1, 1, duration),
                    Actions.moveTo(x - chip.getWidth() / 2, y - chip.getHeight() / 2, duration)));
        } else {
            seq.addAction(Actions.moveTo(x - chip.getWidth() / 2, y - chip.getHeight() / 2, duration));
        }
        if (onComplete != null) {
            seq.addAction(Actions.run(onComplete));
        }
        if (bulk) {
            seq.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
            seq.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
        }
        chip.addAction(seq);
    }

    /**
     * Shows the amount over the chips, hidden at 0.
     */
    protected void updateBetChipLabel(long amount) {
        if (chipLabel == null) {
            chipLabel = new Label("", getLabelStyle());
            chipLabel.setTouchable(Touchable.disabled);
        }
        chipLabel.setText(StringUtil.formatShortMoney(amount));
        chipLabel.pack();
        chipLabel.setVisible(amount > 0);
        addActor(chipLabel);
        updateChipLabelPosition();
    }

    protected void updateChipLabelPosition() {
        if ((chipAlign & Align.left) != 0) {
            chipLabel.setPosition(chipTX + 28, chipTY, Align.left);
        } else if ((chipAlign & Align.right) != 0) {
            chipLabel.setPosition(chipTX - 28, chipTY, Align.right);
        } else {
            chipLabel.setPosition(chipTX, chipTY - 28, Align.top);
        }
    }

    /**
     * A new style each call, so a subclass may change what it gets.
     */
    protected Label.LabelStyle getLabelStyle() {
        final Label.LabelStyle style = new Label.LabelStyle(GU.getFont("small"), new Color(0xFFCC00FF));
        style.background = GU.tint("box", 0x88);
        return style;
    }
}
