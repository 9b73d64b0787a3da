package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Shows a paged table of the high/low game; the command picks both the request
 * "&lt;CODE&gt;.&lt;command&gt;" (HL_BET.LIST_HISTORY, HL_BET.LIST_RANK...) and the title key.
 * <p>Request: byte type, byte currency, long maxId, byte pageSize. Reply: the paged table.
 */
public class ShowHighLowRemoteDataCallback implements Callback {
    private final HighLowBetDialog dialog;
    private final String command;

    public ShowHighLowRemoteDataCallback(HighLowBetDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        String code = dialog.getUpperCaseCode() + "." + command;
        RemoteDataListPanel panel = new RemoteDataListPanel(new VisTable(), code) {
            @Override
            protected void fillRequestParameter(OutboundMessage request) throws Exception {
                request.writeByte(dialog.getType());
                request.writeByte((byte) dialog.getCurrency());
                super.fillRequestParameter(request);
            }
        };
        GU.showDialog(new RemoteDataDialog(GU.getString(code), panel));
    }
}
