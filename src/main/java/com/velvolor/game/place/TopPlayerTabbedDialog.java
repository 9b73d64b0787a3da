/*
 * Shows the top-player rankings as nested tabs inside a dialog. The outer tabs are TOP_RICH and
 * TOP_VIP. TOP_VIP opens an inner tabbed panel whose tab names are the children of the dictionary
 * node "TOP_PLAYER.TOP_VIP", and each inner tab is a TopVipPanel built from the tab name parsed as
 * a byte. Every other tab name builds a remote "TOP_RICH_PLAYER" list whose request starts with
 * byte 0 and whose first three ranks show medal images.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.TabbedDialog;
import com.velvolor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;

public class TopPlayerTabbedDialog extends TabbedDialog {

    /**
     * Passed to the outer panel to choose the tab that opens first.
     */
    private String activeTabName;
    
    public TopPlayerTabbedDialog(String activeTabName) {
        super();
        
        this.activeTabName = activeTabName;
    }   
    
    @Override
    protected void createUI(Table dialogContentTable) {
        // Reserves an empty 1000x560 cell in the inherited contentCell field before the first
        // panel is shown.
        contentCell = dialogContentTable.add().size(1000f, 560f);
        
        TabbedPanel panel = new TopPlayerTabbedPanel(activeTabName);
        showPanel(panel);
    }

    static class TopPlayerTabbedPanel extends TabbedPanel {
        private TopPlayerTabbedPanel(String activeTabName) {
            super("TOP_PLAYER", activeTabName, "NULL");
        }
        
        @Override
        public String[] getTabNames() {
            return new String[] {"TOP_RICH", "TOP_VIP"};
        }

        @Override
        public Actor createTabPanel(String tabName) {
            // Only "TOP_VIP" has its own case, so "TOP_RICH" and any other name build the
            // rich-player list.
            switch (tabName) {
                case "TOP_VIP":
                    return new TabbedPanel("TOP_PLAYER.TOP_VIP", null, "2") {
                        @Override
                        public String[] getTabNames() {
                            App app = (App) GU.getApp();
                            
                            // Tab names follow the dictionary's child order. Each name must parse
                            // as a byte in createTabPanel, e.g. "1" gives period type 1, while a
                            // non-numeric name throws NumberFormatException.
                            List<DicNode> children = app.dic.getChild("TOP_PLAYER.TOP_VIP").getChildList();
                            String[] tabNames = new String[children.size()];
                            
                            for (int i = 0; i < children.size(); i++)
                                tabNames[i] = children.get(i).getNodeName();
                            
                            return tabNames;
                        }

                        @Override
                        public Actor createTabPanel(String tabName) throws Exception {
                            return new TopVipPanel(Byte.valueOf(tabName));
                        }
                    };
                default: 
                    VisTable ownerTable = new VisTable();
                    
                    RemoteDataListPanel panel = new RemoteDataListPanel(ownerTable, "TOP_RICH_PLAYER") {
                        @Override
                        protected void fillRequestParameter(OutboundMessage message) throws Exception {
                            // Byte 0 is written ahead of the parameters added by the superclass.
                            message.writeByte((byte) 0);
                            
                            super.fillRequestParameter(message);
                        }

                        @Override
                        protected void addIndexCell(Object[] row, int rowIndex) {
                            Label.LabelStyle cellStyle = getCellLabelStyle(row, rowIndex, null, -1);
                            // rowIndex is zero-based: rows 0 to 2 show images rank_1 to rank_3 on
                            // the row's label background, and row 3 onward shows its index plus
                            // one, e.g. "4".
                            if (rowIndex < 3) {
                                Table imgBgTable = new VisTable();
                                imgBgTable.background(cellStyle.background);
                                imgBgTable.add(new VisImage("rank_" + (rowIndex + 1)));
                                
                                contentTable.add(imgBgTable).fill();
                            }
                            else {
                                VisLabel indexLabel = new VisLabel(String.valueOf(rowIndex + 1), cellStyle);
                                indexLabel.setAlignment(Align.center);

                                contentTable.add(indexLabel).fill();
                            }
                        }
                    };
                    
                    // A failed first load is passed to GU.handleException, and the panel is still
                    // returned as the tab content.
                    try {
                        panel.loadData();
                    }
                    catch (Exception ex) {
                        GU.handleException(ex);
                    }
                    
                    return panel;
            }
        }
        
        @Override
        public boolean showExclusiveInTabbedDialog() { 
            return true; 
        }
    }
}
