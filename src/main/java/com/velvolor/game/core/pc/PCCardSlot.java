package com.velvolor.game.core.pc;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.ui.PlayerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The card lines of one seat (or of the table centre, placement "c") and the seat's icons. Each
 * game lays the lines out for a placement in applyPosition; the default puts them in rows beside
 * the avatar. Lines added past the first lineCount (played combinations at the centre) go when the
 * cards are cleared.
 */
public class PCCardSlot extends Group {
    protected final PCCardSprite cs;
    protected String placement;
    private final LinkedList<PCCardLine> lines = new LinkedList<>();
    private final byte lineCount;
    private final boolean faceUp;
    private final Map<Byte, Image> icons = new HashMap<>();

    /**
     * faceUp keeps the faces of cards that fold; in preview mode (a replay) the cards take no
     * touch.
     */
    public PCCardSlot(PCCardSprite cs, byte lineCount, boolean faceUp, boolean previewMode) {
        this.cs = cs;
        this.lineCount = lineCount;
        this.faceUp = faceUp;
        for (int i = 0; i < lineCount; i++) lines.add(new PCCardLine(cs));
        if (previewMode) setTouchable(Touchable.disabled);
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
        reposition();
    }

    public void reposition() {
        if (placement == null) return;
        byte i = 0;
        for (PCCardLine line : lines) applyPosition(i++, line);
        for (PCCardLine line : lines) line.zIndex = line.getZIndex();
    }

    /**
     * Sets the line's scale, adds it and places it: the seat's own cards ("b") at normal scale,
     * others small; rows beside the avatar, on the side away from the screen edge, and centred at
     * the table centre.
     */
    protected void applyPosition(byte index, PCCardLine line) {
        boolean own = placement.equals("b");
        float scale = own ? cs.nScale : cs.sScale;
        int side = placement.equals("c") ? 0 : placement.contains("r") ? -1 : 1;
        line.setScale(scale);
        addActor(line);
        float y = ((lines.size() - 1) / 2f - index) * cs.h * scale * .6f;
        line.setPosition(side * (PlayerImpl.expectedHW + cs.hw * scale + 8), y);
        line.update(side < 0, cs.w * 6, 0, own ? cs.w * .6f : cs.hw, 0, side > 0 ? Align.left : side < 0 ? Align.right : Align.center);
    }

    public LinkedList<PCCardLine> getLines() {
        return lines;
    }

    public PCCardLine getCardLine(byte index) {
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    public PCCardLine addLine() {
        PCCardLine line = new PCCardLine(cs);
        lines.add(line);
        if (placement != null) applyPosition((byte) (lines.size() - 1), line);
        return line;
    }

    public PCCard findCard(byte id) {
        for (PCCardLine line : lines) {
            PCCard card = line.findCard(id);
            if (card != null) return card;
        }
        return null;
    }

    public void clearCards() {
        while (lines.size() > lineCount) lines.removeLast().remove();
        for (PCCardLine line : lines) line.clearCards();
    }

    /**
     * Index 0 is the seat's status icon (fold, grade...), on its first line; index 1 its last action
     * (raise, call, check), half a card higher. null clears the index.
     */
    public void setIcon(String drawable, byte index, boolean animate) {
        Image old = icons.remove(index);
        if (old != null) old.remove();
        if (drawable == null) return;
        Image icon = new Image(GU.getDrawable(drawable));
        icon.setOrigin(Align.center);
        PCCardLine line = lines.getFirst();
        icon.setPosition(line.getX(), line.getY() + index * cs.hh * line.getScaleY(), Align.center);
        if (animate) {
            icon.setScale(0);
            icon.addAction(Actions.scaleTo(1, 1, .3f));
        }
        icons.put(index, icon);
        addActor(icon);
    }

    /**
     * Flies every card of the seat into the target line (a pile at the centre), closing them
     * unless the slot keeps faces up.
     */
    public void animateFold(PCCardLine target) {
        for (PCCardLine line : lines) {
            for (PCCard card : new ArrayList<>(line.getCards())) {
                card.setState((byte) 0);
                target.prepareAdd(card);
                target.doAdd(card, -1, false);
                if (!faceUp && card.isOpen()) card.changeFace(card.getId(), false, true);
            }
        }
        target.alignElements(true);
    }
}
