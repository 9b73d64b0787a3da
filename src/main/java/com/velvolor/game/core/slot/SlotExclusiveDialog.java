package com.velvolor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.GU;
import com.velvolor.game.ui.ExclusiveDialog;

/**
 * A full-screen dialog holding one slot panel at the client centre. It shows once the panel has
 * loaded its slot data, and disposes the panel when it leaves the stage.
 */
public abstract class SlotExclusiveDialog extends ExclusiveDialog {
    public final SlotPanel slotPanel;

    public SlotExclusiveDialog() {
        slotPanel = createSlotPanel();
        addActor(slotPanel);
    }

    public abstract SlotPanel createSlotPanel();

    @Override
    public void show(Stage stage) throws Exception {
        slotPanel.loadSlotData(() -> super.show(stage));
    }

    @Override
    protected void layoutUI(boolean resized) throws Exception {
        slotPanel.setPosition(GU.clientHW(), GU.clientHH());
        slotPanel.layoutUI();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null && slotPanel instanceof Disposable) {
            ((Disposable) slotPanel).dispose();
        }
    }

    @Override
    public String getLogPath() {
        return slotPanel.getCode();
    }
}
