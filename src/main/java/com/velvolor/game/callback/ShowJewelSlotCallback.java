package com.velvolor.game.callback;

import com.velvolor.game.place.JewelSlotDialog;
import com.velvolor.game.ui.NakedDialog;

/**
 * Opens the jewel slot (3x3) mini-game; its slot panel loads its own data.
 */
public class ShowJewelSlotCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception {
        NakedDialog.show(JewelSlotDialog.class, JewelSlotDialog::new, null);
    }
}
