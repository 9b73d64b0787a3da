/*
 * Shows a slot-specific server data list for the command "SLOT_GAME.<command>". Requests carry the
 * slot code, currency and bet ahead of the base parameters. The slot panel can supply header and
 * cell label styles, where null falls back to the defaults. It also gets hooks before the header
 * and before each data row, and prepares the whole panel. The panel is then wrapped in a
 * RemoteDataDialog titled from "SLOT.<command>" and styled and formatted by the slot panel.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowSlotRemoteDataCallback implements Callback
{
    private final SlotPanel slotPanel;
    /**
     * One value selects both the server request name and the dialog's title string key.
     */
    private final String command;

    public ShowSlotRemoteDataCallback(SlotPanel slotPanel, String command)
    {
        this.slotPanel = slotPanel;
        this.command = command;
    }

    @Override
    public void call() throws Exception
    {
        RemoteDataListPanel listPanel = new RemoteDataListPanel(new VisTable(), "SLOT_GAME." + command) {
            @Override
            protected void fillRequestParameter(OutboundMessage request) throws Exception
            {
                // The slot fields go first, in the order code, currency byte, bet int, so the base
                // panel's parameters follow them.
                request.writeAscii(slotPanel.getCode());
                request.writeByte((byte) slotPanel.getCurrency());
                request.writeInt(slotPanel.getBetAmount());
                super.fillRequestParameter(request);
            }

            @Override
            public Label.LabelStyle createHeaderLabelStyle()
            {
                // A null style from the slot panel means the slot has no custom style, and the
                // base panel's style is used.
                Label.LabelStyle labelStyle = slotPanel.createHeaderLabelStyle();
                return labelStyle != null ? labelStyle : super.createHeaderLabelStyle();
            }

            @Override
            public Label.LabelStyle createCellLabelStyle(Object[] rowData, int columnIndex, RemoteDataPanel.Column column, int rowIndex)
            {
                Label.LabelStyle labelStyle = slotPanel.createCellLabelStyle(rowData, columnIndex, column, rowIndex);
                return labelStyle != null ? labelStyle : super.createCellLabelStyle(rowData, columnIndex, column, rowIndex);
            }

            @Override
            public void addHeaderRow()
            {
                // The slot hook runs before the base method adds the header, so it can adjust the
                // panel first; the same order holds for each data row.
                slotPanel.prepareHeaderRow(this);
                super.addHeaderRow();
            }

            @Override
            public void addDataRow(Object[] rowData, int rowIndex)
            {
                slotPanel.prepareDataRow(this, rowData, rowIndex);
                super.addDataRow(rowData, rowIndex);
            }
        };
        // The slot panel prepares the list panel before the dialog is built around it.
        slotPanel.prepareDataPanel(listPanel);

        Window.WindowStyle windowStyle = slotPanel.createPopupDialogStyle();
        RemoteDataDialog dataDialog = new RemoteDataDialog(GU.getString("SLOT." + command).toUpperCase(), windowStyle, listPanel);

        slotPanel.formatPopupDialog(dataDialog);
        GU.showDialog(dataDialog);
    }
}
