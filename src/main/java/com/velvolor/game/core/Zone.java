/*
 * Loads and holds a zone's betting data and its room list from the server, and uses them to open
 * the zone, pick a room and create tables. loadBetAmtData fills a static per-game cache of
 * ZoneData, and fillRoomList fills the room lists. open refreshes the room list and then either
 * opens normally or goes straight into the room chosen by findSuitableRoom. createTable and hasUI
 * read zoneData. findSuitableRoom and enterSuitableRoomIfNotInRoom read the room lists, so
 * fillRoomList must have completed first.
 */
package com.velvolor.game.core;

import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Zone extends Place {
    /**
     * Shared by every zone and keyed by game id. Entries are never removed, so a game's bet data
     * is requested once and then served from here.
     */
    public static final Map<String, ZoneData> zoneDataByGameId = new HashMap<>();

    public ZoneData zoneData;

    public ITableBuilder tb;

    /**
     * Parallel lists in which index i of each list describes the same room. A reply replaces all
     * six together, and they stay null until the first reply.
     */
    public LinkedList<Byte> roomIds;
    public LinkedList<String> roomNames;
    public LinkedList<Short> roomClientCounts;
    public LinkedList<Short> roomTableCounts;
    public LinkedList<Short> roomMaxTableCounts;
    public LinkedList<Byte> roomCurrencies;
    /**
     * Taken from the reply's short divided by 100, so 250 becomes 2.5. This differs from
     * ZoneData.entranceRate, which keeps the raw byte.
     */
    public double entranceRate;

    public boolean skipRoomSelection = true;

    public final Map<Byte, Long> potAmtByBetAmtId = new HashMap<>();

    /**
     * Holds a wall-clock deadline in milliseconds. Its starting value of 0 means the first call
     * always sends a request.
     */
    private long nextRoomFillTime = 0L;
    /**
     * On a cache hit the callback runs before this method returns. Otherwise it runs only when the
     * reply arrives, and calls made before that reply each send their own request, with the last
     * reply's entry kept.
     */
    public static void loadBetAmtData(final String gameId, final ArgCallback<ZoneData> callback) throws Exception {
        ZoneData zoneData = zoneDataByGameId.get(gameId);
        if (zoneData != null) {
            callback.call(zoneData);
            return;
        }

        OutboundMessage msg = new OutboundMessage("LIST_BET_AMT");
        msg.writeAscii(gameId);

        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                // Reply layout: a count byte, that many int bet amounts, then a buy-in flag byte
                // (only 1 means true), the entrance and kick bytes, and finally an ASCII pot type.
                byte betAmtSize = in.readByte();
                List<Integer> betAmounts = new ArrayList<>(betAmtSize);
                for(int i = 0; i < betAmtSize; i++) {
                    betAmounts.add(in.readInt());
                }
                boolean buyInRequired = in.readByte() == 1;
                byte entranceRate = in.readByte();
                byte kickRate = in.readByte();
                String potType = in.readAscii();

                ZoneData zoneData = new ZoneData();
                zoneData.betAmounts = betAmounts;
                zoneData.potType = potType;
                zoneData.buyInRequired = buyInRequired;
                zoneData.entranceRate = entranceRate;
                zoneData.kickRate = kickRate;
                zoneDataByGameId.put(gameId, zoneData);

                callback.call(zoneData);
            }
        }, true, true);


    }
    public Zone(String zoneId, Place parent) {
        super(zoneId, parent);
    }

    public void fillRoomList(final Callback callback) {
        // Refreshes are throttled to one request per 10 seconds. Inside that window the callback
        // runs at once with the lists already held, once a reply has filled them.
        if(nextRoomFillTime > System.currentTimeMillis() && roomIds != null) {
            try {
                callback.call();
            } catch(Exception e) {
                GU.handleException(e);
            }
            return;
        }
        // The deadline is set before the reply arrives. A second call during the first round trip
        // still sends its own request, since there are no lists yet.
        nextRoomFillTime = System.currentTimeMillis() + 10 * 1000;

        OutboundMessage msg = new OutboundMessage("LIST_ZONE_ROOM");
        // If writing the id fails, the error is printed and the request is still sent.
        try {
            msg.writeAscii(getId());
        } catch(Exception e) {
            e.printStackTrace();
        }
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                roomIds = new LinkedList<>();
                roomNames = new LinkedList<>();
                roomClientCounts = new LinkedList<>();
                roomTableCounts = new LinkedList<>();
                roomMaxTableCounts = new LinkedList<>();
                roomCurrencies = new LinkedList<>();

                // Reply layout: a room count, then for each room its id, name, client count, table
                // count and max table count. A second block follows with one currency byte per
                // room in the same order, then the entrance rate as a short.
                byte roomCount = in.readByte();
                for (byte i = 0; i < roomCount; i++) {
                    byte roomId = in.readByte();
                    String roomName = in.readString();
                    short clientCount = in.readShort();
                    short tableCount = in.readShort();
                    short maxTableCount = in.readShort();

                    // Caps the max table count at 80, so the 80% threshold in findSuitableRoom
                    // never exceeds 64 tables.
                    if(maxTableCount > 80) {
                        maxTableCount = 80;
                    }
                    roomIds.add(roomId);
                    roomNames.add(roomName);
                    roomClientCounts.add(clientCount);
                    roomTableCounts.add(tableCount);
                    roomMaxTableCounts.add(maxTableCount);
                }

                // This must read exactly roomCount bytes so that each currency lines up by index
                // with the first block.
                for (byte i = 0; i < roomCount; i++) {
                    byte currencyId = in.readByte();
                    roomCurrencies.add(currencyId);
                }

                entranceRate = in.readShort() / 100.0;

                callback.call();
            }
        }, true, true);
    }

    @Override
    public void open(String transition, final Callback callback, final boolean silent) {
        fillRoomList(new Callback() {
            @Override
            public void call() {
                // The zone is opened silently, and the caller's callback is handed on to
                // enterChild. That callback therefore runs only after the chosen room has been
                // entered.
                if(skipRoomSelection && !silent) {
                    Zone.super.open(transition, new Callback() {
                        @Override
                        public void call() throws Exception {
                            // With an empty room list findSuitableRoom returns null, and
                            // String.valueOf turns that into the id "null".
                            enterChild(String.valueOf(findSuitableRoom()), "", GU.MODE_PLAY, callback, false);
                        }
                    }, true);
                } else {
                    Zone.super.open(transition, callback, silent);
                }
            }
        });
    }

    public void createTable(final String roomId, final byte betAmtId, final Map<String, String> tableAttrs, final Callback callback) throws Exception {
        // Refuses with an alert unless the current place belongs to this zone.
        if(GU.currentPlace.findZone() != this) {
            GU.alert("NOT IN CURRENT ZONE", 0);
            return;
        }
        OutboundMessage msg = new OutboundMessage("CREATE_RULE");
        msg.writeByte(betAmtId);

        // The attribute count is sent as a byte, followed by key/value pairs in the map's
        // iteration order.
        msg.writeByte((byte) tableAttrs.size());
        for(Map.Entry<String, String> e : tableAttrs.entrySet()) {
            msg.writeAscii(e.getKey());
            msg.writeString(e.getValue());
        }

        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                CPlayer player = GU.getCPlayer();

                // The table settings are stored on the player before navigating, so they are
                // already set when the table place opens. The target path is room id, a dot, then
                // the table id from the reply.
                player.setTableBetAmtId(betAmtId);
                // betAmtId indexes zoneData.betAmounts, so zoneData must be loaded and the id must
                // lie within that list.
                player.setTableBetAmount(zoneData.betAmounts.get(betAmtId));
                player.setTableType(0);
                player.setTableAttrs(tableAttrs);
                player.setCurrentMode(GU.MODE_PLAY);
                player.setTargetMode(GU.MODE_PLAY);

                String tableId = in.readAscii();

                silentGotoPlace(roomId + "." + tableId, callback);
            }
        }, true, true);
    }

    /**
     * The first room in list order that is below 80% wins: with a max of 50 the threshold is 40,
     * so 39 tables qualifies and 40 does not. An empty list returns null.
     */
    public Byte findSuitableRoom() {
        for(int i = 0; i < roomIds.size(); i++) {
            // 방 총 테이블의 80% 이상 차면 안들어감
            byte roomId = roomIds.get(i);

            if(roomTableCounts.get(i) < roomMaxTableCounts.get(i) * 0.8) {
                return roomId;
            }
        }

        // 모든 방이 80% 이상 차 있으면 테이블이 가장 많은 방으로 이동
        Byte roomId = null;
        short largestTableCount = 0;

        for(int i = 0; i < roomIds.size(); i++) {
            byte rId = roomIds.get(i);
            short tableCount = roomTableCounts.get(i);

            // The null test picks the first room even when every count is 0. Because the
            // comparison is strict, ties keep the earlier room.
            if(roomId == null || largestTableCount < tableCount) {
                roomId = rId;
                largestTableCount = tableCount;
            }
        }

        return roomId;
    }

    @Override
    public boolean hasUI() {
        // Returns true only when the game offers more than one bet amount, and it needs zoneData
        // to be set.
        return zoneData.betAmounts.size() > 1;
    }

    @Override
    public byte getChatChannel() {
        return 2;
    }

    /**
     * Per-game values read once by loadBetAmtData and shared through the static cache.
     */
    public static class ZoneData {
        public List<Integer> betAmounts;
        public String potType;
        public boolean buyInRequired;
        public byte entranceRate;
        public byte kickRate;
    }

    /**
     * If the player is already in a room, that room's id is reported without entering anything.
     * Otherwise the current lists are used without a refresh, and the id is reported after entry.
     */
    public void enterSuitableRoomIfNotInRoom(final ArgCallback<String> callback) throws Exception {
        Room room = GU.currentPlace.findRoom();

        if(room != null) {
            callback.call(room.getId());
            return;
        }

        final String roomId = String.valueOf(findSuitableRoom());
        enterChild(roomId, "", GU.MODE_PLAY, new Callback() {
            @Override
            public void call() throws Exception {
                callback.call(roomId);
            }
        }, false);

    }
}
