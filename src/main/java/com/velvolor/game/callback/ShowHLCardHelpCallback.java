/*
 * Shows the HL card instructions. call fetches the guide text for the fixed "hl_card" code; when
 * it arrives, showHelpDialog puts it in a wrapping label inside a 1000x560 scroll pane, in a
 * dialog titled by the localized "INSTRUCTION" string.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowHLCardHelpCallback implements Callback {
    private final String gameCode;

    public ShowHLCardHelpCallback() {
        this.gameCode = "hl_card";
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide(this.gameCode, new ArgCallback<String>() {
            @Override
            public void call(String content) {
                showHelpDialog(content);
            }
        });
    }

    /**
     * Being public, it can also be called directly with text already in hand, which skips the
     * fetch.
     */
    public void showHelpDialog(final String helpContent) {
        AppDialog helpDlg = new AppDialog(GU.getString("INSTRUCTION"), true) {
            VisTable contentTable = new VisTable();

            @Override
            protected void createUI(Table container) {
                VisLabel label = new VisLabel();
                label.setWrap(true);
                label.setText(helpContent);
                container.add(new ScrollPane(label)).size(1000, 560);
            }

            // Adds an upper-cased, centered header label in the "table_row_hdr" style to
            // contentTable, growing to fill its cell's width.
            protected void addHeaderCell(String text) {
                VisLabel label = new VisLabel(text.toUpperCase(), "table_row_hdr");
                label.setAlignment(Align.center);
                this.contentTable.add(label).growX().fill();
            }

            protected VisLabel addDataCell(int row, String text, int align) {
                VisLabel label = new VisLabel(text, this.getCellLabelStyle(row));
                label.setAlignment(align);
                this.contentTable.add(label).growX().fill();
                return label;
            }

            // Alternates styles by parity: rows 0 and 2 get "table_row_even" and row 1 gets
            // "table_row_odd". For a negative odd row such as -1 the remainder is -1, so it also
            // gets the odd style.
            public String getCellLabelStyle(int row) {
                return row % 2 == 0 ? "table_row_even" : "table_row_odd";
            }
        };

        GU.showDialog(helpDlg);
    }
}
