package com.velvolor.game.core.playingcard.poker;

import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Card slot of the poker table: a seat's two cards beside its avatar, small at the own seat ("b")
 * and tiny elsewhere, with the name of the seat's best hand under them; at the centre ("c") the
 * deck (line 0) and the board (line 1).
 */
public class PokerCardSlot extends PCCardSlot {

    public PokerCardSlot(PCCardSprite cs, byte lineCount, boolean faceUp, boolean previewMode) {
        super(cs, lineCount, faceUp, previewMode);
    }

    @Override
    protected void applyPosition(byte n, PCCardLine line) {
        addActor(line);
        switch (placement) {
            case "c":
                line.setScale(n == 0 ? cs.xxsScale : cs.sScale);
                line.setPosition(0, n == 0 ? 200 : 24);
                line.update(false, n == 0 ? 0 : cs.w * 5, 0, n == 0 ? 0 : cs.w * 1.05f, 0, 1);
                break;
            case "b":
                line.setScale(cs.sScale);
                line.setPosition(PlayerImpl.expectedHW + cs.sHW * 2 + 8, 0);
                line.update(false, cs.w, 0, cs.w, 0, 1);
                break;
            default:
                line.setScale(cs.xsScale);
                line.setPosition((placement.endsWith("r") ? -1 : 1) * (PlayerImpl.expectedHW + cs.xsW + 8), 0);
                line.update(false, cs.w, 0, cs.w, 0, 1);
        }
        line.setTitleY(-(cs.hh - 1));
    }

    /**
     * Shows the seat's best hand under its cards; null removes it.
     */
    public void setBandName(String name) {
        getLines().getFirst().setTitle(name == null ? null : new VisLabel(name, "card_line_title"));
    }
}
