package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of tabs (captions from keyPrefix + "." + tab name) over, or a column of tabs beside, the
 * panel of the tab that is open. A tab's panel is made by createTabPanel the first time it opens
 * and kept until buildTabContainer makes it again.
 */
public abstract class TabbedPanel extends VisTable {
    protected final String keyPrefix;
    private final String activeTab;
    private final String defaultTab;
    private final int tabAlign;
    private final Table tabBar = new VisTable();
    private final Map<String, Button> buttonByTab = new LinkedHashMap<>();
    private final Map<String, Actor> containerByTab = new HashMap<>();
    private Cell<Actor> contentCell;
    private String currentTabName;

    /**
     * Tabs in a column on the left.
     */
    public TabbedPanel(String keyPrefix, String activeTab, String defaultTab) {
        this(keyPrefix, activeTab, defaultTab, Align.left);
    }

    /**
     * activeTab opens first when it is a tab, else defaultTab, else the first tab; tabAlign
     * Align.top puts the tabs in a row above the panel, anything else in a column on the left.
     */
    public TabbedPanel(String keyPrefix, String activeTab, String defaultTab, int tabAlign) {
        this.keyPrefix = keyPrefix;
        this.activeTab = activeTab;
        this.defaultTab = defaultTab;
        this.tabAlign = tabAlign;
    }

    public abstract String[] getTabNames();

    public abstract Actor createTabPanel(String tabName) throws Exception;

    /**
     * True when a TabbedDialog should put the tabs in its title bar.
     */
    public boolean showExclusiveInTabbedDialog() {
        return false;
    }

    public Table getTabBar() {
        return tabBar;
    }

    protected String getTabTitle(String tabName) {
        return GU.getString(keyPrefix + "." + tabName);
    }

    /**
     * Builds the tabs and opens tabName (null: the active tab, the default one or the first).
     */
    public void show(String tabName) {
        clearChildren();
        tabBar.clearChildren();
        buttonByTab.clear();
        boolean row = tabAlign == Align.top;
        ButtonGroup<Button> group = new ButtonGroup<>();
        for (final String name : getTabNames()) {
            VisTextButton button = new VisTextButton(getTabTitle(name), "btn_tab_green");
            GU.addClickCallback(button, () -> changeTab(name));
            group.add(button);
            buttonByTab.put(name, button);
            Cell cell = tabBar.add(button).growX();
            if (!row) cell.row();
        }
        // A TabbedDialog may have taken the tabs into its title bar.
        if (tabBar.getParent() == null) {
            if (row) {
                add(tabBar).growX().row();
            } else {
                add(tabBar).top().padRight(8);
            }
        }
        contentCell = add().grow();
        changeTab(tabName);
    }

    public void changeTab(String tabName) {
        currentTabName = null;
        for (String name : new String[]{tabName, activeTab, defaultTab}) {
            if (name != null && buttonByTab.containsKey(name)) {
                currentTabName = name;
                break;
            }
        }
        if (currentTabName == null && !buttonByTab.isEmpty()) currentTabName = buttonByTab.keySet().iterator().next();
        if (currentTabName == null) return;
        buttonByTab.get(currentTabName).setChecked(true);
        loadContent();
    }

    /**
     * A panel made as another panel's tab builds itself when it first reaches the stage.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null && contentCell == null) show(null);
    }

        public String getCurrentTabName() {
        return currentTabName;
    }

    /**
     * Makes the panel of tabName again.
     */
    public void buildTabContainer(String tabName) {
        try {
            containerByTab.put(tabName, createTabPanel(tabName));
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * Shows the panel of the open tab, making it first if needed.
     */
    public void loadContent() {
        if (!containerByTab.containsKey(currentTabName)) buildTabContainer(currentTabName);
        contentCell.setActor(containerByTab.get(currentTabName));
    }
}
