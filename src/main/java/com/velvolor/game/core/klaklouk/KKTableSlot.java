package com.velvolor.game.core.klaklouk;

import com.velvolor.game.core.TableSlotBase;

/**
 * A seat at the dice table. Its bets go on the board, not in front of the seat, so it is the
 * common seat as it is: the player, the sit-down/invite button, the turn ring and the seat
 * effects.
 */
public class KKTableSlot extends TableSlotBase {
    public KKTableSlot(byte id) {
        super(id);
    }
}
