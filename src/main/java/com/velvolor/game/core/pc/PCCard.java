package com.velvolor.game.core.pc;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * One playing card: a face (or the back when closed) that flips, rises when selected and slides to
 * the target that its card line gives it. targetX/targetY are the card's centre in the line.
 */
public class PCCard extends Image {
    public static final byte STATE_UP = 1;

    private final PCCardSprite cs;
    private byte id;
    private boolean open;
    private byte state;
    private boolean focused, highlight;
    private Action move;
    public boolean flying;
    public float targetX, targetY;

    public PCCard(PCCardSprite cs, byte id, boolean open) {
        super(open ? cs.getDrawables()[id] : cs.getBackDrawable());
        this.cs = cs;
        this.id = id;
        this.open = open;
        setSize(cs.w, cs.h);
        setOrigin(Align.center);
    }

    public byte getId() {
        return id;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * With animate, the card turns edge-on, shows the new face and turns back.
     */
    public void changeFace(byte id, boolean open, boolean animate) {
        this.id = id;
        this.open = open;
        Runnable apply = () -> setDrawable(this.open ? cs.getDrawables()[this.id] : cs.getBackDrawable());
        if (!animate) {
            apply.run();
            return;
        }
        addAction(Actions.sequence(Actions.scaleTo(0, getScaleY(), 0.12f), Actions.run(apply), Actions.scaleTo(1, 1, 0.12f)));
    }

    public byte getState() {
        return state;
    }

    /**
     * A raised card (STATE_UP) sits a fifth of its height above its target.
     */
    public void setState(byte state) {
        this.state = state;
        if (!flying) animateReturn(0.1f);
    }

    /**
     * Marks a suggested card.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
        updateColor();
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        updateColor();
    }

    private void updateColor() {
        if (highlight) setColor(1, 0.85f, 0.4f, 1);
        else if (focused) setColor(0.7f, 1, 0.7f, 1);
        else setColor(1, 1, 1, 1);
    }

    /**
     * Slides the card to its target at scale 1; 0 places it at once.
     */
    public void animateReturn(float duration) {
        float x = targetX - getWidth() / 2, y = targetY - getHeight() / 2 + (state == STATE_UP ? getHeight() / 5 : 0);
        if (move != null) removeAction(move);
        move = null;
        if (duration <= 0) {
            flying = false;
            setPosition(x, y);
            setScale(1);
            return;
        }
        flying = true;
        move = Actions.sequence(Actions.parallel(Actions.moveTo(x, y, duration), Actions.scaleTo(1, 1, duration)),
                Actions.run(() -> flying = false));
        addAction(move);
    }
}
