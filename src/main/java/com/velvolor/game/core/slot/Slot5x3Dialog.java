/*
 * Slot dialog that shows its panel's "bg_" plus code JPG as background and places a back button,
 * built from the panel's own drawable, at a fixed offset from the client centre. The background
 * texture is released when the dialog leaves the stage.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;

public abstract class Slot5x3Dialog extends SlotExclusiveDialog {
    private Texture bgTexture;

    public Slot5x3Dialog() {
        super();
        // Runs after super() returns, so it relies on slotPanel being set by the superclass
        // constructor.
        bgTexture = App.loadInternalTexture("bg_" + slotPanel.getCode(), "jpg");
        bgImage = new Image(bgTexture);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means removal; the texture loaded in the constructor is released here.
        if (stage == null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    protected void layoutUI(boolean recalculate) throws Exception {
        super.layoutUI(recalculate);
        // With client half-width hw and half-height hh, the button centre lands at (hw - 548, hh +
        // 352).
        exitButton.setPosition(GU.clientHW() - 548, GU.clientHH() + 403 - 51, Align.center);
    }

    @Override
    protected Button createExitButton() {
        return UI.createImageButton(slotPanel.getDrawable("btn_back"));
    }
}
