package com.velvolor.game.core.pc;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;

/**
 * A row of cards around the line's origin. update gives the layout: the cards' centres spread over
 * at most maxW x maxH, at most maxStep apart, aligned left, right or centred on the origin, and in
 * reverse order when asked. A line can also be collapsed (for example into a pile showing its card
 * count) and expanded, each with its own size and scale, and carries an optional title.
 */
public class PCCardLine extends Group {
    private static final int AS_UPDATED = 0, COLLAPSED = 1, EXPANDED = 2;

    protected final PCCardSprite cs;
    private final LinkedList<PCCard> cards = new LinkedList<>();
    private boolean reverse, zReversed;
    private float maxW, maxH, maxStepX, maxStepY;
    private int align = Align.center;

    private int mode = AS_UPDATED;
    private boolean expandable;
    private float collapseW, collapseH, expandW, expandH, collapseScale, expandScale;
    private boolean collapseDisplayCardCount;
    private VisLabel countLabel;

    private Actor title;
    private float titleY;
    int zIndex = -1;

    public PCCardLine(PCCardSprite cs) {
        this.cs = cs;
    }

    public void update(boolean reverse, float maxW, float maxH, float maxStepX, float maxStepY, int align) {
        update(reverse, maxW, maxH, maxStepX, maxStepY, align, false);
    }

    /**
     * zReversed draws each card under the one before it, so in a reversed line every card keeps its
     * top left corner in sight.
     */
    public void update(boolean reverse, float maxW, float maxH, float maxStepX, float maxStepY, int align, boolean zReversed) {
        this.reverse = reverse;
        this.maxW = maxW;
        this.maxH = maxH;
        this.maxStepX = maxStepX;
        this.maxStepY = maxStepY;
        this.align = align;
        this.zReversed = zReversed;
        alignElements(false);
    }

    /**
     * Lets the line expand and collapse (without it both do nothing). Both sizes and scales start as
     * the current ones; the collapsed or expanded state is kept.
     */
    public PCCardLine initExpandAndCollapse() {
        expandable = true;
        collapseW = expandW = maxW;
        collapseH = expandH = maxH;
        collapseScale = expandScale = getScaleX();
        return this;
    }

    public PCCardLine setCollapseSize(float w, float h) {
        collapseW = w;
        collapseH = h;
        return this;
    }

    public PCCardLine setExpandSize(float w, float h) {
        expandW = w;
        expandH = h;
        return this;
    }

    public PCCardLine setCollapseDisplayCardCount(boolean display) {
        collapseDisplayCardCount = display;
        return this;
    }

    public PCCardLine setCollapseScale(float scale) {
        collapseScale = scale;
        if (mode == COLLAPSED) setScale(scale);
        return this;
    }

    public void expand() {
        changeMode(EXPANDED, expandScale);
    }

    public void collapse() {
        changeMode(COLLAPSED, collapseScale);
    }

    private void changeMode(int mode, float scale) {
        if (!expandable) return;
        this.mode = mode;
        addAction(Actions.scaleTo(scale, scale, PCTable.moveDuration));
        alignElements(true);
    }

    public void setTitle(Actor title) {
        if (this.title != null) this.title.remove();
        this.title = title;
        if (title != null) {
            addActor(title);
            alignElements(false);
        }
    }

    public void setTitleY(float titleY) {
        this.titleY = titleY;
    }

    public LinkedList<PCCard> getCards() {
        return cards;
    }

    public PCCard findCard(byte id) {
        for (PCCard card : cards) {
            if (card.getId() == id) return card;
        }
        return null;
    }

    /**
     * index -1 (or past the end) appends. With animate the cards slide to their new places;
     * otherwise only their targets are set.
     */
    public void addCard(PCCard card, int index, boolean animate) {
        if (index < 0 || index > cards.size()) index = cards.size();
        cards.add(index, card);
        addActor(card);
        alignElements(animate);
    }

    public void removeCard(PCCard card) {
        cards.remove(card);
        card.remove();
        alignElements(false);
    }

    public void clearCards() {
        for (PCCard card : cards) card.remove();
        cards.clear();
        alignElements(false);
    }

