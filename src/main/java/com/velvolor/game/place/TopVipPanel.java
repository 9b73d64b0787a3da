package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.List;

/**
 * Shows one VIP leaderboard for a fixed period type, with a column of period buttons beside a
 * remote "TOP_VIP_PLAYER" list. The buttons come from the children of dictionary node
 * "TOP_PLAYER.TOP_VIP.<periodType>": each child's name is parsed as a period byte and its value
 * becomes the label. Every list request carries the period type and the current period. Clicking a
 * different period stores it, saves it as a preference, then resets and reloads the list. The
 * saved period is restored while the buttons are built, before the first load.
 */
public class TopVipPanel extends VisTable {

    public final byte periodType;
    /**
     * Read by fillRequestParameter at each request. It stays 0 when no saved preference matches a
     * child name.
     */
    private byte period;
    private RemoteDataListPanel dataListPanel;

    public TopVipPanel(byte periodType) throws Exception {
        this.periodType = periodType;

        dataListPanel = new RemoteDataListPanel(new VisTable(), "TOP_VIP_PLAYER") {
            @Override
            protected void fillRequestParameter(OutboundMessage message) throws Exception {
                // Request layout: period type byte, period byte, then the superclass's parameters.
                message.writeByte(periodType);
                message.writeByte(period);

                super.fillRequestParameter(message);
            }

            @Override
            protected void addIndexCell(Object[] row, int rowIndex) {
                Label.LabelStyle cellStyle = getCellLabelStyle(row, rowIndex, null, -1);
                // Rows 0 to 2 get medal images rank_1 to rank_3; later rows show rowIndex + 1 as
                // centered text.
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

        // The key does not include periodType, so one saved period is shared by panels of every
        // period type; null leaves every button unchecked.
        String activeTabName = App.getPref("TOP_VIP_PLAYER", "period");
        // With ButtonGroup's default limits, checking one period button unchecks the previous one.
        ButtonGroup buttonGroup = new ButtonGroup();
        Table pagerTable = new VisTable();
        pagerTable.defaults().space(16f);

        // A copy of the skin's "btn_green" style, so changing its drawables leaves the shared skin
        // style untouched; the yellow checked drawable marks the selected period.
        VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle(VisUI.getSkin().get("btn_green", VisTextButton.VisTextButtonStyle.class));
        buttonStyle.checked = GU.getDrawable("btn_yellow");
        buttonStyle.up = GU.getDrawable("btn_green");

        App app = (App) GU.getApp();

        List<DicNode> childList = app.dic.getChild("TOP_PLAYER.TOP_VIP." + periodType).getChildList();
        for (DicNode child : childList) {
            // Final local captured by the click callback; a non-numeric node name throws
            // NumberFormatException here.
            final byte period = Byte.valueOf(child.getNodeName());
            String label = child.getValue();

            VisTextButton button = new VisTextButton(label, buttonStyle);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() throws Exception {
                    // Clicking the period already shown does nothing, so there is no duplicate
                    // request.
                    if (TopVipPanel.this.period == period) return;

                    TopVipPanel.this.period = period;
                    App.savePref("TOP_VIP_PLAYER", "period", String.valueOf(period));

                    // The list is reset before loadData, so the reload follows the reset for the
                    // new period.
                    dataListPanel.reset();
                    dataListPanel.loadData();
                }
            });

            pagerTable.add(button).size(175f, 66f).row();

            buttonGroup.add(button);

            // Compared against the raw node name, e.g. a saved "3" selects the child named "3" and
            // sets period to 3.
            if (activeTabName != null && activeTabName.equals(child.getNodeName())) {
                button.setChecked(true);
                this.period = period;
            }
        }

        defaults().space(16f);
        add(pagerTable).bottom();
        add(dataListPanel).grow();

        // Runs last so the first request carries the restored period.
        dataListPanel.loadData();
    }
    
}
