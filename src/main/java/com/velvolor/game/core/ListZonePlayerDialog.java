/*
 * Modal dialog that fetches the zone's player list from the server and offers each listed player a
 * profile row and an invite button. The constructor sends the request, and the dialog is only
 * built and shown once the response has filled the map. REFRESH re-requests and rebuilds the list.
 * INVITE_ALL gathers every invite button currently shown and sends one invitation for all of their
 * players. A single invite removes that player locally and rebuilds the list. Players with an
 * invitation still counting down get no row.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.InviteCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.PlayerData;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ListZonePlayerDialog extends AppDialog {

    private final String gameId;
    private final Map<Long, PlayerData> pds = new LinkedHashMap<Long, PlayerData>();
    private final VisTable playerList = new VisTable();

    private ListZonePlayerDialog(String title, AbstractGameTable gameTable) {
        super(title, true);
        gameId = gameTable.getCurrentGameId();

        // The dialog is shown inside the response callback, so nothing appears until the server
        // answers.
        reload(new Callback() {
            public void call() {
                updatePlayerList();
                GU.showDialog(ListZonePlayerDialog.this);
            }
        });
    }

    private void reload(final Callback callback) {
        // The response is a short player count followed by each player's fields. The reads below
        // must stay in the exact order the server writes them.
        GU.send(new OutboundMessage("LIST_ZONE_PLAYER"), new ResponseProcessor() {
            public void process(InboundMessage in) throws Exception {
                // The map is emptied before refilling, so players missing from a new response drop
                // out of the list.
                pds.clear();
                final short playerCount = in.readShort();
                for (short i = 0; i < playerCount; ++i) {
                    final PlayerData pd = new PlayerData();
                    pd.setPlayerId(in.readLong());
                    pd.setFullName(in.readString());
                    pd.setMale(in.readByte() == 1);
                    pd.setChipBalance(in.readLong());
                    pd.setStarBalance(in.readLong());
                    pd.setScore(in.readLong());
                    // The level arrives as a short but is stored as a byte, so values above 127
                    // wrap negative.
                    pd.setLevel((byte) in.readShort());
                    pd.setAvatar(in.readAscii());
                    pd.setAvatarId(in.readShort());
                    pds.put(pd.getPlayerId(), pd);
                }
                if (callback != null) callback.call();
            }
        }, false, false);
    }

    private void updatePlayerList() {
        playerList.clearChildren();
        for (final PlayerData pd : pds.values()) {
            addPlayer(pd);
        }
        pack();
        centerWindow();
    }

    protected void createUI(Table rootTable) {
        getButtonsTable().padTop(0).padBottom(16);
        getContentTable().pad(0f);

        final VisScrollPane scroll = new VisScrollPane(playerList);
        // Only vertical scrolling is allowed; rows stay at the pane's width.
        scroll.setScrollingDisabled(true, false);
        rootTable.add(scroll).pad(16, 0, 16, 0).width(560).maxHeight(GU.landscapeMode() ? 400 : 680);

        addButton("REFRESH", 1, 210, new Callback() {
            public void call() {
                cancel();
                // Unlike the first load, this reload only rebuilds the rows, because the dialog is
                // already showing.
                reload(new Callback() {
                    public void call() {
                        updatePlayerList();
                    }
                });
            }
        });

        addButton("INVITE_ALL", 2, 210, new Callback() {
            public void call() throws Exception {
                final LinkedList<Long> playerIds = new LinkedList<Long>();
                final LinkedList<Actor> inviteButtons = new LinkedList<Actor>();
                // Invite buttons are found by the name set in addPlayer. This means only players
                // who currently have a row are invited.
                GU.findActors(ListZonePlayerDialog.this, "InviteButton", inviteButtons);
                for (final Actor actor : inviteButtons) {
                    // Each invite button carries its PlayerData as the user object, which supplies
                    // the id.
                    final PlayerData pd = (PlayerData) actor.getUserObject();
                    if (pd != null) {
                        playerIds.add(pd.getPlayerId());
                    }
                }
                GU.getApp().sendInvitation(playerIds);
            }
        });
    }

    public static void show(String title) {
        final AbstractGameTable gameTable = GU.currentPlace.findTable();
        if (gameTable == null) {
            return;
        }

        new ListZonePlayerDialog(title, gameTable);
    }

    private void addPlayer(final PlayerData pd) {
        // Players with invitation time still remaining are skipped entirely, so they appear in
        // neither the list nor INVITE_ALL.
        if (GU.getApp().getInvitationRemainSeconds(pd.getPlayerId()) > 0) {
            return;
        }

        final ShowProfileCallback callback = new ShowProfileCallback(pd.getPlayerId());
        final VisButton button = new VisButton();
        button.pad(16, 24, 16, 24).defaults().space(16);

        if (playerList.getChildren().size > 0) {
            // colspan 2 spans the separator across both cells of a row: the profile button and the
            // invite button.
            playerList.add(new VisImage("horz_line")).fillX().colspan(2).row();
        }

        playerList.add(UI.applyPlayerRowButton(button, pd, callback)).growX();

        final Button inviteButton = UI.createImageButton("btn_plus", new Callback() {
            public void call() throws Exception {
                new InviteCallback(pd.getPlayerId()).call();
                // The player is removed locally after inviting, so their row disappears without a
                // new server request.
                pds.remove(pd.getPlayerId());
                updatePlayerList();
            }
        });
        // This name is the key INVITE_ALL searches for, and the user object gives it the player.
        inviteButton.setName("InviteButton");
        inviteButton.setUserObject(pd);
        playerList.add(inviteButton).padRight(24).row();
    }

}
