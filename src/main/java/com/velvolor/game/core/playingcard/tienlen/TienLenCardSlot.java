package com.velvolor.game.core.playingcard.tienlen;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

/**
 * Card slot of the tien len table: the own hand spread at normal scale right of the avatar, the
 * other hands as piles showing their card count beside the avatar, and at the centre the played
 * combinations, each on its own line, the later ones on top, over the pile of cleared cards.
 */
public class TienLenCardSlot extends PCCardSlot {

    public TienLenCardSlot(PCCardSprite cs, byte lineCount, boolean faceUp, boolean previewMode) {
        super(cs, lineCount, faceUp, previewMode);
    }

    @Override
    protected void applyPosition(byte n, PCCardLine line) {
        addActor(line);
        switch (placement) {
            case "b":
                line.setScale(cs.nScale);
                line.setPosition(PlayerImpl.expectedHW + cs.hw * cs.nScale + 8, 0);
                line.update(false, GU.clientWidth() * .6f / cs.nScale, 0, cs.w * .75f, 0, Align.left);
                break;
            case "c":
                // line 0 is the pile of cleared cards; each combination lands a little apart from
                // the one before
                line.setScale(cs.sScale);
                line.setPosition((n % 3 - 1) * 24, (n % 2) * 16 - 8);
                line.update(false, n == 0 ? 0 : cs.w * 8, 0, cs.w * .6f, 0, Align.center);
                break;
            default:
                boolean right = placement.equals("r");
                line.setScale(cs.sScale);
                line.setPosition((right ? -1 : 1) * (PlayerImpl.expectedHW + cs.sHW + 8), 0);
                line.update(right, 0, 0, 0, 0, right ? Align.right : Align.left, right);
                line.initExpandAndCollapse().setExpandSize(cs.hw * 7, 0).setCollapseDisplayCardCount(true);
        }
    }
}
