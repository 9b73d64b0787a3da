/*
 * Base for a room place that shows a body of table cards, one button per table, named "table_"
 * plus the table id. loadData asks the server for the room's tables under the current filter and
 * rebuilds the body from the answer. The TABLE_IN_ROOM_CHANGED handler then keeps single cards up
 * to date, deleting tables that no longer pass the filter. Subclasses supply the body group, the
 * card layout, the body width update and the active filter. A clicked card navigates to its table,
 * which createChildPlace builds.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.kotcrab.vis.ui.widget.VisButton;

public abstract class Room extends Place {

    /**
     * Filter codes are sent as the first byte of LIST_ZONE_TABLE and checked against table state
     * in the change handler.
     */
    public static int FILTER_ALL = 0;
    public static int FILTER_FREE = 1;
    public static int FILTER_WAIT = 2;
    public static int FILTER_PLAY = 3;

    /**
     * Set by subclasses. The handlers below return early while it is null.
     */
    protected Group body;

    public Room(String id, Place parent) {
        super(id, parent);
    }

    protected abstract Group createTableCard(String tableName, int waitingPlayerCount, byte maxBet, byte minPlayer,
            byte maxPlayer, boolean playing, boolean locked);

    protected abstract void updateBodyWidth();

    protected abstract int getCurrentFilter();

    public void createHandlers() throws Exception {
        super.createHandlers();

        // In this push message, currentPlayer is read after the started flag. The LIST_ZONE_TABLE
        // response puts it right after minPlayer, so the two parsers are not interchangeable.
        GU.getWebSocketClient().registerHandler("TABLE_IN_ROOM_CHANGED", new RequestHandler() {
            public void handle(String code, InboundMessage in) throws Exception {
                if (body == null) return;

                final short tableId = in.readShort();
                final String tableName = in.readString();
                final byte waitingPlayerCount = in.readByte();
                final byte maxBet = in.readByte();
                final byte minPlayer = in.readByte();
                final boolean playing = in.readByte() == 1;
                final boolean locked = in.readByte() == 1;
                final boolean started = in.readByte() == 1;
                final byte currentPlayer = in.readByte();

                // Remove tables that no longer match the current filter
                final int currentFilter = getCurrentFilter();
                // minPlayer 0 always removes the card. Otherwise, FREE hides started tables, WAIT
                // hides playing ones, and PLAY hides idle ones. FILTER_ALL keeps every table with
                // a non-zero minPlayer. Example: under FILTER_WAIT, a table with playing = 1 is
                // deleted.
                if (minPlayer == 0 ||
                        currentFilter == FILTER_FREE && started ||
                        currentFilter == FILTER_WAIT && playing ||
                        currentFilter == FILTER_PLAY && !playing) {
                    deleteTable(tableId);
                } else {
                    updateTable(tableId, tableName, waitingPlayerCount, maxBet, minPlayer, currentPlayer, playing, locked);
                }
            }
        });
    }

    public void destroyHandlers() {
        super.destroyHandlers();
        // The client may already be gone during teardown, so unregistering is skipped then.
        if (GU.getWebSocketClient() != null) {
            GU.getWebSocketClient().unregisterHandler("TABLE_IN_ROOM_CHANGED");
        }
    }

    public void loadData() throws Exception {
        final OutboundMessage out = new OutboundMessage("LIST_ZONE_TABLE");
        // The filter byte is written before the game id; this is the field order the request
        // carries.
        out.writeByte((byte) getCurrentFilter());
        out.writeAscii(getCurrentGameId());
        GU.send(out, new ResponseProcessor() {
            public void process(InboundMessage in) throws Exception {
                if (body == null) return;
                // The body is cleared first, so tables absent from the response disappear.
                clearBody();
                final int tableCount = in.readInt();
                for (int i = 0; i < tableCount; ++i) {
                    final short tableId = in.readShort();
                    final String tableName = in.readString();
                    final byte waitingPlayerCount = in.readByte();
                    final byte maxBet = in.readByte();
                    final byte minPlayer = in.readByte();
                    final byte currentPlayer = in.readByte();
                    final boolean playing = in.readByte() == 1;
                    final boolean locked = in.readByte() == 1;
                    updateTable(tableId, tableName, waitingPlayerCount, maxBet, minPlayer, currentPlayer, playing, locked);
                }
                // Width is recomputed once, after all cards are added.
                updateBodyWidth();
            }
        }, true, true);
    }

    protected void clearBody() {
        body.clearChildren();
    }

    protected void addTableButtonToBody(Actor tableButton) {
        body.addActor(tableButton);
    }

    public void deleteTable(final short tableId) {
        // findActor searches the body by name. A table with no card is ignored.
        final Button tableButton = body.findActor("table_" + tableId);
        if (tableButton != null) {
            tableButton.remove();
        }
    }

    public void updateTable(final short tableId, String tableName, int waitingPlayerCount, byte maxBet, byte minPlayer,
            byte currentPlayer, boolean playing, boolean locked) {
        // A table with a null or empty name is treated as gone and its card is removed.
        if (tableName == null || tableName.isEmpty()) {
            deleteTable(tableId);
            return;
        }

        if (body == null) return;

        final Group card = createTableCard(tableName, waitingPlayerCount, maxBet, minPlayer, currentPlayer, playing,
                locked);
        // An existing button is reused, so an update swaps its card in place and keeps the
        // button's position in the body.
        Button tableButton = body.findActor("table_" + tableId);
        if (tableButton == null) {
            tableButton = new VisButton();
            tableButton.setName("table_" + tableId);

            GU.addClickCallback(tableButton, new Callback() {
                public void call() throws Exception {
                    // The path joins zone id, room id and table id with dots; for example, zone
                    // "z", room "r" and table 5 give "z.r.5".
                    GU.navigate(findZone().getId() + "." + getId() + "." + tableId, "", GU.MODE_PLAY, null);
                }
            });
            addTableButtonToBody(tableButton);
        }
        // The old card is cleared first; otherwise the new card would be added next to it.
        tableButton.clearChildren();
        tableButton.add(card).grow();
    }

    public byte getChatChannel() {
        return 2;
    }

    public Place createChildPlace(String placeId) {
        // The child place is built by the enclosing zone, with this room passed as its parent.
        return findZone().tb.createTable(placeId, this);
    }

}
