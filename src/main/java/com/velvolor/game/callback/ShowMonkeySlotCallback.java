/*
 * Opens the monkey slot as a Slot5x3Dialog through GU.showDialog rather than NakedDialog. The
 * anonymous dialog's only change is that createSlotPanel returns a new MonkeySlotPanel.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.core.slot.Slot5x3Dialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.MonkeySlotPanel;

/**
 * Opens the monkey slot (5x3) full-screen on its MonkeySlotPanel.
 */
public class ShowMonkeySlotCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception {
        GU.showDialog(new Slot5x3Dialog() {
            @Override
            public SlotPanel createSlotPanel() {
                return new MonkeySlotPanel();
            }
        });
    }
}
