/*
 * Shows a ranked list of server data for one path. A dialog titled from the "LIST_DATA.<path>"
 * string builds a list panel whose requests carry the path first. The panel loads its data
 * immediately. Its index column shows rank images for the top three rows and plain numbers for the
 * rest.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowRemoteDataCallback implements Callback
{
    /**
     * The path is used twice: in the dialog's title string key and as the first request parameter.
     */
    private final String path;

    public ShowRemoteDataCallback(String path)
    {
        this.path = path;
    }

    @Override
    public void call() throws Exception
    {
        GU.showDialog(new AppDialog(GU.getString("LIST_DATA." + path), true) {
            @Override
            protected void createUI(Table content) {
                RemoteDataPanel listPanel = new RemoteDataListPanel(new VisTable(), "LIST_DATA") {
                    @Override
                    protected void fillRequestParameter(OutboundMessage message) throws Exception {
                        // The path is written before the base parameters, so it comes first in the
                        // message; swapping the two calls would change the message layout.
                        message.writeAscii(ShowRemoteDataCallback.this.path);
                        super.fillRequestParameter(message);
                    }

                    @Override
                    protected void addIndexCell(Object[] row, int index) {
                        Label.LabelStyle labelStyle = getCellLabelStyle(row, index, null, -1);
                        // The index is zero-based: indices 0, 1 and 2 show the images "rank_1" to
                        // "rank_3", and index 3 shows the label "4".
                        if (index < 3)
                        {
                            Table rank = new VisTable();
                            // The rank image cell takes the row's label background so it matches
                            // the neighbouring cells.
                            rank.background(labelStyle.background);
                            rank.add(new VisImage("rank_" + (index + 1)));

                            contentTable.add(rank).fill();
                        }
                        else
                        {
                            String content = String.valueOf(index + 1);
                            VisLabel visLabel = new VisLabel(content, labelStyle);
                            visLabel.setAlignment(Align.center);
                            contentTable.add(visLabel).fill();
                        }
                    }
                };
                // A failed load is passed to GU.handleException instead of escaping createUI, so
                // the dialog still opens with the panel in it.
                try {
                    listPanel.loadData();
                } catch (Exception e) {
                    GU.handleException(e);
                }
                content.add(listPanel).size(1000,610);
            }
        });
    }
}
