/*
 * Fetches the guide text for the panel's code with App.retrieveGameGuide. The callback shows that
 * text in an AppDialog titled INSTRUCTION, using a copy of the skin's default window style with
 * the given background swapped in.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotPanel3x3;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Shows a 3x3 slot's game guide (GET_GAME_GUIDE with the slot code) in a dialog drawn on the given
 * background.
 */
public class ShowSlot3x3HelpCallback implements Callback {
    private final SlotPanel3x3 slotPanel;
    private final Drawable background;

    public ShowSlot3x3HelpCallback(SlotPanel3x3 slotPanel, Drawable background) {
        this.slotPanel = slotPanel;
        this.background = background;
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide(slotPanel.getCode(), content -> {
            // The style is copied from the skin's default, so setting background here leaves the
            // shared skin style of other windows unchanged.
            Window.WindowStyle style = new Window.WindowStyle(VisUI.getSkin().get(Window.WindowStyle.class));
            style.background = background;
            GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), style) {
                @Override
                protected void createUI(Table container) {
                    VisLabel label = new VisLabel(content);
                    label.setWrap(true);
                    ScrollPane pane = new ScrollPane(label);
                    // Horizontal scrolling is off and the label wraps, so long text flows downward
                    // and scrolls vertically inside the fixed 800 by 420 area.
                    pane.setScrollingDisabled(true, false);
                    container.add(pane).size(800, 420);
                }
            });
        });
    }
}