    /**
     * Takes the card from its line into this one, keeping where and how big it looks on stage, so
     * that doAdd can slide it to its place here.
     */
    public void prepareAdd(PCCard card) {
        Group parent = card.getParent();
        if (parent == null) return;
        Vector2 p = card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() / 2));
        float scale = stageScale(card);
        if (parent instanceof PCCardLine) ((PCCardLine) parent).removeCard(card);
        else card.remove();
        float lineScale = stageScale(this);
        // a line shrunk to nothing has no place to keep
        if (lineScale == 0) return;
        stageToLocalCoordinates(p);
        card.setPosition(p.x, p.y, Align.center);
        card.setScale(scale / lineScale);
    }

    public void doAdd(PCCard card, int index, boolean animate) {
        addCard(card, index, animate);
    }

    private static float stageScale(Actor actor) {
        float scale = 1;
        for (; actor != null; actor = actor.getParent()) scale *= actor.getScaleX();
        return scale;
    }

    /**
     * Gives the line these cards: present cards change face, missing ones are added and extra ones
     * removed.
     */
    public void setCardIds(byte[] ids, boolean open, boolean animate) {
        while (cards.size() > ids.length) removeCard(cards.getLast());
        for (int i = 0; i < ids.length; i++) {
            if (i < cards.size()) cards.get(i).changeFace(ids[i], open, animate);
            else addCard(cs.createCard(ids[i], open), -1, false);
        }
        alignElements(false);
        animateReturn(animate ? PCTable.moveDuration : 0);
    }

    public void changeCardIndex(int from, int to, boolean animate) {
        if (from < 0 || from >= cards.size()) return;
        PCCard card = cards.remove(from);
        cards.add(Math.max(0, Math.min(to, cards.size())), card);
        alignElements(animate);
    }

    /**
     * Lowers the raised cards.
     */
    public void clearCardState() {
        for (PCCard card : cards) {
            if (card.getState() != 0) card.setState((byte) 0);
        }
    }

    /**
     * A collapsed line that shows its card count shows only its top card.
     */
    public void updateCardVisibility(boolean visible) {
        boolean topOnly = mode == COLLAPSED && collapseDisplayCardCount;
        for (PCCard card : cards) card.setVisible(visible && (!topOnly || card == cards.getLast()));
    }

    public void setCardsColor(float r, float g, float b, float a) {
        for (PCCard card : cards) card.setColor(r, g, b, a);
    }

    /**
     * Sets each card's target (and the drawing order, title and card count); with animate the
     * cards slide there.
     */
    public void alignElements(boolean animate) {
        float w = mode == COLLAPSED ? collapseW : mode == EXPANDED ? expandW : maxW;
        float h = mode == COLLAPSED ? collapseH : mode == EXPANDED ? expandH : maxH;
        int n = cards.size();
        float stepX = n > 1 ? Math.min(maxStepX, w / (n - 1)) : 0;
        float stepY = n > 1 ? Math.min(maxStepY, h / (n - 1)) : 0;
        float spanX = stepX * (n - 1), spanY = stepY * (n - 1);
        float x0 = (align & Align.left) != 0 ? 0 : (align & Align.right) != 0 ? -spanX : -spanX / 2;
        float y0 = (align & Align.bottom) != 0 ? 0 : (align & Align.top) != 0 ? -spanY : -spanY / 2;
        int i = 0;
        for (PCCard card : cards) {
            int k = reverse ? n - 1 - i : i;
            card.targetX = x0 + k * stepX;
            card.targetY = y0 + spanY - k * stepY;
            card.setZIndex(zReversed ? 0 : i);
            i++;
        }
        if (title != null) {
            title.setPosition(x0 + spanX / 2, titleY, Align.center);
            title.toFront();
        }
        if (mode == COLLAPSED && collapseDisplayCardCount && n > 0) {
            if (countLabel == null) countLabel = new VisLabel("", "large");
            countLabel.setText(String.valueOf(n));
            countLabel.pack();
            countLabel.setPosition(x0 + spanX / 2, y0 + spanY / 2, Align.center);
            addActor(countLabel);
        } else if (countLabel != null) {
            countLabel.remove();
        }
        if (animate) animateReturn(PCTable.moveDuration);
    }

    public void animateReturn(float duration) {
        for (PCCard card : cards) card.animateReturn(duration);
    }

    /**
     * Puts the line back at its place among the card slot's lines, and its cards in order.
     */
    public void resetZIndex() {
        if (zIndex >= 0 && getParent() != null) setZIndex(zIndex);
        alignElements(false);
    }
}
