package com.velvolor.game.core.pc;

import com.velvolor.game.core.TableSlotBase;

/**
 * A seat of a card table: the seat with its player, and the seat's card slot laid out for the
 * seat's placement.
 */
public class PCTableSlot extends TableSlotBase {
    private final PCCardSlot cardSlot;

    public PCTableSlot(byte id, PCCardSlot cardSlot) {
        super(id);
        this.cardSlot = cardSlot;
        addActor(cardSlot);
    }

    public PCCardSlot getCardSlot() {
        return cardSlot;
    }

    /**
     * The card lines are laid out first: the point label and the bet may be placed by them.
     */
    @Override
    public void setPlacement(String placement) {
        cardSlot.setPlacement(placement);
        super.setPlacement(placement);
    }
}
