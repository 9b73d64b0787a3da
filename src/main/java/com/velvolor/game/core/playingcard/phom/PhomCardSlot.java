package com.velvolor.game.core.playingcard.phom;

import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

public class PhomCardSlot extends PCCardSlot {

    public PhomCardSlot(PCCardSprite sprite, byte lineCount, boolean threeLines, boolean hideLineIfMPreset) {
        super(sprite, lineCount, threeLines, hideLineIfMPreset);
    }

    @Override
    protected void applyPosition(byte n, PCCardLine line) {
        line.setScale(placement != null && placement.equals("b") && n == 0 ? cs.nScale : cs.sScale);
        if (placement.equals("b")) {
            // Inserting at index 0 draws each newly added line beneath the lines already added.
            addActorAt(0, line);
            // slx is one third of the width beyond the app's minimum; for example, 1500 wide with
            // a minimum of 1200 gives 100.
            float slx = (GU.clientWidth() - GU.getApp().getMinW()) / 3;
            if (n == 3) {
                line.update(false, 5 * cs.hw, 0, 0 + cs.hw + 16, 0, 1);
            } else {
                line.update(false, 2 * slx + GU.getApp().getMinW() * .72f, 0, n == 0 ? cs.w : 0 + cs.hw + 16, 0, 8);
            }
            line.initExpandAndCollapse();
            line.setPosition(n != 3 ? (PlayerImpl.expectedHW + cs.hw)
                    : GU.getApp().getMinW() / 2 + slx - PlayerImpl.expectedHW - 8, (byte) (n == 1 ? 2 : n) * cs.h * .30f - 12);
        } else {
            // Other placements insert at index n, so child order follows line order.
            addActorAt(n, line);
            switch (placement) {
                case "l":
                    if (n == 0) {
                        line.setPosition(0 + cs.sHW + PlayerImpl.expectedHW, 0);
                        line.update(false, 0, 0, 0, 0, 1, false);
                        line.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
                    } else {
                        line.setPosition(-(PlayerImpl.expectedHW - cs.sHW), -(PlayerImpl.expectedHH + cs.sHH) - (n - 1) * 24);
                        line.update(false, cs.hw * 7, 0, 0 + cs.hw + 16, 0, 8);
                        line.initExpandAndCollapse();
                    }
                    break;
                case "r":
                    if (n == 0) {
                        // "r" mirrors the "l" x offsets and passes true as update's first
                        // argument.
                        line.setPosition(-(0 + cs.sHW + PlayerImpl.expectedHW), 0);
                        line.update(true, 0, 0, 0, 0, 1, true);
                        line.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
                    } else {
                        line.setPosition(0 + PlayerImpl.expectedHW - cs.sHW, -(PlayerImpl.expectedHH + cs.sHH) - (n - 1) * 24);
                        line.update(true, cs.hw * 7, 0, 0 + cs.hw + 16, 0, 16);
                        line.initExpandAndCollapse();
                    }
                    break;
                case "t":
                    if (n == 0) {
                        line.setPosition(0 + cs.sHW + PlayerImpl.expectedHW, 0);
                        line.update(false, 0, 0, 0, 0, 1, true);
                        line.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
                    } else {
                        line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH) - (n - 1) * 24);
                        line.update(false, cs.hw * 7, 0, 0 + cs.hw + 16, 0, 1);
                        line.initExpandAndCollapse();
                    }
                    break;
                case "c":
                    if (n == 0) {
                        line.setPosition(0, 0);
                        line.update(false, 0, 0, 0, 0, 1, true);
                        line.initExpandAndCollapse();
                    }
                    break;
            }
        }
    }

}
