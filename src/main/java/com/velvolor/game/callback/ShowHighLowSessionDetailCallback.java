package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Shows the bets of one high/low round, opened from a dot of the result strip.
 * <p>HL_BET.LIST_SESSION_DETAIL: byte type, ascii sessionId, long maxId, byte pageSize. Reply: the
 * paged table.
 */
public class ShowHighLowSessionDetailCallback implements Callback {
    private final byte type;
    private final String sessionId;

    public ShowHighLowSessionDetailCallback(byte type, String sessionId) {
        this.type = type;
        this.sessionId = sessionId;
    }

    @Override
    public void call() throws Exception {
        RemoteDataListPanel panel = new RemoteDataListPanel(new VisTable(), "HL_BET.LIST_SESSION_DETAIL") {
            @Override
            protected void fillRequestParameter(OutboundMessage request) throws Exception {
                request.writeByte(type);
                request.writeAscii(sessionId);
                super.fillRequestParameter(request);
            }
        };
        GU.showDialog(new RemoteDataDialog(GU.getString("HL_BET.SESSION_DETAIL") + " #" + sessionId, panel));
    }
}
