package com.velvolor.game.place;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The HISTORY tab of the profile: the player's balance changes in one currency, paged.
 * <p>LIST_ACCOUNT_HISTORY: byte currency, long maxId, byte pageSize. Reply: the paged table.
 */
public class AccountHistoryPanel extends RemoteDataListPanel {
    private final int currency;

    public AccountHistoryPanel(int currency) throws Exception {
        super(new VisTable(), "LIST_ACCOUNT_HISTORY");
        this.currency = currency;
        loadData();
    }

    @Override
    protected void fillRequestParameter(OutboundMessage request) throws Exception {
        request.writeByte((byte) currency);
        super.fillRequestParameter(request);
    }
}
