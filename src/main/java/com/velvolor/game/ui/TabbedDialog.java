package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A dialog showing one TabbedPanel in a 1000x560 cell. When the panel asks to be shown
 * exclusively, its tabs take the place of the title.
 */
public class TabbedDialog extends AppDialog {
    protected Cell contentCell;
    private Cell<Actor> titleCell;

    public TabbedDialog() {
        super("", true);
    }

    @Override
    protected void createUI(Table content) {
        contentCell = content.add().size(1000, 560);
    }

    public void showPanel(TabbedPanel panel) {
        if (panel.showExclusiveInTabbedDialog()) {
            if (titleCell == null) titleCell = getTitleTable().getCell((Actor) getTitleLabel());
            titleCell.setActor(panel.getTabBar());
        }
        contentCell.setActor(panel);
        panel.show(null);
        if (panel.showExclusiveInTabbedDialog()) {
            padTop(Math.max(getPadTop(), getTitleTable().getPadTop() + panel.getTabBar().getPrefHeight()));
        }
    }
}
