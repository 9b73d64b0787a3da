/*
 * Places each card line of a seat or of the centre by the slot's placement code and by whether
 * GU.landscapeMode() is true. applyPosition scales the line by cs.sScale, sets its title y to
 * -(cs.hh - 1) and adds it as a child. It then picks an offset and an update call for the
 * placement. All seat lines pass w = 4 * cs.hw and cs.w as the second and fourth update arguments.
 */
package com.velvolor.game.core.playingcard.xito;

import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCCardSprite;
import com.velvolor.game.ui.PlayerImpl;

/**
 * Card slot layout of the Xi To table.
 */
public class XiToCardSlot extends PCCardSlot {

	/**
	 * Passes all arguments to PCCardSlot unchanged.
	 */
	public XiToCardSlot(PCCardSprite p_cSprite, byte p_cardLineCount, boolean p_multiPlayer, boolean p_previewMode) {
		super(p_cSprite, p_cardLineCount, p_multiPlayer, p_previewMode);
	}
	
	@Override
	protected void applyPosition(byte p_lineIndex, PCCardLine cLine) {
		String placement = getPlacement();
        
        cLine.setScale(cs.sScale);
		cLine.setTitleY(-(cs.hh - 1));
		
		addActor(cLine);
		
        float w = (cs.hw * 4);
        // A placement outside these cases is scaled and added but keeps its position.
        switch (placement) {
        	case "c":
        		cLine.setPosition(0, (p_lineIndex == 0)? 0 : (!GU.landscapeMode()? cs.h - 12 : 16));
        		if (p_lineIndex == 0) {
        			cLine.update(false, 0, 0, 0, 0, 1);
        		} else {
        			cLine.update(false, cs.w * (!GU.landscapeMode()? 3 : 4), 0, cs.w, 0, 1);
        		}
        		break;
        	case "r": case "tr": case "br":
        		if (GU.landscapeMode()) {
        			// Right-side seats in landscape are shifted left by cs.sHW + w * cs.sScale,
        			// and the left-side case mirrors this to the right.
        			cLine.setPosition(-(cs.sHW + w * cs.sScale), 16);
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		} else {
        			cLine.setPosition(-(PlayerImpl.expectedHW), -(PlayerImpl.expectedHH + cs.sHH + 20));
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		}
        		break;
        	case "b": 
        		if (GU.landscapeMode()) {
        			// Bottom and top seats in landscape are mirrored, shifted 16 + expectedHW +
        			// w/2 sideways and 40 vertically in opposite directions.
        			cLine.setPosition(16 + PlayerImpl.expectedHW + w/2, 40);
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		} else {
        			cLine.setPosition(0, (PlayerImpl.expectedHH + cs.sHH + 20));
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		}
                break;
        	case "l": case "tl": case "bl": 
        		if (GU.landscapeMode()) {
					cLine.setPosition(w * cs.sScale + cs.sHW, 16);
					cLine.update(false, (float)(w), 0, cs.w, 0, 1);
        		} else {
        			cLine.setPosition(PlayerImpl.expectedHW, -(PlayerImpl.expectedHH + cs.sHH + 20));
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		}
                break;
        	case "t":
        		if (GU.landscapeMode()) {
        			cLine.setPosition(-(16 + PlayerImpl.expectedHW + w/2), -40);
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		} else {
        			cLine.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 20));
        			cLine.update(false, w, 0, cs.w, 0, 1);
        		}
        		break;
    	}
	}
	
}
