/*
 * Gives a chuong seat's card slot a side-bet area and two side-bet buttons, one for the table rate
 * and one for twice the rate. Each button sends a side bet for the id of the table slot that holds
 * this card slot, and hands removeSideBetButtons to sendSideBet as its callback. reposition places
 * both buttons and the side-bet area around the first card line. applyPosition scales each card
 * line and shifts it sideways, away from the side of the seat it sits on.
 */
package com.velvolor.game.core.playingcard.chuong;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.StringUtil;

import java.util.Collections;

public class ChuongCardSlot extends PCCardSlot {
	
	public BetSlot sideBetSlot;

	public Button sideBetButton;

	public Button sideBetButtonX2;

	public ChuongCardSlot(GameTable tbl, PCCardSprite cs, byte numberOfLine, boolean expandable, boolean collapsable)
	{
		super(cs, numberOfLine, expandable, collapsable);
		
		// One method reference is shared by both buttons, so either bet hands over the same
		// callback, and that callback removes both buttons.
		Callback cb = this::removeSideBetButtons;
		
		sideBetSlot = new BetSlot();
		// The parent is cast to PCTableSlot only when the button is clicked, so this slot must be
		// inside a PCTableSlot by then.
		sideBetButton = UI.createTextButton(StringUtil.formatShortMoney(tbl.rate), "btn_coin_stack", () -> {
			tbl.sendSideBet(
					Collections.singletonList(((PCTableSlot) getParent()).getId()), 
					tbl.rate,
					cb);
		});
		// Transform plus a centred origin make any scale or rotate action on the button pivot
		// around its middle.
		sideBetButton.setTransform(true);
		sideBetButton.setOrigin(Align.center);
		
		sideBetButtonX2 = UI.createTextButton(StringUtil.formatShortMoney(tbl.rate * 2), "btn_coin_stack", () -> {
			tbl.sendSideBet(
					Collections.singletonList(((PCTableSlot) getParent()).getId()), 
					tbl.rate * 2,
					cb);
		});
		sideBetButtonX2.setTransform(true);
		sideBetButtonX2.setOrigin(Align.center);
	}
	
	public void removeSideBetButtons() {
		// Running actions are cleared before removal so that no animation keeps driving a button
		// that has left the stage.
		sideBetButton.clearActions();
		sideBetButtonX2.clearActions();
		sideBetButton.remove();
		sideBetButtonX2.remove();
	}
	
	@Override
	public void reposition() {
		super.reposition();
		final PCCardLine line = getLines().getFirst();

		// The two buttons sit 36 px either side of the first line's point, level with it.
		sideBetButton.setPosition(line.getX() - 36, line.getY() + 0, Align.center);
		
		sideBetButtonX2.setPosition(line.getX() + 36, line.getY() + 0, Align.center);
		
		// The area sits half a small card height plus a 4 px gap below the line; for placement "b"
		// the sign flips and it sits above.
		float offsetY = -(this.cs.sHH + 4);

		if (this.getPlacement().equals("b")) {
			offsetY = -offsetY;
		}

		sideBetSlot.setPosition(line.getX(), line.getY() + offsetY, Align.center);
		// The area is added again on every reposition and then brought to the front so it draws
		// over the card lines.
		addActor(sideBetSlot);
		sideBetSlot.toFront();
	}
	
	@Override
	protected void applyPosition(byte idx, PCCardLine pcl) 
	{
		String placement = this.getPlacement();
		pcl.setScale(cs.xsScale);

		addActor(pcl);
		
		float ofsX = 0;

		// Left-side seats push the line right and right-side seats push it left, by the expected
		// half width plus an extra-small card width plus 16 px. Any other placement, such as "c",
		// keeps an x offset of 0.
		switch (placement) {
		case "bl":
		case "lb":
		case "lt":
		case "tl":
			ofsX =  +(PlayerImpl.expectedHW + cs.xsW + 16);
			break;

		case "br":
		case "rb":
		case "rt":
		case "tr":
			ofsX =  -(PlayerImpl.expectedHW + cs.xsW + 16);
			break;
		}

		pcl.setPosition(ofsX, 8);

		switch (placement) {

		case "c":
			// The centre line gets zero for every spacing argument, while seat lines get the card
			// width in the second and fourth arguments.
			pcl.update(false, 0, 0, 0, 0, 1);
			break;

		default:
			pcl.update(false, cs.w, 0, cs.w, 0, 1);
			break;
		}

		// The collapse size is a quarter of cs.hw; for example, an hw of 60 collapses to 15. The
		// card count is not shown when collapsed.
		pcl.initExpandAndCollapse().setCollapseSize(cs.hw/4, 0).setCollapseDisplayCardCount(false);
		
		// Only the bottom-left seat collapses at the small scale; every other seat uses the
		// extra-small scale.
		if (placement.equals("bl")) {
			pcl.setCollapseScale(cs.sScale);
		} else {
			pcl.setCollapseScale(cs.xsScale);
		}
		
	}

}
