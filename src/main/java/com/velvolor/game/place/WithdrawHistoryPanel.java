package com.velvolor.game.place;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The player's withdrawals in one currency (0 chip, 1 star) and their state, paged.
 * <p>LIST_WITHDRAW_HISTORY: byte currency, long maxId, byte pageSize. Reply: the paged table.
 */
public class WithdrawHistoryPanel extends RemoteDataListPanel {
    private final int currency;

    public WithdrawHistoryPanel(int currency) throws Exception {
        super(new VisTable(), "LIST_WITHDRAW_HISTORY");
        this.currency = currency;
        loadData();
    }

    @Override
    protected void fillRequestParameter(OutboundMessage request) throws Exception {
        request.writeByte((byte) currency);
        super.fillRequestParameter(request);
    }
}
