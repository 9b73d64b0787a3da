package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Lists the scratch cards the player got by withdrawing (serial, pin, value), count per page.
 * <p>LIST_SCRATCH_CARD: long maxId, byte pageSize. Reply: the paged table.
 */
public class ListScratchCardCallback implements Callback {
    private final String caption;
    private final byte count;

    public ListScratchCardCallback(String caption, byte count) {
        this.caption = caption;
        this.count = count;
    }

    @Override
    public void call() throws Exception {
        RemoteDataListPanel panel = new RemoteDataListPanel(new VisTable(), "LIST_SCRATCH_CARD");
        panel.setPageSize(count);
        GU.showDialog(new RemoteDataDialog(caption != null ? caption : GU.getString("LIST_SCRATCH_CARD"), panel));
    }
}
