package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;

import java.util.List;

/**
 * A TabbedPanel built from a config node: one tab per child of its Children node, captioned by the
 * child's Name key, each tab's panel made by App.createDynamicPanel one level deeper. ids[depth],
 * when given, names the tab that opens first; an Exclusive child puts the tabs in a TabbedDialog's
 * title bar.
 */
public class DynamicTabbedPanel extends TabbedPanel {
    private final DicNode node;
    private final String[] ids;
    private final int depth;

    public DynamicTabbedPanel(DicNode node, String[] ids, int depth) {
        super(node.getNodeName(), ids != null && depth < ids.length ? ids[depth] : null, null);
        this.node = node;
        this.ids = ids;
        this.depth = depth;
    }

    @Override
    public String[] getTabNames() {
        List<DicNode> children = node.getChild("Children").getChildList();
        String[] names = new String[children.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = children.get(i).getNodeName();
        }
        return names;
    }

    @Override
    public Actor createTabPanel(String tabName) throws Exception {
        return GU.getApp().createDynamicPanel(node.getChild("Children").getChild(tabName), ids, depth + 1);
    }

    @Override
    protected String getTabTitle(String tabName) {
        return GU.getString(node.getChild("Children").getChild(tabName).getString("Name"));
    }

    @Override
    public boolean showExclusiveInTabbedDialog() {
        return node.getChild("Exclusive") != null;
    }
}
