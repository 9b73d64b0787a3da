package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Lists the merchants (agents who trade chips); tapping a row closes the list and hands the
 * merchant's nick name to the callback.
 * <p>LIST_MERCHANT: long maxId, byte pageSize. Reply: the paged table; its NICK_NAME column holds
 * the nick name.
 */
public class ListMerchantCallback implements Callback {
    private final String title;
    private final ArgCallback<String> onPick;

    public ListMerchantCallback(String title, ArgCallback<String> onPick) {
        this.title = title;
        this.onPick = onPick;
    }

    @Override
    public void call() throws Exception {
        final RemoteDataDialog[] dialog = new RemoteDataDialog[1];
        RemoteDataListPanel panel = new RemoteDataListPanel(new VisTable(), "LIST_MERCHANT") {
            @Override
            protected Cell addDataCell(Object[] vals, int rowNum, int colNum, RemoteDataPanel.Column col, String value, int alignment) {
                Cell cell = super.addDataCell(vals, rowNum, colNum, col, value, alignment);
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].code.equals("NICK_NAME")) {
                        final String nickName = String.valueOf(vals[i]);
                        GU.addClickCallback(cell.getActor(), () -> {
                            dialog[0].hide();
                            onPick.call(nickName);
                        });
                    }
                }
                return cell;
            }
        };
        dialog[0] = new RemoteDataDialog(title, panel);
        GU.showDialog(dialog[0]);
    }
}
