/*
 * Opens a remote data list for the HL card dialog. command is used both as the request suffix
 * after "SLOT_GAME." and as the localized title key after "HL_CARD.". Each request carries the
 * dialog's game code and currency before the panel's own parameters. A column coded "CARDS" is
 * drawn as a row of card images instead of text.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.HLCardDialog;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowHLCardRemoteDataCallback implements Callback {
    private final HLCardDialog dialog;
    private final String command;

    public ShowHLCardRemoteDataCallback(HLCardDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        RemoteDataListPanel panel = new RemoteDataListPanel(new VisTable(), "SLOT_GAME." + this.command) {
            @Override
            protected void fillRequestParameter(OutboundMessage request) throws Exception {
                // The order of writes sets the request layout: the ASCII code first, then one
                // currency byte, then the base parameters written by super.
                request.writeAscii(dialog.getCode());
                request.writeByte((byte) dialog.getCurrency());
                super.fillRequestParameter(request);
            }

            @Override
            protected Cell addDataCell(Object[] rowObjects, int row, int column, RemoteDataPanel.Column col, String text, int align) {
                // For CARDS cells, the text is read as a hex string and converted to server card
                // ids. Each resulting id indexes the dialog's card drawables, and each card is
                // shown as one 40x48 image.
                if (col.code.equals("CARDS")) {
                    Label.LabelStyle labelStyle = this.getCellLabelStyle(rowObjects, row, col, column);
                    Table cardsTable = new VisTable();
                    // Left and right padding of -8 makes neighbouring cards overlap by 16 px. The
                    // table takes the row's label background so that the card cell matches the
                    // text cells beside it.
                    cardsTable.defaults().pad(0, -8, 0, -8);
                    cardsTable.background(labelStyle.background);
                    byte[] ids = CardUtil.svrIdsToIds(StringUtil.hexStringToByteArray(text));
                    for (byte id : ids) {
                        cardsTable.add(new VisImage(dialog.pcs.getDrawables()[id])).size(40, 48);
                    }
                    Cell cell = this.contentTable.add(cardsTable);
                    this.formatCell(cell, column, col);
                    return cell;
                } else {
                    return super.addDataCell(rowObjects, row, column, col, text, align);
                }
            }
        };

        GU.showDialog(new RemoteDataDialog(GU.getString("HL_CARD." + this.command), panel));
    }
}
