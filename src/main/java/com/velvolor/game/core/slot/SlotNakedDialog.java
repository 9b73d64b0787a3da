package com.velvolor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.NakedDialog;

/**
 * A floating, draggable dialog holding one slot panel (and its close button) around its centre.
 * It shows once the panel has loaded its slot data, and disposes the panel when it leaves the
 * stage.
 */
public abstract class SlotNakedDialog extends NakedDialog {
    public final SlotPanel slotPanel;
    public final Button closeButton;

    public SlotNakedDialog() {
        slotPanel = createSlotPanel();
        closeButton = createCloseButton(this::hide);
        addActor(slotPanel);
        addActor(closeButton);
        GU.applyDragHandler(slotPanel, this, this::toFront, null);
    }

    public abstract SlotPanel createSlotPanel();

    public abstract Button createCloseButton(Callback callback);

    @Override
    public void show(Stage stage) throws Exception {
        // Registered again by super.show; until then a failed load must not leave a dialog that
        // never shows as this class's open one.
        instanceByClass.values().remove(this);
        slotPanel.loadSlotData(() -> super.show(stage));
    }

    @Override
    protected void layoutUI(boolean resized) throws Exception {
        slotPanel.layoutUI();
        // By default the close button sits on the machine's top right corner.
        SlotMachine machine = slotPanel.slotMachine;
        closeButton.setPosition(slotPanel.getX() + machine.getRight(), slotPanel.getY() + machine.getTop(), Align.center);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null && slotPanel instanceof Disposable) {
            ((Disposable) slotPanel).dispose();
        }
    }
}
