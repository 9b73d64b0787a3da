/*
 * Opens mini poker through NakedDialog.show with the nested MiniPokerDialog. That dialog builds a
 * SlotPanel5x3 for the code mini_poker and overrides its layout numbers and its close button.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.UI;
import com.velvolor.game.core.slot.SlotNakedDialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.core.slot.SlotPanel5x3;
import com.velvolor.game.ui.NakedDialog;

/**
 * Opens mini poker, a five-reel card slot played on the 5x3 slot panel under the code mini_poker.
 */
public class ShowMiniPokerCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception {
        // The class and a factory are passed instead of a built dialog, so NakedDialog.show does
        // the creating.
        NakedDialog.show(MiniPokerDialog.class, MiniPokerDialog::new, null);
    }

    public static class MiniPokerDialog extends SlotNakedDialog {
        @Override
        public SlotPanel createSlotPanel() {
            // The anonymous subclass only overrides the promotion position, the line button
            // padding and the machine spacing; everything else comes from SlotPanel5x3.
            return new SlotPanel5x3("mini_poker") {
                @Override
                protected void layoutPromotion() {
                    promotionContainer.setPosition(-292f, 264f, Align.center);
                }

                @Override
                public int getLineButtonHPad() {
                    return -8;
                }

                @Override
                public int getLineButtonVPad() {
                    return -4;
                }

                @Override
                public float getMachineHSpace() {
                    return 153;
                }

                @Override
                public float getMachineVSpace() {
                    return 112;
                }
            };
        }

        /**
         * The close button is an image button made from the "close" image and wired to the given
         * callback.
         */
        @Override
        public Button createCloseButton(Callback callback) {
            return UI.createImageButton("close", callback);
        }
    }
}
