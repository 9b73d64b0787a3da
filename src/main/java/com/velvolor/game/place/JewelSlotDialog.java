/*
 * Opens the jewel slot game as a slot dialog that supplies a 3x3 slot panel with game code
 * "jewel_slot" and fixed positions for its parts. All positions are relative to the panel center.
 * The machine is shifted 50 units down, with bet controls stacked on its left, spin controls on
 * its right and the rank, history and help buttons further left. The dialog places its close
 * button after the inherited layout runs.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.slot.SlotNakedDialog;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.core.slot.SlotPanel3x3;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class JewelSlotDialog extends SlotNakedDialog {
    @Override
    public SlotPanel createSlotPanel() {
        return new SlotPanel3x3("jewel_slot") {
            @Override
            public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
                VisTextButton.VisTextButtonStyle betAmountButtonStyle = new VisTextButton.VisTextButtonStyle();
                betAmountButtonStyle.up = GU.getDrawable("btn_plastic_blue");
                betAmountButtonStyle.checked = GU.getDrawable("btn_plastic_orange");
                betAmountButtonStyle.font = VisUI.getSkin().getFont("medium");
                return betAmountButtonStyle;
            }

            @Override
            public void layoutUI() throws Exception {
                // Vertical offset shared by the machine, the bet column, the pot label and the
                // message group.
                float slotVDiff = -50;

                slotMachine.setSize(283, 272);
                slotMachine.setPosition(0, slotVDiff, Align.center);

                // Positions set after this call replace any positions assigned during it.
                super.layoutUI();

                // Centers a column of the line button plus the bet buttons, 68 units apart, on
                // slotVDiff. With 3 bet buttons, yt = -50 + 68*4/2 - 34 = 52: the line button sits
                // at 52 and the bet buttons at -16, -84 and -152, so the column's middle is -50.
                float yt = slotVDiff + 68f * (betAmountButtons.length + 1) / 2 - 34;

                selectBetLineButton.setPosition(-288, yt, Align.center);

                for (Button button : betAmountButtons) {
                    yt -= 68;
                    button.setPosition(-288, yt, Align.center);
                }

                autoSpinCheckBox.setPosition(288, 44, Align.center);
                spinButton.setPosition(288, -50, Align.center);
                quickSpinCheckBox.setPosition(288, -144, Align.center);

                potAmountLabel.setSize(200, 45);
                potAmountLabel.setPosition(0, -178 + slotVDiff, Align.center);
                potAmountLabel.setAlignment(Align.center);

                // Locates the function buttons by names built from the game code, for example
                // "function_jewel_slot_rank", and stacks them 96 units apart on the far left.
                findActor("function_" + getCode() + "_rank").setPosition(-472, -146, Align.center);
                findActor("function_" + getCode() + "_history").setPosition(-472, -50, Align.center);
                findActor("function_" + getCode() + "_help").setPosition(-472, 46, Align.center);

                // Centers the slot panel on its parent's origin.
                setPosition(0, 0, Align.center);
            }

            @Override
            public void setMessagePosition(Group msgGroup) {
                // Messages are centered on the machine, using the same -50 shift.
                msgGroup.setPosition(0, -50, Align.center);
            }

            @Override
            protected void layoutPromotion() {
                // Places the promotion badge above the machine's upper left.
                promotionContainer.setPosition(-260, 156, Align.center);
            }

            @Override
            public int getLineButtonHPad() {
                return 20;
            }

            @Override
            public int getLineButtonVPad() {
                return 4;
            }

            @Override
            public float getMachineHSpace() {
                return 90;
            }

            @Override
            public float getMachineVSpace() {
                return 90;
            }
        };
    }

    @Override
    protected void layoutUI(boolean recycled) throws Exception {
        super.layoutUI(recycled);
        // Runs after the inherited layout so this position is the final one.
        closeButton.setPosition(404, 130, Align.center);
    }

    @Override
    public Button createCloseButton(Callback callback) {
        return UI.createImageButton("close", callback);
    }
}
