package com.velvolor.game.core.slot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.velvolor.game.ui.ClipGroup;

import java.util.LinkedList;

/**
 * The reels of a slot panel, clipped to the machine's bounds: getReelCount() columns of
 * getLineCount() visible symbols, getMachineHSpace() x getMachineVSpace() apart around the centre.
 * Symbol n is drawn with slotPanel.getDrawable("symbol@n"), n from 0 to getNumOfSprite() - 1.
 * spin rolls the reels downwards and stops each on the symbols the server sent.
 */
public class SlotMachine extends ClipGroup {
    private final SlotPanel slotPanel;
    private final int reelCount;
    private final int lineCount;
    /** Per reel, lineCount + 1 cells: cell 0 waits above the top row, cell k + 1 shows row k. */
    private final Image[][] cells;
    private final byte[][] symbols;
    /** Per reel, the symbols still to roll in from the top; the reel stops when it runs out. */
    private final LinkedList<Byte>[] queues;
    private final float[] shifts;
    private final Drawable[] symbolDrawables;
    private float stepsPerSecond;

    @SuppressWarnings("unchecked")
    public SlotMachine(SlotPanel slotPanel) {
        this.slotPanel = slotPanel;
        reelCount = slotPanel.getReelCount();
        lineCount = slotPanel.getLineCount();
        cells = new Image[reelCount][lineCount + 1];
        symbols = new byte[reelCount][lineCount + 1];
        queues = new LinkedList[reelCount];
        shifts = new float[reelCount];
        symbolDrawables = new Drawable[slotPanel.getNumOfSprite()];
        for (int r = 0; r < reelCount; r++) {
            queues[r] = new LinkedList<>();
            for (int i = 0; i <= lineCount; i++) {
                symbols[r][i] = randomSymbol();
                cells[r][i] = new Image(null, Scaling.fit);
                addActor(cells[r][i]);
            }
            placeReel(r);
        }
    }

    /**
     * Reel r rolls steps + r * reelDelay * stepsPerSecond random symbols, then the rows of
     * reels[r] (top first), at stepsPerSecond symbols a second, so the reels stop one after
     * another reelDelay seconds apart.
     */
    public void spin(int steps, int stepsPerSecond, float reelDelay, byte[][] reels) {
        this.stepsPerSecond = stepsPerSecond;
        for (int r = 0; r < reelCount; r++) {
            LinkedList<Byte> queue = queues[r];
            queue.clear();
            int n = steps + Math.round(r * reelDelay * stepsPerSecond);
            for (int i = 0; i < n; i++) {
                queue.add(randomSymbol());
            }
            // The bottom row rolls in first; one more symbol ends up hidden above the top row.
            for (int k = lineCount - 1; k >= 0; k--) {
                queue.add(reels[r][k]);
            }
            queue.add(randomSymbol());
        }
    }

    /** Shows the rows of each reel at once (quick spin). */
    public void setSymbols(byte[][] reels) {
        for (int r = 0; r < reelCount; r++) {
            queues[r].clear();
            shifts[r] = 0;
            for (int k = 0; k < lineCount; k++) {
                symbols[r][k + 1] = reels[r][k];
            }
            placeReel(r);
        }
    }

    /** Blinks the symbols of a winning line, given its row on each reel. */
    public void highlight(byte[] rows) {
        for (int r = 0; r < reelCount; r++) {
            cells[r][rows[r] + 1].addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0.3f, 0.2f), Actions.alpha(1, 0.2f))));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (int r = 0; r < reelCount; r++) {
            LinkedList<Byte> queue = queues[r];
            if (queue.isEmpty()) {
                continue;
            }
            shifts[r] += delta * stepsPerSecond;
            while (shifts[r] >= 1 && !queue.isEmpty()) {
                shifts[r] -= 1;
                System.arraycopy(symbols[r], 0, symbols[r], 1, lineCount);
                symbols[r][0] = queue.poll();
            }
            if (queue.isEmpty()) {
                shifts[r] = 0;
            }
            placeReel(r);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        for (int r = 0; r < reelCount; r++) {
            placeReel(r);
        }
    }

    private void placeReel(int r) {
        float hSpace = slotPanel.getMachineHSpace();
        float vSpace = slotPanel.getMachineVSpace();
        float x = getWidth() / 2 + (r - (reelCount - 1) / 2f) * hSpace;
        for (int i = 0; i <= lineCount; i++) {
            Image cell = cells[r][i];
            cell.setDrawable(getSymbolDrawable(symbols[r][i]));
            cell.setSize(hSpace, vSpace);
            cell.setPosition(x, getHeight() / 2 + ((lineCount - 1) / 2f - (i - 1) - shifts[r]) * vSpace, Align.center);
        }
    }

    private Drawable getSymbolDrawable(byte symbol) {
        if (symbolDrawables[symbol] == null) {
            symbolDrawables[symbol] = slotPanel.getDrawable("symbol@" + symbol);
        }
        return symbolDrawables[symbol];
    }

    private byte randomSymbol() {
        return (byte) MathUtils.random(slotPanel.getNumOfSprite() - 1);
    }
}
