/*
 * A Place named "Lobby" that enters zones as child places, shuts the shared WebSocket client when
 * closed and chats on channel 1; subclasses supply the table dialog.
 */
package com.velvolor.game.place;

import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.ui.PlayerData;

import java.util.List;
import java.util.Map;

public abstract class Lobby
        extends Place {

    public Lobby(Place pre) {
        super("Lobby", pre);
    }

    public void enterZone(String zoneName) throws Exception {
        // Only the zone name is passed on; the other enterChild arguments are empty, zero, null
        // and false.
        enterChild(zoneName, "", (byte) 0, null, false);
    }

    @Override
    public void close(Callback c, boolean forward) throws Exception {
        // The client, if present, is paused and then closed before the normal close runs.
        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        if (webSocketClient != null) {
            webSocketClient.pause();
            webSocketClient.close();
        }
        doClose(c, forward);
    }

    @Override
    public byte getChatChannel() {
        return 1;
    }

    public abstract void showTableDialog(String zoneCode, String roomId,short tableNo, byte tableType, byte betAmtId, long tableBetAmt, byte currency, long myPid, List<PlayerData> tablePlayers, Map<String, String> tableAttrs, final boolean locked, final String tablePassword, final String dialogLabel, final String cancelLabel, Callback cancelCallback);
}
