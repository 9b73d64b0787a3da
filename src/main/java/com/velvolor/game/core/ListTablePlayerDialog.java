/*
 * Modal dialog listing the players currently at the player's game table, each with the chip text
 * from their seat. The dialog starts from the table's player map, builds the rows and shows
 * itself. It then registers enter and exit handlers on the table, which update the map and rebuild
 * the whole list. When the dialog leaves the stage, setStage clears both handlers, so table events
 * no longer reach the closed dialog.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.PlayerData;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListTablePlayerDialog extends AppDialog{

    private final String gameId;
    private final AbstractGameTable gameTable;
    /**
     * Insertion order sets row order. A player re-entering with a known id is replaced in place
     * and keeps their original position.
     */
    private final Map<Long, PlayerData> pds = new LinkedHashMap<Long, PlayerData>();
    private final VisTable playerList = new VisTable();

    private ListTablePlayerDialog(String title, AbstractGameTable gameTable) {
        super(title, true);
        this.gameTable = gameTable;
        gameId = gameTable.getCurrentGameId();

        for (final PlayerData pd : gameTable.getTablePlayers().values()) {
            pds.put(pd.getPlayerId(), pd);
        }

        // The rows are built before showing, so the dialog is packed and centred for its first
        // display.
        updatePlayerList();
        GU.showDialog(this);

        gameTable.setTablePlayerEnteredHandler(new ArgCallback<PlayerData>() {
            public void call(PlayerData pd) {
                pds.put(pd.getPlayerId(), pd);
                updatePlayerList();
            }
        });

        gameTable.setTablePlayerExitedHandler(new ArgCallback<Long>() {
            public void call(Long playerId) {
                pds.remove(playerId);
                updatePlayerList();
            }
        });
    }

    private void updatePlayerList() {
        // The list is rebuilt from scratch on every change rather than patched one row at a time.
        playerList.clearChildren();
        for (final PlayerData pd : pds.values()) {
            addPlayer(pd);
        }
        // pack resizes the window to its new content, and centerWindow re-centres it. Without
        // both, the window would keep its old size after players come or go.
        pack();
        centerWindow();
    }

    protected void createUI(Table rootTable) {
        getButtonsTable().pad(0f);
        getContentTable().pad(0f);

        final VisScrollPane scroll = new VisScrollPane(playerList);
        // Fixed width, with a height cap that depends on orientation. Beyond the cap the scroll
        // pane scrolls.
        rootTable.add(scroll).pad(16, 0, 16, 0).width(640).maxHeight(GU.landscapeMode() ? 480 : 720);
    }

    public static void show(String title) {
        // Returns without showing anything when the current place has no game table.
        final AbstractGameTable gameTable = GU.currentPlace.findTable();
        if (gameTable == null) {
            return;
        }

        new ListTablePlayerDialog(title, gameTable);
    }

    protected void setStage(Stage stage) {
        super.setStage(stage);

        // A null stage means the dialog was removed. The table handlers are cleared here because
        // they point at this dialog's map and list.
        if (stage == null) {
            gameTable.setTablePlayerEnteredHandler(null);
            gameTable.setTablePlayerExitedHandler(null);
        }
    }

    private void addPlayer(PlayerData pd) {
        final ShowProfileCallback callback = new ShowProfileCallback(pd.getPlayerId());
        final AbstractTableSlot slot = gameTable.getSlotByPlayerId(pd.getPlayerId());
        final VisButton button = new VisButton();
        // Players without a seat slot get an empty chip label instead of a point value.
        final VisLabel chipLabel = new VisLabel(slot == null ? "" : slot.getPointLabel().getText(), "n-b-large-yellow");
        chipLabel.setAlignment(Align.right);
        button.add(chipLabel).width(68).padRight(8);
        button.pad(16, 24, 16, 24).defaults().space(16);

        // A separator goes only before the second and later rows. The list is empty only before
        // the first player is added.
        if (playerList.getChildren().size > 0) {
            playerList.add(new VisImage("horz_line")).fillX().row();
        }

        playerList.add(UI.applyPlayerRowButton(button, pd, callback)).growX().row();
    }
}
