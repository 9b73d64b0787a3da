package com.velvolor.game.core.playingcard.catte;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

public class CatteCardSlot extends PCCardSlot {

    public CatteCardSlot(PCCardSprite cs, byte owner, boolean faceUp, boolean showState) {
        super(cs, owner, faceUp, showState);
    }

    @Override
    protected void applyPosition(byte line, PCCardLine cl) {
        final String placement = getPlacement();
        cl.setScale(line == 0 && !placement.equals("b") ? 0 : cs.sScale);
        // Bottom, top and centre lines are inserted at child index 0, so they are drawn beneath
        // previously added children; lines of side seats are appended and drawn on top.
        if (placement == null || placement.equals("b") || placement.equals("t") || placement.equals("c"))
            addActorAt(0, cl);
        else
            addActor(cl);

        switch (placement) {
            case "c":
                cl.setPosition(0, 0);
                cl.update(false, 0, 0, 0, 0, Align.center);
                break;
            case "b":
                if (line == 0) {
                    cl.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
                    cl.update(false, cs.hw * 10, 0, cs.w, 0, Align.left);
                } else if (line == 1) {
                    if (GU.landscapeMode())
                        cl.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0);
                    else
                        cl.setPosition(GU.clientWidth() - (PlayerImpl.expectedHW + cs.sHW + 16 + (GU.clientWidth() - 640) / 2), 72);
                    cl.update(true, cs.hw * 5, 0, cs.w, 0, Align.right);
                } else {
                    cl.setPosition(PlayerImpl.expectedHW + cs.sHW, 72);
                    cl.update(false, cs.hw * 4, 0, cs.w, 0, Align.left);
                }
                break;
            case "t":
                if (line == 0) {
                    cl.setPosition(0, 0);
                    cl.update(false, 0, 0, 0, 0, Align.center);
                } else if (line == 1) {
                    cl.setPosition(PlayerImpl.expectedHW + cs.sHW, 0);
                    cl.update(false, cs.hw * 5, 0, cs.w, 0, Align.left);
                } else {
                    cl.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0);
                    cl.update(true, cs.hw * 5, 0, cs.w, 0, Align.right);
                }
                break;

            case "l":
            case "tl":
            case "bl":
                if (line == 0) {
                    cl.setPosition(0, 0);
                    cl.update(false, 0, 0, 0, 0, Align.center);
                } else {
                    cl.setPosition(PlayerImpl.expectedHW + cs.sHW, (1 - line) * 48);
                    cl.update(false, cs.hw * 3, 0, cs.w, 0, Align.left);
                }
                break;

            case "r":
            case "tr":
            case "br":
                if (line == 0) {
                    cl.setPosition(0, 0);
                    cl.update(false, 0, 0, 0, 0, Align.center);
                } else {
                    // Right-side seats mirror the left-side layout, so their lines extend to the
                    // left of the avatar and are right-aligned.
                    cl.setPosition(-(PlayerImpl.expectedHW + cs.sHW), (1 - line) * 48);
                    cl.update(true, cs.hw * 3, 0, cs.w, 0, Align.right);
                }
                break;
        }

    }
}
