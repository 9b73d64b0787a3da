/*
 * Lays out each card line of a Lieng player's card slot. It scales the line to the extra-small
 * card size, places it beside the player or centres it according to the slot's placement code,
 * sets its spacing and configures how it collapses.
 */
package com.velvolor.game.core.playingcard.lieng;

import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

public class LiengCardSlot extends PCCardSlot {

    public LiengCardSlot(PCCardSprite cs, byte lineCount, boolean threeLines, boolean hideLineIfMPreset) {
        super(cs, lineCount, threeLines, hideLineIfMPreset);
    }

    @Override
    protected void applyPosition(byte n, PCCardLine line) {
        line.setScale(cs.xsScale);
        addActor(line);
        // Placements "tl", "lt", "lb" and "bl" shift the line right by the player half-width plus
        // one small card width plus 16. The "tr" group mirrors that to the left, any other
        // placement uses x 0, and every case uses y 8.
        switch (getPlacement()) {
            case "tl":
            case "lt":
            case "lb":
            case "bl":
                line.setPosition(PlayerImpl.expectedHW + cs.xsW + 16, 8);
                break;
            case "tr":
            case "rt":
            case "rb":
            case "br":
                line.setPosition(-(PlayerImpl.expectedHW + cs.xsW + 16), 8);
                break;
            default:
                line.setPosition(0, 8);
        }
        // Placement "c" passes zeros where every other placement passes the card width cs.w.
        switch (getPlacement()) {
            case "c":
                line.update(false, 0, 0, 0, 0, 1);
                break;
            default:
                line.update(false, cs.w, 0, cs.w, 0, 1);
        }
        line.initExpandAndCollapse().setCollapseSize(cs.hw / 4, 0).setCollapseDisplayCardCount(false);
        // Only "bl" collapses to sScale; every other placement collapses to xsScale.
        if (getPlacement().equals("bl")) {
            line.setCollapseScale(cs.sScale);
        } else {
            line.setCollapseScale(cs.xsScale);
        }
    }
}
